package com.prirovo.android.cartask.adapters;

import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.prirovo.android.cartask.models.AverageFuelConsumption;

import java.util.ArrayList;

/**
 * This filters AverageFuelConsumptionListAdapter rows. The result is kept in filteredData, and the
 * adapter pulls it from there in notifyDataSetChanged.
 */
public class AverageFuelConsumptionFilter extends Filter {
	/** The array adapter on which to perform filtering */
	private AverageFuelConsumptionListAdapter adapter;
	
	/** The object holding unfiltered data. */
	private ArrayList<AverageFuelConsumption> originalData;
	
	/** The object holding data after applying a filter. */
	private ArrayList<AverageFuelConsumption> filteredData;

	/**
	 * Public constructor.
	 * 
	 * @param adapter
	 *            Array adapter on which to perform filtering
	 * @param averageFuelConsumptionData
	 *            List of AverageFuelConsumptions to filter
	 */
	public AverageFuelConsumptionFilter(final ArrayAdapter<AverageFuelConsumption> adapter,
			final ArrayList<AverageFuelConsumption> averageFuelConsumptionData) {
		// Any other ArrayAdapter subclass makes this cast throw ClassCastException.
		this.adapter = (AverageFuelConsumptionListAdapter) adapter;
		this.originalData = averageFuelConsumptionData;
		// Until the first results are published, the filtered list is the given list itself.
		this.filteredData = averageFuelConsumptionData;

	}

	/**
	 * @see android.widget.Filter#performFiltering(java.lang.CharSequence)
	 */
	@Override
	protected Filter.FilterResults performFiltering(final CharSequence constraint) {
		final FilterResults results = new FilterResults();
		final ArrayList<AverageFuelConsumption> filtered;

		if (constraint == null || constraint.length() == 0) {
			// A null or empty constraint yields the original list itself, not a copy.
			filtered = originalData;

		}
		else {
			filtered = new ArrayList<AverageFuelConsumption>();
			for (int i = 0; i < originalData.size(); i++) {
				final AverageFuelConsumption averageFuelConsumption = originalData.get(i);
				// Text fields are compared upper-cased against the trimmed constraint. The plate
				// matches anywhere, while fuel type, brand and model match only as a prefix.
				// Numbers match as substrings of their String.valueOf text, e.g. "12" matches
				// 112.5. Any null getter throws NullPointerException.
				if (averageFuelConsumption.getLicensePlate().toUpperCase().contains(constraint.toString().toUpperCase().trim())
						|| averageFuelConsumption.getFuelType().toUpperCase().startsWith(constraint.toString().toUpperCase().trim())
						|| averageFuelConsumption.getBrand().toUpperCase().startsWith(constraint.toString().toUpperCase().trim())
						|| averageFuelConsumption.getModel().toUpperCase().startsWith(constraint.toString().toUpperCase().trim())
						|| String.valueOf(averageFuelConsumption.getFuelAmount()).contains(constraint.toString().trim())
						|| String.valueOf(averageFuelConsumption.getPriceSum()).contains(constraint.toString().trim())
						|| String.valueOf(averageFuelConsumption.getTraveledDistance()).contains(constraint.toString().trim())
						|| String.valueOf(averageFuelConsumption.getAverageFuelConsumption()).contains(constraint.toString().trim())) {
					filtered.add(averageFuelConsumption);
				}
			}
		}
		
		// This runs on a worker thread, so the list goes out in the results' values only, and
		// publishResults hands it to the adapter on the UI thread.
		results.values = filtered;
		return results;
	}

	/**
	 * @see android.widget.Filter#publishResults(java.lang.CharSequence, android.widget.Filter.FilterResults)
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void publishResults(final CharSequence constraint, final FilterResults results) {
		// The adapter's notifyDataSetChanged swaps its data to filteredData.
		filteredData = (ArrayList<AverageFuelConsumption>) results.values;
		adapter.notifyDataSetChanged();

	}

	/**
	 * Get the current filtered data.
	 * @return current filtered data
	 */
	public ArrayList<AverageFuelConsumption> getFilteredData() {
		return filteredData;
	}
}
