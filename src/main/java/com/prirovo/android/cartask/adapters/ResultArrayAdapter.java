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
import com.prirovo.android.cartask.models.Expense;
import com.prirovo.android.cartask.utils.Utils;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Class that provides the data to the TableView.
 */
public class ResultArrayAdapter extends ArrayAdapter<Expense> implements Filterable {

	/** This is the context of the parent view */
	private final Context context;

	/** The layout we use for a row */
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
	public ResultArrayAdapter(final Context context, final int layoutResourceId, final ArrayList<Expense> data) {
		// The same list goes to ArrayAdapter, but getCount, getItem and getView read the data
		// field instead.
		super(context, layoutResourceId, data);
		this.context = context;
		this.layoutResourceId = layoutResourceId;
		this.data = data;
		// This is the same list object as data, not a copy. resetData points data back at it.
		this.originalData = data;
		// The date pattern is read from resources once, and this one instance formats every row.
		this.formatter = new SimpleDateFormat(context.getResources().getString(R.string.date_format));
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
			// list, before the observers read the count.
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
		// The id is the element's hashCode widened to long, so equal hash codes give equal ids.
		return data.get(position).hashCode();
	}

	/**
	 * @see android.widget.ArrayAdapter#getFilter()
	 */
	@Override
	public Filter getFilter() {
		if ( expenseFilter == null ) {
			// The filter is built on first use and after resetData, over whatever list data
			// holds at that moment. A later setData does not change what it searches.
			expenseFilter = new ExpenseFilter( this, this.data );
		}
		
		return expenseFilter;
	}
	
	/**
	 * @see android.widget.ArrayAdapter#getView(int, View, ViewGroup)
	 */
	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		View row = convertView;
		final String price;
		final String date_tmp;
		ExpenseHolder holder = null;

		// first check to see if the view is null. if so, we have to inflate it.
		// to inflate it basically means to render, or show, the view.
		if (row == null) {
			// The context must be an Activity, or this cast throws ClassCastException.
			final LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			// layoutResourceId must contain every column id looked up below. A missing one leaves
			// its holder field null and fails at setText.
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new ExpenseHolder();
			// Set view holder for better performance
			holder.brandTextView = (TextView) row.findViewById(R.id.column1_brand);
			holder.licensePlateTextView = (TextView) row.findViewById(R.id.column1_plate);
			holder.expenseTypeTextView = (TextView) row.findViewById(R.id.column2_expense_type);
			holder.priceTextView = (TextView) row.findViewById(R.id.column3_price);
			holder.dateTextView = (TextView) row.findViewById(R.id.column4_date);

			row.setTag(holder);
		} else {
			// Recycled rows carry their holder in the tag, so the lookups are skipped.
			holder = (ExpenseHolder) row.getTag();
		}

		// Get expense and populate the corresponding
		// field of the table view
		final Expense expense = data.get(position);

		// Set brand and model of expense table cell
		holder.brandTextView.setText(expense.getBrand() + " - " + expense.getModel());

		// Set license plate of expense table cell
		holder.licensePlateTextView.setText(expense.getLicenceplate());

		// Set expense type of expense table cell
		holder.expenseTypeTextView.setText(expense.getExpensetype());

		// Set price of expense table cell
		price = Utils.convertPrice(expense.getPrice());
		holder.priceTextView.setText(price);

		// Set date of expense table cell
		date_tmp = formatter.format( new Date(expense.getDate() ) );
		// The stored date is read as milliseconds since the epoch.
		holder.dateTextView.setText(date_tmp);

		return row;
	}

	/**
	 * Resets the data list to the original data
	 */
	public void resetData() {
		// This only swaps the reference and does not notify the list view. The filter goes too,
		// so a later notification keeps the original data.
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
		TextView brandTextView;
		TextView modelTextView;
		TextView licensePlateTextView;
		TextView expenseTypeTextView;
		TextView priceTextView;
		TextView dateTextView;
	}
}
