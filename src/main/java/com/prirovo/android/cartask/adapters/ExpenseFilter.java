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
		// filteredExpenses stays null until the first performFiltering, so getFilteredExpenses
		// returns null before then.
		this.adapter = adapter;
		this.originalData = expenses;
	}

	/**
	 * @see android.widget.Filter#performFiltering(java.lang.CharSequence)
	 */
	@Override
	protected Filter.FilterResults performFiltering(final CharSequence constraint) {
		final FilterResults results = new FilterResults();

		if (constraint == null || constraint.length() == 0) {
			// A null or empty constraint yields the original list itself, not a copy.
			filteredExpenses = originalData;

		} else {
			filteredExpenses = new ArrayList<Expense>();
			for (int i = 0; i < originalData.size(); i++) {
				final Expense expense = originalData.get(i);
				// Fields are compared upper-cased against the trimmed constraint. Brand matches
				// only as a prefix, the other fields anywhere. Any null getter throws
				// NullPointerException.
				if (expense.getLicenceplate().toUpperCase().contains(constraint.toString().toUpperCase().trim())
						|| expense.getExpensetype().toUpperCase().contains(constraint.toString().toUpperCase().trim())
						|| expense.getBrand().toUpperCase().startsWith(constraint.toString().toUpperCase().trim())
						|| expense.getModel().toUpperCase().contains(constraint.toString().toUpperCase().trim())) {
					filteredExpenses.add(expense);
				}
			}
		}
		
		// The results object is returned with no values or count, and adapters read
		// getFilteredExpenses instead.
		return results;
	}

	/**
	 * @see android.widget.Filter#publishResults(java.lang.CharSequence, android.widget.Filter.FilterResults)
	 */
	@Override
	protected void publishResults(final CharSequence constraint, final FilterResults results) {
		// The adapter's notifyDataSetChanged swaps its data to filteredExpenses.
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
