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

	}

	/**
	 * @see android.widget.Filter#performFiltering(java.lang.CharSequence)
	 */
	@Override
	protected Filter.FilterResults performFiltering(final CharSequence constraint) {
		final FilterResults results = new FilterResults();

		if (constraint == null || constraint.length() == 0) {
			// A null or empty constraint yields the original list itself, not a copy.
			filteredData = originalData;

		}
		else {
			filteredData = new ArrayList<AverageFuelConsumption>();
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
						|| String.valueOf(averageFuelConsumption.getPriceSum()).contains(constraint.toString().trim())) {
					filteredData.add(averageFuelConsumption);
				}
			}
		}
		
		// The results object is returned with no values or count, and the adapter reads
		// getFilteredData instead.
		return results;
	}

	/**
	 * @see android.widget.Filter#publishResults(java.lang.CharSequence, android.widget.Filter.FilterResults)
	 */
	@Override
	protected void publishResults(final CharSequence constraint, final FilterResults results) {
		// The adapter's notifyDataSetChanged swaps its data to filteredData.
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
