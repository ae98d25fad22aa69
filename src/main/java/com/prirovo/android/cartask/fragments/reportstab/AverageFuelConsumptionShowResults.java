/*
 * Shows a table of average fuel consumption per car for a chosen set of cars and date range, with
 * header lines naming the picked cars, the dates and the measuring units. The filters arrive as
 * arguments in onCreate. onCreateView binds the views, fills the unit labels through
 * updateMeasureUnitTextFields and then calls loadTable, which refreshes the car ids, writes the
 * header texts, loads the rows through ExpensesAdapter and wires the column-sort and row-click
 * listeners. Tapping a column header sorts by that column and reverses on the next tap, tapping a
 * row opens a per-car breakdown, and the table_view menu item swaps in a bar graph with the same
 * filters. onUpdate clears the appended header texts and reruns the load, or leaves for the main
 * fragment once none of the picked cars remain.
 */
package com.prirovo.android.cartask.fragments.reportstab;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prirovo.android.cartask.R;
import com.prirovo.android.cartask.adapters.AverageFuelConsumptionListAdapter;
import com.prirovo.android.cartask.comparators.ComparatorAfcMilesDescend;
import com.prirovo.android.cartask.database.adapters.ExpensesAdapter;
import com.prirovo.android.cartask.database.adapters.MeasuringUnitsAdapter;
import com.prirovo.android.cartask.database.adapters.ProfilesAdapter;
import com.prirovo.android.cartask.interfaces.BaseFragment;
import com.prirovo.android.cartask.models.AverageFuelConsumption;
import com.prirovo.android.cartask.models.DistanceUnits;
import com.prirovo.android.cartask.models.Expense;
import com.prirovo.android.cartask.models.MeasuringUnit;
import com.prirovo.android.cartask.models.Profile;
import com.prirovo.android.cartask.models.VolumeUnits;
import com.prirovo.android.cartask.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AverageFuelConsumptionShowResults extends BaseFragment {

    ListView resultListView;
    ImageView vehicleSortImage;
    ImageView fuelSortImage;
    ImageView amountSortImage;
    ImageView distanceSortImage;
    ImageView priceSortImage;
    EditText searchBox;
    /**
     * Replaced by setAdapter on every loadTable; the sort listeners, the row click and the filter
     * watcher read this field when their event fires, so they act on the latest adapter.
     */
    AverageFuelConsumptionListAdapter adapter;
    ArrayList<AverageFuelConsumption> recordsList;
    private TextView vehicleHeader;
    private TextView averageFuelConsumptionHeader;
    private TextView fuelAmountHeader;
    private TextView traveledDistanceHeader;
    private TextView priceHeader;
    private LinearLayout vehicleHeaderLayout;
    private LinearLayout averageFuelConsumptionHeaderLayout;
    private LinearLayout traveledDistanceHeaderLayout;
    private LinearLayout priceHeaderLayout;
    private LinearLayout fuelAmountHeaderLayout;
    private LinearLayout afcVehicleHeaderLayout;
    private LinearLayout afcDateHeaderLayout;
    private TextView vehiclePickedTv;
    private TextView datePickedTv;
    private TextView vehiclePickedTitleTv;
    private TextView datePickedTitleTv;
    /**
     * Car filter from the arguments, where null stands for every car; loadTable swaps it for the
     * non-null result of refreshCarIds, so after the first load it holds explicit ids, and it is
     * passed on to the breakdown and bar graph fragments.
     */
    private ArrayList<Integer> carIds;
    private MenuItem menuItem;
    /**
     * One direction flag per sortable column: false means the next tap sorts ascending and shows
     * the top arrow, true means descending with the bottom arrow. They are kept apart, so sorting
     * vehicles, then price, then tapping vehicles again sorts vehicles descending.
     */
    boolean vehicleReverse = false;
    boolean fuelTypeReverse = false;
    boolean averageFuelConsumptionReverse = false;
    boolean traveledDistanceRevers = false;
    boolean sumPriceReverse = false;
    boolean fuelAmountReverse = false;
    /**
     * loadTable only appends to these builders; resetingResultHeaders swaps in fresh ones before a
     * reload so the texts are not doubled.
     */
    private StringBuilder vehiclePickedText;
    private StringBuilder datePickedText;
    private String delimiter;
    private StringBuilder carIdsTxt;
    private TextView measuringUnitsTitle;
    private TextView measuringUnits;
    /**
     * Date bounds in milliseconds, where 0 means that bound was not set; with both at 0 the date
     * header is hidden. A missing argument also reads as 0 from getLong.
     */
    private long dateFromInMs = 0;
    private long dateToInMs = 0;
    /**
     * Set by updateMeasureUnitTextFields; only miles together with a gallon unit switches the unit
     * label to the MPG form.
     */
    private boolean isMilesSelected = false;
    private boolean isGallonsSelected = false;

    public AverageFuelConsumptionShowResults() {
    }

    /**
     * The bundle is expected to carry dateFromInMs and dateToInMs as longs and carIds as an
     * integer list, the keys onCreate reads back.
     */
    public static AverageFuelConsumptionShowResults newInstance(Bundle bundle) {
        AverageFuelConsumptionShowResults f = new AverageFuelConsumptionShowResults();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the fields keep their defaults: both dates 0 and carIds null, that is
        // every car.
        if (getArguments() != null) {
            dateFromInMs = getArguments().getLong("dateFromInMs");
            dateToInMs = getArguments().getLong("dateToInMs");
            carIds = getArguments().getIntegerArrayList("carIds");
        }
        // Required for onCreateOptionsMenu to be called, which adds the table_view item that opens
        // the bar graph.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.average_fuel_consumption_show_results, container, false);
        searchBox = (EditText) view.findViewById(R.id.afc_search_box);

        searchBox.setVisibility(View.GONE);
        resultListView = (ListView) view.findViewById(R.id.afc_result_listview);
        vehicleHeader = (TextView) view.findViewById(R.id.header_vehicle);
        averageFuelConsumptionHeader = (TextView) view.findViewById(R.id.header_average_fuel_consumption);
        traveledDistanceHeader = (TextView) view.findViewById(R.id.header_traveled_distance);
        priceHeader = (TextView) view.findViewById(R.id.header_sum_price);
        fuelAmountHeader = (TextView) view.findViewById(R.id.header_fuel_amount);
        vehicleHeaderLayout = (LinearLayout) view.findViewById(R.id.header_vehicle_layout);
        averageFuelConsumptionHeaderLayout = (LinearLayout) view.findViewById(R.id.header_average_fuel_consumption_layout);
        traveledDistanceHeaderLayout = (LinearLayout) view.findViewById(R.id.header_traveled_distance_layout);
        priceHeaderLayout = (LinearLayout) view.findViewById(R.id.header_sum_price_layout);
        fuelAmountHeaderLayout = (LinearLayout) view.findViewById(R.id.header_fuel_amount_layout);
        vehicleSortImage = (ImageView) view.findViewById(R.id.vehicleImageSortAFC);
        fuelSortImage = (ImageView) view.findViewById(R.id.fuelImageSort);
        distanceSortImage = (ImageView) view.findViewById(R.id.DistanceImageSort);
        priceSortImage = (ImageView) view.findViewById(R.id.sumPriceImageSort);
        amountSortImage = (ImageView) view.findViewById(R.id.amountImageSort);

        afcVehicleHeaderLayout = (LinearLayout) view.findViewById(R.id.afc_vehicle_header_layout);
        vehiclePickedTv = (TextView) view.findViewById(R.id.afc_vehicle_picked);

        afcDateHeaderLayout = (LinearLayout) view.findViewById(R.id.afc_date_header_layout);
        datePickedTv = (TextView) view.findViewById(R.id.afc_date_picked);
        measuringUnits = (TextView) view.findViewById(R.id.afc_measuring_units);

        vehiclePickedTitleTv = (TextView) view.findViewById(R.id.afc_vehicle_picked_title);
        datePickedTitleTv = (TextView) view.findViewById(R.id.afc_date_picked_title);
        measuringUnitsTitle = (TextView) view.findViewById(R.id.afc_measuring_units_title);

        vehiclePickedTv.setVisibility(View.VISIBLE);
        datePickedTv.setVisibility(View.VISIBLE);
        measuringUnits.setVisibility(View.VISIBLE);

        vehiclePickedTitleTv.setVisibility(View.VISIBLE);
        datePickedTitleTv.setVisibility(View.VISIBLE);
        measuringUnitsTitle.setVisibility(View.VISIBLE);

        vehiclePickedTv.setSelected(true);
        datePickedTv.setSelected(true);
        measuringUnits.setSelected(true);

        vehiclePickedText = new StringBuilder();
        datePickedText = new StringBuilder();
        carIdsTxt = new StringBuilder();

        // Placed between brand, model and plate when loadTable writes each car's name.
        delimiter = getResources().getString(R.string.delimiter);

        // The vehicle title is written once here, whereas loadTable appends the date title on
        // every call, which is why resetingResultHeaders clears only the date title.
        vehiclePickedTitleTv.append(getResources().getString(R.string.cars));
        vehiclePickedTitleTv.append(getResources().getString(R.string.colon));
        vehiclePickedTitleTv.append(" ");

        // Runs before loadTable because it sets fuelAmountHeader's text, which the row-click
        // handler later passes on as the volume label.
        updateMeasureUnitTextFields();

        loadTable();
        // With a null container the view is still built and filled but not returned, so the
        // fragment shows nothing.
        return container == null ? null : view;
    }

    /**
     * Reads the stored measuring units and writes the unit label and the fuel amount column title.
     * For a distance or volume value outside the listed cases the matching string stays empty and
     * its flag keeps the value from the previous call.
     */
    private void updateMeasureUnitTextFields() {
        String volume = "";
        String distance = "";

        MeasuringUnitsAdapter unitAdapter = new MeasuringUnitsAdapter(getActivity());
        MeasuringUnit units = unitAdapter.getMeasuringUnits();

        switch (units.getDistanseUnit()) {
            case MILE:
                distance = getString(R.string.mile);
                isMilesSelected = true;
                break;
            case KILLOMETER:
                distance = getString(R.string.kilometer);
                isMilesSelected = false;
                break;
            default:
                break;
        }

        switch (units.getVolumedUnit()) {
            case UK_GALLON:
                volume = getString(R.string.uk_gallon);
                isGallonsSelected = true;
                break;
            case US_GALLON:
                volume = getString(R.string.us_gallon);
                isGallonsSelected = true;
                break;
            case LITER:
                volume = getString(R.string.liters);
                isGallonsSelected = false;
                break;
            default:
                break;
        }

        measuringUnitsTitle.setText(getString(R.string.average_measure_units));
        // Miles with US gallons gives a space, the MPG string, a space and the US gallon name.
        // Every other pairing, such as kilometres with litres or miles with litres, uses the
        // volume name, the per string, " 100 " and the lower-cased distance name.
        if (isMilesSelected && isGallonsSelected) {
            measuringUnits.setText(" " + getString(R.string.MPG) + " " + volume);
        } else {
            measuringUnits.setText(" " + volume + " " + getString(R.string.per) + " 100 " + distance.toLowerCase());
        }
        // The fuel amount column shows only the volume unit name, which the row click later
        // forwards as the volume label.
        fuelAmountHeader.setText(volume.toString());
    }

    /**
     * Rebuilds the header texts, loads the averages for carIds between the two dates and installs
     * a new adapter plus every click listener. It appends to the header builders and to the date
     * title, so a repeated call must come after resetingResultHeaders. Each setOnClickListener
     * call replaces the earlier listener rather than adding one.
     */
    private void loadTable() {
        // From here on carIds is non-null and lists only ids that still have a profile; a null
        // filter, meaning every car, becomes the ids of all profiles.
        carIds = refreshCarIds(carIds);
        ExpensesAdapter expensesAdapter;
        if (carIds != null) {
            if (!(carIds.isEmpty())) {
                ProfilesAdapter profileAdapter = new ProfilesAdapter(getActivity());
                Profile profile;
                String prefix = "";
                // Each car is written as brand, delimiter, model, delimiter, plate. The prefix is
                // empty before the first car and becomes the comma string after it, so with two
                // cars only the second is preceded by a comma.
                for (Integer i : carIds) {
                    if (i != null) {
                        profile = profileAdapter.getProfileById(i);
                        carIdsTxt.append(prefix);
                        prefix = getString(R.string.comma);
                        carIdsTxt.append(profile.getBrand() + delimiter + profile.getModel() + delimiter + profile.getLicensePlate());
                    }
                }
                vehiclePickedText.append(carIdsTxt);
                vehiclePickedTv.setText(vehiclePickedText);
            } else {
                // An empty list, which refreshCarIds returns when no profile matches, shows the
                // all string instead of car names.
                vehiclePickedText.append(getResources().getString(R.string.all));
                vehiclePickedTv.setText(vehiclePickedText);
            }
        } else {
            afcVehicleHeaderLayout.setVisibility(View.GONE);
            vehiclePickedTv.setVisibility(View.GONE);
            vehiclePickedTitleTv.setVisibility(View.GONE);
        }

        // Appended on every load, so resetingResultHeaders must clear this title first or a reload
        // would repeat it.
        datePickedTitleTv.append(getResources().getString(R.string.date));
        datePickedTitleTv.append(getResources().getString(R.string.colon));
        datePickedTitleTv.append(" ");

        // Each bound is written only if set, so a range open at one end shows just the from part
        // or just the to part; each part ends with a space.
        if ((dateFromInMs == 0) && (dateToInMs == 0)) {
            afcDateHeaderLayout.setVisibility(View.GONE);
            datePickedTv.setVisibility(View.GONE);
            datePickedTitleTv.setVisibility(View.GONE);
        } else {

            if (dateFromInMs != 0) {
                datePickedText.append(getResources().getString(R.string.from));
                datePickedText.append(" ");
                String dateFromInTxt = Utils.getDate(dateFromInMs, getResources().getString(R.string.date_format));
                datePickedText.append(dateFromInTxt);
                datePickedText.append(" ");
            }
            if (dateToInMs != 0) {
                datePickedText.append(getResources().getString(R.string.to));
                datePickedText.append(" ");
                String dateToInTxt = Utils.getDate(dateToInMs, getResources().getString(R.string.date_format));
                datePickedText.append(dateToInTxt);
                datePickedText.append(" ");
            }
            datePickedTv.setText(datePickedText);
        }
        resultListView.setTextFilterEnabled(true);
        expensesAdapter = new ExpensesAdapter(getActivity());
        // One query covers all picked cars, and the new adapter shows its rows in the order the
        // query returns them.
        recordsList = expensesAdapter.getMultipleAverageFuelConsumption(getActivity(), carIds, dateFromInMs, dateToInMs);
        setAdapter(recordsList);

        // Sorts by brand, then by model, both ignoring case; the last branch compares brand again
        // and so gives 0 for rows with equal brand and model. The descending comparator swaps obj1
        // and obj2.
        vehicleHeaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vehicleReverse) {
                    adapter.sort(
                            new Comparator<AverageFuelConsumption>() {
                                @Override
                                public int compare(AverageFuelConsumption obj1, AverageFuelConsumption obj2) {
                                    return obj2.getBrand().compareToIgnoreCase(obj1.getBrand()) != 0
                                            ? obj2.getBrand().compareToIgnoreCase(obj1.getBrand())
                                            : obj2.getModel().compareToIgnoreCase(obj1.getModel()) != 0
                                            ? obj2.getModel().compareToIgnoreCase(obj1.getModel())
                                            : obj2.getBrand().compareToIgnoreCase(obj1.getBrand());
                                }
                            }
                    );
                    vehicleReverse = false;
                    // All five arrows are reset first, so only the tapped column keeps a direction
                    // arrow.
                    setDefaultSortImage();
                    vehicleSortImage.setImageDrawable(getResources().getDrawable(R.drawable.table_sort_bottom_15));
                } else {
                    adapter.sort(new Comparator<AverageFuelConsumption>() {
                        @Override
                        public int compare(AverageFuelConsumption obj1, AverageFuelConsumption obj2) {
                            return obj1.getBrand().compareToIgnoreCase(obj2.getBrand()) != 0
                                    ? obj1.getBrand().compareToIgnoreCase(obj2.getBrand())
                                    : obj1.getModel().compareToIgnoreCase(obj2.getModel()) != 0
                                    ? obj1.getModel().compareToIgnoreCase(obj2.getModel())
                                    : obj1.getBrand().compareToIgnoreCase(obj2.getBrand());
                        }
                    });
                    vehicleReverse = true;
                    setDefaultSortImage();
                    vehicleSortImage.setImageDrawable(getResources().getDrawable(R.drawable.table_sort_top_15));
                }
                // Redraws the list in the new order.
                adapter.notifyDataSetChanged();
            }
        });

        // Sorts by the average consumption value. Double.compare gives a total order, so NaN
        // values sort after all numbers when ascending and before them when descending.
        averageFuelConsumptionHeaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (averageFuelConsumptionReverse) {
                    adapter.sort(
                            new Comparator<AverageFuelConsumption>() {
                                @Override
                                public int compare(AverageFuelConsumption obj1, AverageFuelConsumption obj2) {
                                    return Double.compare(obj2.getAverageFuelConsumption(), obj1.getAverageFuelConsumption());
                                }
                            }
                    );
                    averageFuelConsumptionReverse = false;
                    setDefaultSortImage();
                    fuelSortImage.setImageDrawable(getResources().getDrawable(R.drawable.table_sort_bottom_15));
                } else {
                    adapter.sort(
                            new Comparator<AverageFuelConsumption>() {
                                @Override
                                public int compare(AverageFuelConsumption obj1, AverageFuelConsumption obj2) {
                                    return Double.compare(obj1.getAverageFuelConsumption(), obj2.getAverageFuelConsumption());
                                }
                            }
                    );
                    averageFuelConsumptionReverse = true;
                    setDefaultSortImage();
                    fuelSortImage.setImageDrawable(getResources().getDrawable(R.drawable.table_sort_top_15));
                }
                adapter.notifyDataSetChanged();
            }
        });

        // Same toggle pattern as the other columns, using traveledDistanceRevers and the traveled
        // distance value.
        traveledDistanceHeaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (traveledDistanceRevers) {
                    adapter.sort(
                            new Comparator<AverageFuelConsumption>() {
                                @Override
                                public int compare(AverageFuelConsumption obj1, AverageFuelConsumption obj2) {
                                    return Double.compare(obj2.getTraveledDistance(), obj1.getTraveledDistance());
                                }
                            }
                    );
                    traveledDistanceRevers = false;
                    setDefaultSortImage();
                    distanceSortImage.setImageDrawable(getResources().getDrawable(R.drawable.table_sort_bottom_15));
                } else {
                    adapter.sort(
                            new Comparator<AverageFuelConsumption>() {
                                @Override
                                public int compare(AverageFuelConsumption obj1, AverageFuelConsumption obj2) {
                                    return Double.compare(obj1.getTraveledDistance(), obj2.getTraveledDistance());
                                }
                            }
                    );
                    traveledDistanceRevers = true;
                    setDefaultSortImage();
                    distanceSortImage.setImageDrawable(getResources().getDrawable(R.drawable.table_sort_top_15));
                }
                adapter.notifyDataSetChanged();
            }
        });

        // Same toggle pattern, ordering by the summed price of each row.
        priceHeaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sumPriceReverse) {
                    adapter.sort(
                            new Comparator<AverageFuelConsumption>() {
                                @Override
                                public int compare(AverageFuelConsumption obj1, AverageFuelConsumption obj2) {
                                    return Double.compare(obj2.getPriceSum(), obj1.getPriceSum());
                                }
                            }
                    );
                    sumPriceReverse = false;
                    setDefaultSortImage();
                    priceSortImage.setImageDrawable(getResources().getDrawable(R.drawable.table_sort_bottom_15));
                } else {
                    adapter.sort(
                            new Comparator<AverageFuelConsumption>() {
                                @Override
                                public int compare(AverageFuelConsumption obj1, AverageFuelConsumption obj2) {
                                    return Double.compare(obj1.getPriceSum(), obj2.getPriceSum());
                                }
                            }
                    );
                    sumPriceReverse = true;
                    setDefaultSortImage();
                    priceSortImage.setImageDrawable(getResources().getDrawable(R.drawable.table_sort_top_15));
                }
                adapter.notifyDataSetChanged();
            }
        });

        // Same toggle pattern, ordering by the fuel amount of each row.
        fuelAmountHeaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fuelAmountReverse) {
                    adapter.sort(
                            new Comparator<AverageFuelConsumption>() {
                                @Override
                                public int compare(AverageFuelConsumption obj1, AverageFuelConsumption obj2) {
                                    return Double.compare(obj2.getFuelAmount(), obj1.getFuelAmount());
                                }
                            }
                    );
                    fuelAmountReverse = false;
                    setDefaultSortImage();
                    amountSortImage.setImageDrawable(getResources().getDrawable(R.drawable.table_sort_bottom_15));
                } else {
                    adapter.sort(
                            new Comparator<AverageFuelConsumption>() {
                                @Override
                                public int compare(AverageFuelConsumption obj1, AverageFuelConsumption obj2) {
                                    return Double.compare(obj1.getFuelAmount(), obj2.getFuelAmount());
                                }
                            }
                    );
                    fuelAmountReverse = true;
                    setDefaultSortImage();
                    amountSortImage.setImageDrawable(getResources().getDrawable(R.drawable.table_sort_top_15));
                }
                adapter.notifyDataSetChanged();
            }
        });

        // Opens the breakdown for the tapped car. It reloads that car's expenses within the same
        // date bounds, sorts them with ComparatorAfcMilesDescend and drops the first record after
        // sorting before handing the rest over.
        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ExpensesAdapter expenseAdapter = new ExpensesAdapter(getActivity());
                // The car is read from the adapter at the tapped position, which matches the
                // displayed order after any sort.
                ArrayList<Expense> results = (ArrayList<Expense>) expenseAdapter.getRecordsByCarId(adapter.getItem(position).getCarId(), getActivity(), dateFromInMs, dateToInMs);
                Collections.sort(results, new ComparatorAfcMilesDescend());
                // At least two records are needed here: one is removed, and the next one, now at
                // index 0, supplies the profile label below.
                results.remove(0);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("recordsList", results);
                bundle.putLong("dateFromInMs", dateFromInMs);
                bundle.putLong("dateToInMs", dateToInMs);
                bundle.putIntegerArrayList("carIds", carIds);
                // The unit name written by updateMeasureUnitTextFields, so the breakdown uses the
                // same volume label.
                bundle.putString("volume", fuelAmountHeader.getText().toString());
                // all records belong to the clicked car, so any of them carries its profile data
                bundle.putString("profile", results.get(0).getBrand() + " "
                        + results.get(0).getModel() + " - "
                        + results.get(0).getLicenceplate());

                Fragment fragment = AverageFuelConsumptionResultBreakDown.newInstance(bundle);
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // The breakdown replaces this table in the same container and goes on the back
                // stack, so back returns here; pushFragmentToStack also records it on the reports
                // tab's stack.
                ft.replace(R.id.inquiry_fragment, fragment);
                ft.addToBackStack(null);
                ft.commit();
                pushFragmentToStack(getString(R.string.main_tab_reports), fragment);
            }
        });
    }

    //Use to reseting arrows after clicking on a column head
    private void setDefaultSortImage() {
        vehicleSortImage.setImageDrawable(getResources().getDrawable(R.drawable.table_sort_default_10));
        fuelSortImage.setImageDrawable(getResources().getDrawable(R.drawable.table_sort_default_10));
        priceSortImage.setImageDrawable(getResources().getDrawable(R.drawable.table_sort_default_10));
        amountSortImage.setImageDrawable(getResources().getDrawable(R.drawable.table_sort_default_10));
        distanceSortImage.setImageDrawable(getResources().getDrawable(R.drawable.table_sort_default_10));
    }

    /**
     * Swaps in empty builders and clears the date title and date text, because loadTable appends
     * to all of them; without this a reload would show the car list and the date title twice. The
     * vehicle text needs no clearing since loadTable sets it with setText.
     */
    private void resetingResultHeaders() {
        carIdsTxt = new StringBuilder();
        vehiclePickedText = new StringBuilder();
        datePickedText = new StringBuilder();
        datePickedTitleTv.setText("");
        datePickedTv.setText("");
    }

    /**
     * Builds a new adapter over the list with the row layout and attaches it to the list view,
     * replacing the adapter field.
     */
    private void setAdapter(ArrayList<AverageFuelConsumption> recordsList) {

        adapter = new AverageFuelConsumptionListAdapter(getActivity(), R.layout.average_fuel_consumption_adapter_list_row, recordsList);

        resultListView.setAdapter(adapter);
    }

    /**
     * Returns a new, never-null list of the given ids that still match a profile. Ids without a
     * profile are dropped, and the order follows getProfiles. A null list stands for every car.
     */
    private ArrayList<Integer> refreshCarIds(ArrayList<Integer> carIds) {
        ProfilesAdapter profileAdapter = new ProfilesAdapter(getActivity());
        ArrayList<Profile> allProfilesArr = profileAdapter.getProfiles();
        ArrayList<Integer> carIdsModified = new ArrayList<Integer>();
        // For ids [3, 7] and profiles with ids 7, 3 and 9 in that order, the result is [7, 3];
        // after car 7 is deleted it becomes [3].
        for (int i = 0; i < allProfilesArr.size(); i++) {
            if (carIds == null || carIds.contains(allProfilesArr.get(i).getId())) {
                carIdsModified.add(allProfilesArr.get(i).getId());
            }
        }
        return carIdsModified;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // menuItem keeps the table_view entry from the inflated menu.
        inflater.inflate(R.menu.graphiconmenu, menu);
        menuItem = menu.findItem(R.id.table_view);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Switches to the bar graph with the same dates and cars. This fragment's entry is
            // popped from the reports tab's stack before the graph is pushed, and the transaction
            // is committed after the push.
            case R.id.table_view:
                Bundle bundle = new Bundle();
                bundle.putLong("dateFromInMs", dateFromInMs);
                bundle.putLong("dateToInMs", dateToInMs);
                bundle.putIntegerArrayList("carIds", carIds);
                Fragment fragment = AverageFuelConsumptionBarGraph.newInstance(bundle);
                popFragmentFromStack(getString(R.string.main_tab_reports));
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.inquiry_fragment, fragment);
                ft.addToBackStack(null);
                pushFragmentToStack(getString(R.string.main_tab_reports), fragment);
                ft.commit();
                return true;
            default:;
        }
        // Other items go to the superclass handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * On each change the adapter's filter runs with the whole box text. When characters were
     * removed (count < before, as deleting one character gives before 1 and count 0),
     * adapter.resetData runs first, before the shorter query is filtered.
     */
    private final TextWatcher filterTextWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (count < before) {
                adapter.resetData();
            }
            adapter.getFilter().filter(s.toString());
        }
    };

    /**
     * Refreshes after data changes; carIds must be non-null here, which loadTable ensures. Equal
     * sizes are treated as no picked car removed: headers are cleared, unit labels re-read and the
     * table reloaded. A smaller refreshed list keeps only the surviving ids, so [3, 7] with car 7
     * deleted becomes [3] and the table reloads for car 3 without re-reading units. With no
     * survivors the reports tab goes back to its main fragment. Since carIds holds explicit ids
     * after the first load, a car added later is not picked up here.
     */
    @Override
    public void onUpdate() {
        ArrayList<Integer> carIdsModified = refreshCarIds(carIds);
        if (carIds.size() == carIdsModified.size()) {
            resetingResultHeaders();
            updateMeasureUnitTextFields();
            loadTable();
        } else if (carIds.size() > carIdsModified.size()) {
            carIds = carIdsModified;
            if (!(carIds.isEmpty())) {
                resetingResultHeaders();
                loadTable();
            } else {
                navigateToMainFragment(this, getString(R.string.main_tab_reports));
            }
        }
    }
}
