package com.prirovo.android.cartask.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.prirovo.android.cartask.R;
import com.prirovo.android.cartask.models.AverageFuelConsumption;
import com.prirovo.android.cartask.utils.Utils;

import java.util.ArrayList;

/**
 * Class that provides the data to the ListView.
 */
public class AverageFuelConsumptionListAdapter extends ArrayAdapter<AverageFuelConsumption> implements Filterable {

	/** This is the context of the parent view */
	private final Context context;

	/** The layout we use for a row */
	private final int layoutResourceId;

	/** Stores the data that is displayed in the table */
	private ArrayList<AverageFuelConsumption> data;

	/** Original Data, used for filtering */
	private final ArrayList<AverageFuelConsumption> originalData;

	/** Custom filter for the table */
	private AverageFuelConsumptionFilter averageFuelConsumptionFilter;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            The current context
	 * @param layoutResourceId
	 *            The resource ID for a layout file containing a TextView to
	 *            use when instantiating views.
	 * @param data
	 *            The List represents the items in the TableView
	 */
	public AverageFuelConsumptionListAdapter(final Context context, final int layoutResourceId, final ArrayList<AverageFuelConsumption> data) {
		// The same list goes to ArrayAdapter, but the overridden accessors read the data field
		// instead.
		super(context, layoutResourceId, data);
		this.context = context;
		this.layoutResourceId = layoutResourceId;
		this.data = data;
		// This is the same list object as data, not a copy. resetData points data back at it.
		originalData = data;
	}

	/**
	 * @see android.widget.ArrayAdapter#getCount()
	 */
	@Override
	public int getCount() {
		return this.data.size();
	}

	/**
	 * @see android.widget.ArrayAdapter#notifyDataSetChanged()
	 */
	@Override
	public void notifyDataSetChanged() {
		if(averageFuelConsumptionFilter != null) {
			// Once a filter exists, each notification replaces data with the filter's latest list,
			// before the observers read the count. Before getFilter is first called, data is left
			// as it is.
			data = averageFuelConsumptionFilter.getFilteredData();
		}
		super.notifyDataSetChanged();
	}

	/**
	 * @see android.widget.ArrayAdapter#getItem(int)
	 */
	@Override
	public AverageFuelConsumption getItem(final int position) {
		return data.get(position);
	}

	/**
	 * @see android.widget.ArrayAdapter#getItemId(int)
	 */
	@Override
	public long getItemId(final int position) {
		// The id is the element's hashCode widened to long, so equal hash codes give equal ids.
		return data.get(position).hashCode();
	}

	/**
	 * @see android.widget.ArrayAdapter#getFilter()
	 */
	@Override
	public Filter getFilter() {
		if ( averageFuelConsumptionFilter == null ) {
			// The filter is built on first use and after resetData, over whatever list data
			// holds at that moment. A later setData does not change what it searches.
			averageFuelConsumptionFilter = new AverageFuelConsumptionFilter( this, data );
		}
		
		return averageFuelConsumptionFilter;
	}
	
	
	/**
	 * @see android.widget.ArrayAdapter#getView(int, View, ViewGroup)
	 */
	@Override
	public View getView(final int position, final View view, final ViewGroup parent) {
		View row = view;
		AveraFuelConsumptionHolder holder = null;

		// first check to see if the view is null. if so, we have to inflate it.
		// to inflate it basically means to render, or show, the view.
		if (row == null) {
			// The context must be an Activity, or this cast throws ClassCastException.
			final LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			// layoutResourceId must contain every afc_column id looked up below. A missing one
			// leaves its holder field null and fails at setText.
			row = inflater.inflate(this.layoutResourceId, parent, false);

			holder = new AveraFuelConsumptionHolder();
			// Set view holder for better performance
			holder.brandTextView = (TextView) row.findViewById(R.id.afc_column1_brand);
			holder.licensePlateTextView = (TextView) row.findViewById(R.id.afc_column1_plate);
			holder.averageFuelConsumptionTextView = (TextView) row.findViewById(R.id.afc_column3_average_fuel_consumption);
			holder.traveledDistanceTextView = (TextView) row.findViewById(R.id.afc_column4_traveled_distance);
			holder.priceTextView = (TextView) row.findViewById(R.id.afc_column5_price);
			holder.fuelAmountTextView = (TextView) row.findViewById(R.id.afc_column6_fuel_amount);

			row.setTag(holder);
		} else {
			// Recycled rows carry their holder in the tag, so the lookups are skipped.
			holder = (AveraFuelConsumptionHolder) row.getTag();
		}

		// Get the entry and populate the corresponding
		// field of the table view
		final AverageFuelConsumption afc = data.get(position);

		// Set brand and model table cell
		String brandmodel = afc.getBrand().toString() + " - " + afc.getModel().toString();
		holder.brandTextView.setText(brandmodel);

		// Set license plate table cell
		holder.licensePlateTextView.setText(afc.getLicensePlate().toString());

		// Set average fuel consumption table cell
		holder.averageFuelConsumptionTextView.setText(String.valueOf( afc.getAverageFuelConsumption() ));
		
		// Set traveled distance table cell
		String traveledDistance = Utils.getDecimalFormatLiquid().format(afc.getTraveledDistance());
		// Distance uses the same decimal format as the liquid amounts.
		holder.traveledDistanceTextView.setText(traveledDistance);

		// Set price table cell
		String price = Utils.convertPrice(afc.getPriceSum());
		holder.priceTextView.setText(price);

		// Set fuel amount table cell, rounded to two decimals
		float fuelAmount = 	afc.getFuelAmount();
		
		// This rounds to two decimals, e.g. 7.126 becomes 712.6, rounds to 713 and ends as 7.13.
		float fuelAmountRounded = (float) (Math.round(fuelAmount * 100.0 ) / 100.0 );
		
		// Float.parseFloat throws NumberFormatException unless the formatted text is a plain float
		// literal. The format must therefore use '.' as the separator and no grouping.
		float fuelAmountRoundedFormatted = Float.parseFloat(Utils.getDecimalFormatLiquid().format(fuelAmountRounded));
		
		// String.valueOf drops trailing zeros, so 7.10 is shown as "7.1".
		holder.fuelAmountTextView.setText(String.valueOf(fuelAmountRoundedFormatted));
		
		return row;
	}

	/**
	 * Resets the data list to the original data
	 */
	public void resetData() {
		// This only swaps the reference and does not notify the list view. The filter goes too,
		// so a later notification keeps the original data.
		this.data = originalData;
		averageFuelConsumptionFilter = null;
	}

	/**
	 * @param data the data to set
	 */
	public void setData(final ArrayList<AverageFuelConsumption> data) {
		this.data = data;
	}

	/**
	 * ViewHolder.
	 * Holds the views of a row inside the result table view.
	 */
	@SuppressWarnings("javadoc")
	static class AveraFuelConsumptionHolder {
		TextView brandTextView;
		TextView licensePlateTextView;
		TextView averageFuelConsumptionTextView;
		TextView traveledDistanceTextView;
		TextView priceTextView;
		TextView fuelAmountTextView;
	}
}
