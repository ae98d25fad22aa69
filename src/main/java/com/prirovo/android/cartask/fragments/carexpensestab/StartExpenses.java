/*
 * Shows the most recent expenses as a sortable table inside the expenses tab and opens other
 * expense screens from it. onCreateView loads records through the database adapter, wraps them in
 * an ExpenseArrayAdapter and draws the rows with showRows. Each column header sorts the adapter in
 * place and redraws the rows. The Add and Find buttons and each row replace the expenses_fragment
 * container with another fragment, put it on the back stack and pass it to pushFragmentToStack.
 * onUpdate reloads from the database, and a configuration change rebuilds the whole view through
 * onCreateView.
 */
package com.prirovo.android.cartask.fragments.carexpensestab;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirovo.android.cartask.R;
import com.prirovo.android.cartask.adapters.ExpenseArrayAdapter;
import com.prirovo.android.cartask.database.adapters.ExpensesAdapter;
import com.prirovo.android.cartask.interfaces.BaseFragment;
import com.prirovo.android.cartask.models.Expense;
import com.prirovo.android.cartask.utils.Utils;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * 
 * Basically this fragment provides essential Expense tab feature that is adding, searching and displaying of the last 10 expense added
 * 
 */
public class StartExpenses extends BaseFragment{
	
	/**
	 * Container the rows and separators are added to by hand, since it is a plain LinearLayout and
	 * not a list view bound to the adapter.
	 */
	private LinearLayout lastExpensesLayout;
	/**
	 * The title counts this list, and the adapter is built over the list loaded in onCreateView.
	 */
	private ArrayList<Expense> lastExpensesList;
	private TextView expencesTitle;
	private ExpenseArrayAdapter adapter;
    
    /** 
     * These attributes hold the sorting images on the table 
     */
	private ImageView vehicleSortImage;
	private ImageView expenseSortImage;
	private ImageView priceSortImage;
	private ImageView dateSortImage;
    /**
     * Clickable header cells; initializeSorting attaches one sort listener to each.
     */
    private LinearLayout vehicleHeaderLayout;
    private LinearLayout expensesTypeHeaderLayout;
    private LinearLayout priceHeaderLayout;
    private LinearLayout dateHeaderLayout;
    	
    /** 
     * Those 4 attributes are only there to handle sorting reverse 
     */
    private boolean priceReverse = false;
    private boolean vehicleReverse = false;
    private boolean expenseTypesReverse = false;
    private boolean dateReverse = false;
        
    /**
     * Set in onCreateView; the transaction is begun there once and shared by every row's click
     * listener.
     */
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
	
	/**
	 * Click listener for add new expenses
	 */
	
	View.OnClickListener addExpenseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A fresh transaction is begun on each click, so repeated clicks each get their own
			// commit.
			Fragment newExpense = new NewExpense();
			FragmentManager fm = getFragmentManager();
		    FragmentTransaction ft = fm.beginTransaction();
		    ft.replace(R.id.expenses_fragment, newExpense, getString(R.string.expense_tab_new));
		    ft.addToBackStack(getString(R.string.expense_tab_new));
		    ft.commit();
		    // Called after the commit, with the expenses tab's name and the fragment that now
		    // fills the container.
		    pushFragmentToStack(StartExpenses.this.getString(R.string.main_tab_expenses), newExpense);
		}
	}; 
	
	/**
	 *  Click listener for opening expense for edit
	 */
	
	View.OnClickListener findExpenseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Same steps as the Add button, but it opens EditExpense under the edit tag and back
			// stack name.
			Fragment editExpense = new EditExpense();
			FragmentManager fm = getFragmentManager();
		    FragmentTransaction ft = fm.beginTransaction();
		    ft.replace(R.id.expenses_fragment, editExpense, getString(R.string.expense_tab_edit));
		    ft.addToBackStack(getString(R.string.expense_tab_edit));
		    ft.commit();
		    pushFragmentToStack(StartExpenses.this.getString(R.string.main_tab_expenses), editExpense);
		}
	}; 
	
	/**
	 * Rows are inflated through the adapter and added by hand to a LinearLayout, each followed
	 * by a separator, in the adapter's order, under a title that counts them. The sorts and
	 * onUpdate call this again.
	 */
	private void showRows() {
		// Title rules: 2 to 9 rows show the count, 1 row uses the singular text, and 10 or more is
		// shown as 10 because fillResults asks for at most 10. With no rows it reads as the
		// layout's empty text.
		if (lastExpensesList.size() < Utils.ROWS_RETURNED && lastExpensesList.size()> 1){
			expencesTitle.setText(String.format(getString(R.string.multiple_expenses), lastExpensesList.size()));
		}else if (lastExpensesList.size()== 1){
			expencesTitle.setText(getString(R.string.single_expense));
		}else if (lastExpensesList.size()>= Utils.ROWS_RETURNED){
			expencesTitle.setText(String.format(getString(R.string.multiple_expenses), Utils.ROWS_RETURNED));
		}else {
			expencesTitle.setText(getString(R.string.no_expenses));
		}
		// showRows runs again after every sort and update, so the old rows are cleared first or
		// they would be listed twice.
		lastExpensesLayout.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Declared final so the row's click listener can capture it; each row keeps its own
			// expense.
			final Expense newExpense = adapter.getItem(i);
			View rowView = adapter.getView(newExpense, null, lastExpensesLayout);
		    // Inflated without attaching, then added by hand right after its row.
		    View separator = LayoutInflater.from(getActivity()).inflate(R.layout.separator, lastExpensesLayout, false);
		    
		    /* set event listeners to the new row */
		    rowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The row's id is handed to NewExpense.newInstance, so a row opens NewExpense
					// for that record rather than a blank one.
					int recordId = newExpense.getId();
					Fragment expenseFragment = NewExpense.newInstance(recordId);
					// Uses the transaction begun in onCreateView instead of a new one from the
					// fragment manager.
					fragmentTransaction.replace(R.id.expenses_fragment, expenseFragment);
					fragmentTransaction.addToBackStack(getString(R.string.expense_tab_new));
					fragmentTransaction.commit();
					pushFragmentToStack(StartExpenses.this.getString(R.string.main_tab_expenses), expenseFragment);
				}
			});
			lastExpensesLayout.addView(rowView);
			lastExpensesLayout.addView(separator);
		}
	}
	
	@Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Not attached to the container here; the caller decides whether to add the returned view.
		View view = inflater.inflate(R.layout.start_expenses, container, false); 
		
		fragmentManager = getFragmentManager();
		// Only the row listeners use this transaction; the buttons begin their own.
		fragmentTransaction = fragmentManager.beginTransaction();
		
		Button addNewExpenseButton = (Button) view.findViewById(R.id.expenseAdd);
		addNewExpenseButton.setOnClickListener(addExpenseListener);
		
		Button findExpenseButton = (Button) view.findViewById(R.id.expenseFind);
		findExpenseButton.setOnClickListener(findExpenseListener);
		
		
		 /**
		 * Initialize sorting images for the table 
		 */
		
		vehicleSortImage = (ImageView) view.findViewById(R.id.vehicleImageSort);
		expenseSortImage = (ImageView) view.findViewById(R.id.expenseTypeImageSort);
		priceSortImage = (ImageView) view.findViewById(R.id.priceImageSort);	
		dateSortImage = (ImageView) view.findViewById(R.id.dateImageSort);
		
		/**
		 * fill expenses result with data from database
		 */
		lastExpensesLayout = (LinearLayout) view.findViewById(R.id.expenses_result_ll);
		
		// Only the records from getLastRecords are loaded, so the table and its sorts cover that
		// set and not the whole database.
		lastExpensesList = fillResults();
		
		expencesTitle = (TextView)view.findViewById(R.id.expenses_title);
		/* Set up adapter */
		adapter = new ExpenseArrayAdapter(getActivity(), R.layout.result_list_row, lastExpensesList);
		
		// Must run after the layout, title view and adapter are all set, since showRows uses all
		// three.
		showRows();
		
		/** 
		 * Initialize header layout for sorting the results table
		 */
		vehicleHeaderLayout = (LinearLayout) view.findViewById(R.id.vehicle_header_layout);
		expensesTypeHeaderLayout = (LinearLayout) view.findViewById(R.id.expense_type_header_layout);
		priceHeaderLayout = (LinearLayout) view.findViewById(R.id.price_header_layout);
		dateHeaderLayout = (LinearLayout) view.findViewById(R.id.date_header_layout);
        
		// Runs after the four header layouts are found, because it attaches listeners to them.
		initializeSorting();
		// With no container no view is returned, even though the fields above were already set.
		return container == null ? null :view ;
	}
	
	
	/**
	 * This method sets all sort images to the default on the result table. To avoid multiple sorting issue.  
	 */
	
	private void setDefaultSortImage() {
		// Called before each column sets its own arrow, so only the column sorted last shows a
		// direction.
		vehicleSortImage.setImageDrawable(getResources().getDrawable(R.drawable.table_sort_default_10));
		expenseSortImage.setImageDrawable(getResources().getDrawable(R.drawable.table_sort_default_10));
		priceSortImage.setImageDrawable(getResources().getDrawable(R.drawable.table_sort_default_10));
		dateSortImage.setImageDrawable(getResources().getDrawable(R.drawable.table_sort_default_10));
	}
	
   	
	/**
	 * Loads the last 10 expenses from the database
	 * 
	 */
	
	private ArrayList<Expense> fillResults() {
		// The cast needs getLastRecords to return an ArrayList; the false argument is passed
		// through as given.
		return (ArrayList<Expense>) new ExpensesAdapter(getActivity()).getLastRecords(Utils.ROWS_RETURNED, false);
		
	}
	
	/**
	 *  Attach Listeners to the result table in order to do sorting
	 */
	
	private void initializeSorting() {
		
		vehicleHeaderLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each column has its own flag, starting false, so the first click sorts ascending
				// and shows the bottom image, the second sorts descending and shows the top image,
				// and so on; the flags do not affect each other.
				if(vehicleReverse) {
					adapter.sort(new Comparator<Expense>() {
						@Override
						public int compare(Expense obj1, Expense obj2) {
							// Arguments are swapped for descending order. Brand is compared
							// ignoring case, then model; the last fallback repeats the brand test,
							// which is zero by then, so equal brand and model compare equal.
							return obj2.getBrand().compareToIgnoreCase(
									obj1.getBrand()) != 0 ? obj2.getBrand().compareToIgnoreCase(
											obj1.getBrand()) : obj2.getModel().compareToIgnoreCase(obj1.getModel()) != 0 ? obj2.getModel().compareToIgnoreCase(obj1.getModel()) : obj2.getBrand().compareToIgnoreCase(obj1.getBrand()); 
						}
					});
					vehicleReverse = false;
					setDefaultSortImage();
					vehicleSortImage.setImageDrawable(getResources().getDrawable(R.drawable.table_sort_top_15));
				} else {
					adapter.sort(new Comparator<Expense>() {
						@Override
						public int compare(Expense obj1, Expense obj2) {
							return obj1.getBrand().compareToIgnoreCase(
									obj2.getBrand()) != 0 ? obj1.getBrand().compareToIgnoreCase(
											obj2.getBrand()) : obj1.getModel().compareToIgnoreCase(obj2.getModel()) != 0 ? obj1.getModel().compareToIgnoreCase(obj2.getModel()) : obj1.getBrand().compareToIgnoreCase(obj2.getBrand()); 
						}
					});
					vehicleReverse = true;
					setDefaultSortImage();
					vehicleSortImage.setImageDrawable(getResources().getDrawable(R.drawable.table_sort_bottom_15));
				}					
				// Observers of the adapter are told of the new order, and showRows redraws the
				// hand-built layout, which does not follow the adapter on its own.
				adapter.notifyDataSetChanged();
				showRows();
			} 
		});
		
		expensesTypeHeaderLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(expenseTypesReverse) {
					adapter.sort(new Comparator<Expense>() {
							@Override
							public int compare(Expense obj1, Expense obj2) {
								// Ignores case, so "fuel" and "Fuel" sort together; swapped
								// arguments give descending order.
								return obj2.getExpensetype().compareToIgnoreCase(obj1.getExpensetype());
							}
						});
					expenseTypesReverse = false;
					setDefaultSortImage();
					expenseSortImage.setImageDrawable(getResources().getDrawable(R.drawable.table_sort_top_15));
				} else {
					adapter.sort(new Comparator<Expense>() {
						@Override
						public int compare(Expense obj1, Expense obj2) {
							return obj1.getExpensetype().compareToIgnoreCase(obj2.getExpensetype());
						}
					});
					expenseTypesReverse = true;
					setDefaultSortImage();
					expenseSortImage.setImageDrawable(getResources().getDrawable(R.drawable.table_sort_bottom_15));
				}
				adapter.notifyDataSetChanged();
				showRows();
			}
		});
		
		priceHeaderLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(priceReverse) {
					adapter.sort(new Comparator<Expense>() {
							@Override
							public int compare(Expense obj1, Expense obj2) {
								// Long.compare avoids the overflow that subtracting two prices
								// could cause; with obj2 first, larger prices come first.
								return Long.compare(obj2.getPrice(), obj1.getPrice());
							}
						});
					priceReverse = false;
					setDefaultSortImage();
					priceSortImage.setImageDrawable(getResources().getDrawable(R.drawable.table_sort_top_15));
				} else {
					adapter.sort(new Comparator<Expense>() {
						@Override
						public int compare(Expense obj1, Expense obj2) {
							return Long.compare(obj1.getPrice(), obj2.getPrice());
						}
					});
					priceReverse = true;
					setDefaultSortImage();
					priceSortImage.setImageDrawable(getResources().getDrawable(R.drawable.table_sort_bottom_15));
				}
				adapter.notifyDataSetChanged();
				showRows();
			}
		});
		
		dateHeaderLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(dateReverse) {
					adapter.sort(new Comparator<Expense>() {
							@Override
							public int compare(Expense obj1, Expense obj2) {
								// Written as an explicit three-way test; with obj2 on the left,
								// later dates come first, e.g. dates 5 and 9 give 9 then 5.
								return obj2.getDate() < obj1.getDate() ? -1
										: (obj2.getDate() == obj1.getDate() ? 0 : 1);
							}
						});
					dateReverse = false;
					setDefaultSortImage();
					dateSortImage.setImageDrawable(getResources().getDrawable(R.drawable.table_sort_top_15));
				} else {
					adapter.sort(new Comparator<Expense>() {
						@Override
						public int compare(Expense obj1, Expense obj2) {
							return obj1.getDate() < obj2.getDate() ? -1
									: (obj1.getDate() == obj2.getDate() ? 0 : 1);
						}
					});
					dateReverse = true;
					setDefaultSortImage();
					dateSortImage.setImageDrawable(getResources().getDrawable(R.drawable.table_sort_bottom_15));
				}
				adapter.notifyDataSetChanged();
				showRows();
			}
		});
	}
	
	@Override
      public void onUpdate() {            
		// The field is replaced by the fresh list for the title count, while the adapter is
		// emptied and refilled item by item, so the rows and the count come from the same query.
		lastExpensesList = fillResults();
		adapter.clear();
		for (Expense e : lastExpensesList) {
			adapter.add(e);
		}
		// The old sort order is lost; rows return in query order, but the reverse flags and header
		// images keep their last state.
		adapter.notifyDataSetChanged();
		showRows();
	}        
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    // Only the superclass state is saved; the sort flags and loaded rows are not put into the
	    // bundle.
	    super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The current root view is reused as the container, so onCreateView gets a non-null
        // container and returns a view.
        ViewGroup newView = (ViewGroup) getView();
        newView.removeAllViews();
        // This rebuilds everything: it queries the database again, makes a new adapter, begins a
        // new shared transaction and attaches new listeners, while the reverse flags keep their
        // values.
        newView.addView(onCreateView(getLayoutInflater(null), (ViewGroup) getView(), null));
    }
}
