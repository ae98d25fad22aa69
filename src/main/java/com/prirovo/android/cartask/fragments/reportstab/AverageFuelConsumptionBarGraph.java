/*
 * Draws each chosen car's average fuel consumption as one bar of an AChartEngine bar chart, for
 * the car ids and date range given in the arguments. onCreate reads the arguments and the screen
 * metrics, resolves the unit labels and then calls loadGraph, which fetches the records and builds
 * graphView ahead of time; onCreateView only wraps that view in a LinearLayout. refreshFragment
 * rebuilds units and chart inside the same layout, and onUpdate and onConfigurationChanged call it
 * after profile or screen changes. The chart_view menu item swaps this fragment for the tabular
 * AverageFuelConsumptionShowResults, passing the same arguments.
 */
package com.prirovo.android.cartask.fragments.reportstab;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.prirovo.android.cartask.R;
import com.prirovo.android.cartask.database.adapters.ExpensesAdapter;
import com.prirovo.android.cartask.database.adapters.MeasuringUnitsAdapter;
import com.prirovo.android.cartask.database.adapters.ProfilesAdapter;
import com.prirovo.android.cartask.interfaces.BaseFragment;
import com.prirovo.android.cartask.models.AverageFuelConsumption;
import com.prirovo.android.cartask.models.MeasuringUnit;
import com.prirovo.android.cartask.models.Profile;

import java.util.ArrayList;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class AverageFuelConsumptionBarGraph extends BaseFragment
{
    /**
     * One entry per car; entry k becomes the bar and text label at x position k + 1.
     */
    private ArrayList<AverageFuelConsumption> recordsList;
    private GraphicalView graphView;
    private long dateFromInMs = 0;
    private long dateToInMs = 0;
    /**
     * Count of series in the dataset; it matches the one legend title in getTruitonBarDataset and
     * the one colour in getTruitonBarRenderer.
     */
    private static final int SERIES_NR = 1;
    LinearLayout ll;
    private MenuItem menuItem;
    private ArrayList<Integer> carIds;
    /**
     * Together with isGallonsSelected, chooses between the MPG title and the
     * volume-per-100-distance title in myChartSettings.
     */
    private boolean isMilesSelected = false;
    private boolean isGallonsSelected = false;
    private String distance;
    private String volume;
    private DisplayMetrics displaymetrics;


    public static AverageFuelConsumptionBarGraph newInstance(Bundle bundle)
    {
        AverageFuelConsumptionBarGraph fragment = new AverageFuelConsumptionBarGraph();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if(getArguments() != null)
        {
            dateFromInMs = getArguments().getLong("dateFromInMs");
            dateToInMs = getArguments().getLong("dateToInMs");
            carIds = getArguments().getIntegerArrayList("carIds");
        }
        // Metrics and unit labels must be ready before loadGraph, because myChartSettings reads
        // widthPixels, distance and volume.
        displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        updateMeasureUnitTextFields();
        loadGraph();

        setHasOptionsMenu(true);
    }

    private XYMultipleSeriesDataset getTruitonBarDataset()
    {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

        int nr = this.recordsList.size();

        ArrayList<String> legendTitles = new ArrayList<String>();
        legendTitles.add("Average Fuel Consumption");

        for (int i = 0; i < SERIES_NR; i++)
        {
            CategorySeries series = new CategorySeries(legendTitles.get(i));
            for (int k = 0; k < nr; k++)
                series.add(Double.valueOf(String.valueOf((recordsList.get(k).getAverageFuelConsumption()))));
            dataset.addSeries(series.toXYSeries());
        }
        return dataset;
    }

    /** Builds the bar chart renderer with a single green series. */
    public XYMultipleSeriesRenderer getTruitonBarRenderer()
    {

        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        renderer.setAxisTitleTextSize(getResources().getDimension(R.dimen.axis_title_txt_size));
        renderer.setChartTitleTextSize(getResources().getDimension(R.dimen.chart_title_text_size));
        renderer.setLabelsTextSize(getResources().getDimension(R.dimen.labels_text_size));
        renderer.setZoomButtonsVisible(false);
        renderer.setMargins(new int[]{ 30, 40, 50, 0});
        renderer.setBarWidth(30);
        renderer.setBarSpacing(0.5);
        renderer.setXLabelsAngle(20f);
        renderer.setXLabelsAlign(Paint.Align.LEFT);
        renderer.setShowLegend(false);
        renderer.setPanEnabled(true);

        int[] colors = new int[]{getResources().getColor(R.color.custom_green)};
        for (int color : colors)
        {
            XYSeriesRenderer r = new XYSeriesRenderer();
            r.setDisplayChartValues(true);
            r.setChartValuesTextSize(15);
            r.setChartValuesSpacing(5);
            r.setColor(color);
            renderer.addSeriesRenderer(r);
        }
        return renderer;
    }

    private void myChartSettings(XYMultipleSeriesRenderer renderer)
    {
        // The visible x range holds one bar slot per 55 pixels of screen width; at 1080 pixels
        // that is about 19.6, so bars past the nineteenth are reached by panning.
        double width = (displaymetrics.widthPixels / 55.0);
        renderer.setXAxisMin(0.5);
        renderer.setXAxisMax(width);
        renderer.setYAxisMin(0);
        // The visible y range is fixed at 0 to 25, while loadGraph lets panning go up to 45.
        renderer.setYAxisMax(25);

        for (int i = 0; i < recordsList.size(); i++)
        {
            String label = (recordsList.get(i).getBrand() + " " + recordsList.get(i).getModel() + " " + recordsList.get(i).getLicensePlate());
            // Label i + 1 lines up with bar i, since labels are placed at x positions 1 to n.
            renderer.addXTextLabel(i + 1, label);
        }
        renderer.setXTitle(null);

        // MPG is used only when both miles and gallons are chosen; every other mix, such as miles
        // with litres, gets a volume per 100 distance title.
        if(isMilesSelected && isGallonsSelected)
            renderer.setYTitle(" "+getString(R.string.MPG) + " " + volume);
        else
            renderer.setYTitle(" " + volume + " "+ getString(R.string.per)+" 100 " + distance.toLowerCase());
        renderer.setShowGrid(true);
        renderer.setGridColor(Color.GRAY);
        // Zero numeric x labels leaves only the car text labels added above on the axis.
        renderer.setXLabels(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A view built again first frees graphView from the layout of the last one.
        if (ll != null)
            ll.removeAllViews();
        ll = new LinearLayout(getActivity());
        ll.addView(graphView);
        return ll;
    }

    private void loadGraph()
    {
        ExpensesAdapter expensesAdapter = new ExpensesAdapter(getActivity());
        this.recordsList = expensesAdapter.getMultipleAverageFuelConsumption(getActivity(),carIds, dateFromInMs, dateToInMs);

        XYMultipleSeriesRenderer renderer = getTruitonBarRenderer();
        // Panning on x is limited to 0.5 through 1.36 per record, so 10 records allow up to 13.6;
        // y may pan from 0 to 45.
        renderer.setPanLimits(new double[]{0.5, (1.36 * recordsList.size()), 0, 45});
        myChartSettings(renderer);
        // With only one series, the stacked type draws one plain bar per car.
        this.graphView = ChartFactory.getBarChartView(getActivity(), getTruitonBarDataset(), renderer, BarChart.Type.STACKED);
    }

    /**
     * Requires ll from onCreateView; the old chart is removed before a new one is built and added
     * in its place.
     */
    private void refreshFragment(){
        ll.removeAllViews();
        updateMeasureUnitTextFields();
        loadGraph();
        ll.addView(graphView);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.lala, menu);
        menuItem = menu.findItem(R.id.chart_view);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        switch (item.getItemId())
        {
            case R.id.chart_view:
                Bundle bundle = new Bundle();
                bundle.putLong("dateFromInMs", dateFromInMs);
                bundle.putLong("dateToInMs", dateToInMs);
                bundle.putIntegerArrayList("carIds", carIds);
                android.support.v4.app.Fragment newFragment = AverageFuelConsumptionShowResults.newInstance(bundle);
                // This fragment is popped from the reports stack before the results fragment is
                // pushed, so the stack holds the results in its place.
                popFragmentFromStack(getString(R.string.main_tab_reports));
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.inquiry_fragment, newFragment);
                ft.addToBackStack( null);
                pushFragmentToStack(getString(R.string.main_tab_reports),newFragment);
                ft.commit();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Keeps only the ids that still belong to a stored profile, in profile order; for example
     * carIds [3, 5, 8] with stored profiles 3 and 8 gives [3, 8]. When no profiles are stored it
     * returns an empty list.
     */
    private ArrayList<Integer> refreshCarIds(ArrayList<Integer> carIds)
    {
        ProfilesAdapter profileAdapter=new ProfilesAdapter(getActivity());
        ArrayList<Profile> allProfilesArr = profileAdapter.getProfiles();
        ArrayList<Integer> carIdsModified=new ArrayList<Integer>();
        if (allProfilesArr == null) {
            return carIdsModified;
        }
        for(int i=0;i<allProfilesArr.size();i++){
            if(carIds.contains(allProfilesArr.get(i).getId())){
                carIdsModified.add(allProfilesArr.get(i).getId());
                continue;
            }
        }
        return carIdsModified;
    }

    private void updateMeasureUnitTextFields()
    {
        MeasuringUnitsAdapter unitAdapter = new MeasuringUnitsAdapter(getActivity());
        MeasuringUnit units =unitAdapter.getMeasuringUnits();

        // A distance or volume unit not matched below leaves the label and flag from the previous
        // call unchanged.
        switch(units.getDistanseUnit())
        {
            case MILE:
            {
                distance = getString(R.string.mile);
                isMilesSelected = true;
                break;
            }
            case KILLOMETER:
            {
                distance = getString(R.string.kilometer);
                isMilesSelected = false;
                break;
            }
            default:
                break;
        }
        switch(units.getVolumedUnit())
        {
            case UK_GALLON:
            {
                volume =  getString(R.string.uk_gallon);
                isGallonsSelected = true;
                break;
            }
            case US_GALLON:
            {
                volume = getString(R.string.us_gallon);
                isGallonsSelected = true;
                break;
            }
            case LITER:
            {
                volume = getString(R.string.liters);
                isGallonsSelected = false;
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onUpdate()
    {
        // If no chosen car was removed, the chart is only redrawn. If some were removed, the list
        // shrinks to those left and is redrawn, or, when none remain, the reports tab goes back to
        // its main fragment.
        ArrayList<Integer> carIdsModified=refreshCarIds(carIds);
        if (carIds.size()==carIdsModified.size()){
            refreshFragment();
        }else if(carIds.size()>carIdsModified.size()){
            carIds=carIdsModified;
            if(!carIds.isEmpty()){
                refreshFragment();
            }else{
                navigateToMainFragment(this,getString(R.string.main_tab_reports));
            }
        }
    }

    @Override
    public void onConfigurationChanged (Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        // Screen width changes on rotation, so the metrics are read again before the redraw that
        // uses them to size the visible x range.
        displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        refreshFragment();

    }
}
