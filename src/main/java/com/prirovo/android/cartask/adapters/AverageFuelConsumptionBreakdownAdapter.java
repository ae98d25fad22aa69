package com.prirovo.android.cartask.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.prirovo.android.cartask.R;
import com.prirovo.android.cartask.models.Expense;
import com.prirovo.android.cartask.utils.Utils;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Class that provides the data to the ListView.
 */
public class AverageFuelConsumptionBreakdownAdapter extends ArrayAdapter<Expense> implements Filterable {

	/** This is the context of the parent view */
	private final Context context;

	/** The layout passed to the constructor */
	private final int layoutResourceId;

	/** Stores the data that is displayed in the table */
	private ArrayList<Expense> data;

	/** Original Data, used for filtering */
	private final ArrayList<Expense> originalData;

	/** Format for formatting date strings */
	private final Format formatter;

	/** Custom filter for the list */
	private ExpenseFilter expenseFilter;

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
	public AverageFuelConsumptionBreakdownAdapter(final Context context, final int layoutResourceId, final ArrayList<Expense> data) {
		// The same list goes to ArrayAdapter, but getCount, getItem and getView read the data
		// field instead, so the rows shown follow data and not the superclass's list.
		super(context, layoutResourceId, data);
		this.context = context;
		this.layoutResourceId = layoutResourceId;
		this.data = data;
		// This is the same list object as data, not a copy, so changes made through either
		// reference show in both. resetData points data back at it.
		originalData = data;
		// The date pattern is read from resources once, and this one instance formats every row.
		formatter = new SimpleDateFormat(context.getResources().getString(R.string.date_format));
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
		if(expenseFilter != null) {
			// Once a filter exists, every notification replaces data with the filter's latest
			// list, before the observers read the count. Before getFilter is first called, data
			// stays as it is.
			data = expenseFilter.getFilteredExpenses();
		}
		super.notifyDataSetChanged();
	}

	/**
	 * @see android.widget.ArrayAdapter#getItem(int)
	 */
	@Override
	public Expense getItem(final int position) {
		return data.get(position);
	}

	/**
	 * @see android.widget.ArrayAdapter#getItemId(int)
	 */
	@Override
	public long getItemId(final int position) {
		// The id is the element's hashCode widened to long, so two expenses with equal hash codes
		// get the same id.
		return data.get(position).hashCode();
	}

	/**
	 * @see android.widget.ArrayAdapter#getFilter()
	 */
	
	@Override
	public Filter getFilter() {
		if ( expenseFilter == null ) {
			// The filter is created on first use and after resetData, over whatever list data
			// holds at that moment. A later setData does not change what the filter searches.
			expenseFilter = new ExpenseFilter( this, data );
		}
		
		return expenseFilter;
	}
	
	
	/**
	 * @see android.widget.ArrayAdapter#getView(int, View, ViewGroup)
	 */
	@Override
	public View getView(final int position, final View view, final ViewGroup parent) {
		View row = view;
		ExpenseHolder holder = null;

		// first check to see if the view is null. if so, we have to inflate it.
		// to inflate it basically means to render, or show, the view.
		if (row == null) {
			// This uses a fixed row layout rather than layoutResourceId. The context must be an
			// Activity, or the cast throws ClassCastException.
			row = ((Activity) context).getLayoutInflater().inflate(R.layout.afc_breakdown_list_row, parent, false);

			holder = new ExpenseHolder();
			// Set view holder for better performance
			holder.fuelAmountTextView = (TextView) row.findViewById(R.id.column1_fuel_amount);
			holder.priceTextView = (TextView) row.findViewById(R.id.column2_price);
			holder.dateTextView = (TextView) row.findViewById(R.id.column3_date);

			row.setTag(holder);
		} else {
			// Recycled rows carry their holder in the tag, so the findViewById lookups are
			// skipped.
			holder = (ExpenseHolder) row.getTag();
		}

		// Get expense and populate the corresponding
		// field of the table view
		final Expense expense = data.get(position);

		// Set fuel amount of expense table cell
		final double fuelAmount = expense.getFuelAmount();
		// The value is shown as Java's default double text, e.g. 40 appears as "40.0".
		holder.fuelAmountTextView.setText(String.valueOf(fuelAmount));

		// Set price of expense table cell
		String price = Utils.convertPrice(expense.getPrice());
		holder.priceTextView.setText(price);

		// Set date of expense table cell
				
		final String date_tmp = formatter.format( new Date(expense.getDate()) );
		
		// The stored date is read as milliseconds since the epoch.
		holder.dateTextView.setText(date_tmp);

		return row;
	}

	/**
	 * Resets the data list to the original data
	 */
	public void resetData() {
		// The filter goes too, so a later notification keeps the original data.
		this.data = originalData;
		expenseFilter = null;
	}

	/**
	 * @param data the data to set
	 */
	public void setData(final ArrayList<Expense> data) {
		this.data = data;
	}

	/**
	 * ViewHolder.
	 * Holds the views of a row inside the result table view.
	 */
	@SuppressWarnings("javadoc")
	static class ExpenseHolder {
		TextView fuelAmountTextView;
		TextView priceTextView;
		TextView dateTextView;
	}
}
