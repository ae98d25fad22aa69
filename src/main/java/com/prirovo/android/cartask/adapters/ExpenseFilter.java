package com.prirovo.android.cartask.adapters;

import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.prirovo.android.cartask.models.Expense;

import java.util.ArrayList;

/**
 * ExpenseFilter.
 * Filter class for the table.
 */
public class ExpenseFilter extends Filter {

	/** The array adapter on which to perform filtering */
	private ArrayAdapter<Expense> adapter;

	/** The object holding unfiltered data. */
	private ArrayList<Expense> originalData;
	
	/** The object holding data after applying a filter. */
	private ArrayList<Expense> filteredExpenses;

	/**
	 * Public constructor.
	 * 
	 * @param adapter
	 *            Array adapter on which to perform filtering
	 * @param expenses
	 *            List of expenses to filter
	 */
	public ExpenseFilter(final ArrayAdapter<Expense> adapter, final ArrayList<Expense> expenses) {
		// filteredExpenses starts as the given list itself, so getFilteredExpenses returns the
		// unfiltered list until the first results are published.
		this.adapter = adapter;
		this.originalData = expenses;
		this.filteredExpenses = expenses;
	}

	/**
	 * @see android.widget.Filter#performFiltering(java.lang.CharSequence)
	 */
	@Override
	protected Filter.FilterResults performFiltering(final CharSequence constraint) {
		final FilterResults results = new FilterResults();
		final ArrayList<Expense> filtered;

		if (constraint == null || constraint.length() == 0) {
			// A null or empty constraint yields the original list itself, not a copy.
			filtered = originalData;

		} else {
			filtered = new ArrayList<Expense>();
			for (int i = 0; i < originalData.size(); i++) {
				final Expense expense = originalData.get(i);
				// Fields are compared upper-cased against the trimmed constraint. Brand matches
				// only as a prefix, the other fields anywhere. Any null getter throws
				// NullPointerException.
				if (expense.getLicenceplate().toUpperCase().contains(constraint.toString().toUpperCase().trim())
						|| expense.getExpensetype().toUpperCase().contains(constraint.toString().toUpperCase().trim())
						|| expense.getBrand().toUpperCase().startsWith(constraint.toString().toUpperCase().trim())
						|| expense.getModel().toUpperCase().contains(constraint.toString().toUpperCase().trim())) {
					filtered.add(expense);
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
		// The adapter's notifyDataSetChanged swaps its data to filteredExpenses.
		filteredExpenses = (ArrayList<Expense>) results.values;
		adapter.notifyDataSetChanged();

	}

	/**
	 * Get the current filtered data.
	 * @return current filtered data
	 */
	public ArrayList<Expense> getFilteredExpenses() {
		return filteredExpenses;
	}
}
