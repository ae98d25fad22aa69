/*
 * Lets the user filter stored car expenses by profile, expense type and a from/till date range,
 * and shows the matches as rows in a table. onCreateView builds the views, fills both spinners
 * from the database and wires the calendar, clear and check buttons. The check button copies the
 * current choices into the *Tmp fields and calls loadRecords, which resolves the ids, validates
 * the dates and hands the results to loadTable. Tapping a row saves the filter into the *Tmp
 * fields, sets isCached and swaps in an editor for that expense, so the next onCreateView restores
 * the dates, selections and results. onUpdate reloads profiles after data changes and reruns the
 * filter.
 */
package com.prirovo.android.cartask.fragments.carexpensestab;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.prirovo.android.cartask.R;
import com.prirovo.android.cartask.database.adapters.ExpensesAdapter;
import com.prirovo.android.cartask.database.adapters.ExpensesTypesAdapter;
import com.prirovo.android.cartask.database.adapters.ProfilesAdapter;
import com.prirovo.android.cartask.fragments.models.DateFragmentDialog;
import com.prirovo.android.cartask.interfaces.BaseFragment;
import com.prirovo.android.cartask.models.Expense;
import com.prirovo.android.cartask.models.ExpenseType;
import com.prirovo.android.cartask.models.Profile;
import com.prirovo.android.cartask.utils.DateFragment;
import com.prirovo.android.cartask.utils.SingleSelectDialogSpinner;
import com.prirovo.android.cartask.utils.Utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Receives picked dates through the DateFragment callback onDatePicked, keyed by the id of the
 * TextView each date dialog was built for.
 */
public class EditExpense extends BaseFragment implements DateFragment {
	private TableLayout tableLayout;
	private TableLayout tableLayoutHeader;
	private TableRow tableRowHeader;
	private DialogFragment fromDateDialogFragment;
	private DialogFragment toDateDialogFragment;
	private TextView dateFromTv;
	private TextView dateToTv;
	private Button checkButton;
	private SingleSelectDialogSpinner carProfileSpinner;
	private SingleSelectDialogSpinner expensesTypesSpinner;
	/**
	 * The *Tmp fields hold the filter as it was when a query ran or a row was tapped; they live on
	 * the fragment instance, so they outlast the view that onCreateView rebuilds.
	 */
	private String carProfileSpinnerSelectedItemTmp = "";
	/**
	 * A null value makes loadRecords query with type id -1.
	 */
	private ExpenseType expenseTypeTmp = null;
	private String dateFromTvTmp = "";
	private String dateToTvTmp = "";
	/**
	 * Copied from flagLoadLastRecords on a row tap; when true, onCreateView reruns loadRecords.
	 */
	private boolean flagLoadLastRecordsTmp = false;
	private ImageView fromCalendar;
	private ImageView toCalender;
	private DateFormat dateFormat;
	/**
	 * Becomes true once the check button has run a query in the current view.
	 */
	private boolean flagLoadLastRecords;
	/**
	 * Label of the last profile whose isDefault is 1, or of the first profile if none is; labels
	 * have the form brand-model-plate.
	 */
	private String defaultProfile;
	/**
	 * Label of the profile currently chosen in the spinner; set by profileListener and by
	 * fillCarProfileSpinner.
	 */
	private String selectedProfile;
	private ArrayList<String> profileBrandModelLicenceAray = new ArrayList<String>();
	private ArrayList<ExpenseType> expensesTypes;
	private ExpensesTypesAdapter expensesTypesAdapter;
	private ArrayList<Profile> allProfilesArr;
	/**
	 * Snapshot of defaultProfile taken at the start of onUpdate, before it is recomputed.
	 */
	private String previousDefault;
	private boolean tabletSize = false;
	/**
	 * Set only by a row tap, so the type spinner is restored only after returning from the editor.
	 */
	private boolean isCached = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// expenses types adapter
		expensesTypesAdapter = new ExpensesTypesAdapter(getActivity());

		tabletSize = getResources().getBoolean(R.bool.isTablet);
		View view = inflater.inflate(R.layout.expenses_edit, container, false);

		// Reset on every new view; the restore step below sets it again from
		// flagLoadLastRecordsTmp.
		flagLoadLastRecords = false;
		// DateFormat for dates
		dateFormat = new SimpleDateFormat(getString(R.string.date_format));
		// TableLayout for expense records
		tableLayout = (TableLayout) view.findViewById(R.id.table_layout);
		tableLayoutHeader = (TableLayout) view
				.findViewById(R.id.table_layout_header);
		tableRowHeader = (TableRow) view.findViewById(R.id.tableRow1Header);
		// Spinner for profiles
		carProfileSpinner = (SingleSelectDialogSpinner) view
				.findViewById(R.id.car_profile_spinner);
		carProfileSpinner.setSelected(true);
		carProfileSpinner.setOnItemSelectedListener(profileListener);
		// Spinner for expenses types
		expensesTypesSpinner = (SingleSelectDialogSpinner) view
				.findViewById(R.id.expenses_types_spinner);
		expensesTypesSpinner.setSelected(true);
		// Load Spinners
		fillCarProfileSpinner();
		fillExpensesTypesSpinner();
		// Get the From & Till dates
		dateFromTv = (TextView) view.findViewById(R.id.from_expense_date);
		dateToTv = (TextView) view.findViewById(R.id.till_expense_date);

		// Creating DateFragment for selecting dates
		fromDateDialogFragment = new DateFragmentDialog(
				R.id.from_expense_date, this);

		toDateDialogFragment = new DateFragmentDialog(R.id.till_expense_date,
				this);
		// Setting up calendar buttons
		fromCalendar = (ImageView) view.findViewById(R.id.from_calendar);
		toCalender = (ImageView) view.findViewById(R.id.till_calendar);

		// SETTING THE ON CLICK LISTENERS FOR THE CALENDAR BUTTONS.
		fromCalendar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fromDateDialogFragment.show(getActivity()
						.getSupportFragmentManager(), "DatePicker");

			}
		});
		toCalender.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toDateDialogFragment.show(getActivity()
						.getSupportFragmentManager(), "DatePicker");
			}
		});
		// Buttons that clear the selected dates
		ImageView clear_from_calendar = (ImageView) view
				.findViewById(R.id.clear_from_calendar);
		ImageView clear_to_calendar = (ImageView) view
				.findViewById(R.id.clear_to_calendar);
		clear_from_calendar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dateFromTv.setText("");

			}
		});
		clear_to_calendar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dateToTv.setText("");

			}
		});
		// The Ok button that trigger the filter
		checkButton = (Button) view.findViewById(R.id.check);
		checkButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// Marks that a query has run, so a later row tap will save it and rerun it on
				// return.
				flagLoadLastRecords = true;
				carProfileSpinnerSelectedItemTmp = selectedProfile;
				String expenseTypeTmpString = expensesTypesSpinner
						.getSelectedItem();
				// If the adapter returns null for the chosen name, loadRecords falls back to type
				// id -1.
				expenseTypeTmp = expensesTypesAdapter
						.getExpenseTypeByName(expenseTypeTmpString);

				loadRecords();
			}

		});
		// Set defaults if any
		dateFromTv.setText(dateFromTvTmp);
		dateToTv.setText(dateToTvTmp);
		// Reruns the previous query using the saved *Tmp selections, not the spinners.
		if (flagLoadLastRecordsTmp) {
			flagLoadLastRecords = true;
			loadRecords();
		}
		// Puts the type spinner back on the saved type, then clears the flag so later recreations
		// do not repeat it.
		if (isCached) {
			if (expenseTypeTmp.getName() != null) {
				expensesTypesSpinner.setSelection(expenseTypeTmp.getName());
			}
			isCached = false;
		}
		// With no container there is nowhere to attach the view, so none is returned.
		if (container == null) {
			return null;
		} else {
			return view;
		}
	}

	/**
	 * Turns the saved selections and the date text into query parameters, checks the range and
	 * shows the matching expenses.
	 */
	private void loadRecords() {
		// Get car Profile spinner results
		int profileSpinnerRowID = 0;
		// Builds each profile label the same way as the spinner, e.g. Ford, Focus and AB123 give
		// "Ford-Focus-AB123", and matches it against the saved label; the last match wins and no
		// match leaves id 0.
		for (int j = 0; j < allProfilesArr.size(); j++) {
			String spinnerValueNameTmp = allProfilesArr.get(j).getBrand()
					+ "-" + allProfilesArr.get(j).getModel() + "-"
					+ allProfilesArr.get(j).getLicensePlate();
			if (spinnerValueNameTmp.equals(carProfileSpinnerSelectedItemTmp)) {
				profileSpinnerRowID = allProfilesArr.get(j).getId();
			}
		}
		// Set the expenseTypeSpinner results
		int expenseTypeId;

		if (expenseTypeTmp != null) {
			expenseTypeId = expenseTypeTmp.getId();
		} else {
			expenseTypeId = -1;
		}
		// Get the From & Till dates results
		String fromDateStr = dateFromTv.getText().toString().trim(), tillDateStr = dateToTv
				.getText().toString().trim();
		// These stay 0 when a field is empty or does not parse, since the ParseException is
		// ignored, and 0 turns off the range check below.
		long fromDateInMs = 0;
		long tillDateInMs = 0;

		try {
			fromDateInMs = dateFormat.parse(fromDateStr).getTime();
		} catch (ParseException e1) {
		}
		try {
			tillDateInMs = dateFormat.parse(tillDateStr).getTime();
		} catch (ParseException e1) {
		}
		// Only a range with both ends set is checked: a from date one day later than the till date
		// shows an error and runs no query. The query itself gets the raw date strings.
		if (fromDateInMs > 0 && tillDateInMs > 0 && fromDateInMs > tillDateInMs) {
			alert(R.string.range_date);
		} else {
			ArrayList<Expense> expensesResultArrayList;

			ExpensesAdapter expensesAdapter = new ExpensesAdapter(getActivity());
			try {
				// If the query throws ParseException the stack trace is printed and the table
				// keeps its old rows.
				expensesResultArrayList = (ArrayList<Expense>) expensesAdapter
						.getRecordsByParams(profileSpinnerRowID,
								expenseTypeId, fromDateStr, tillDateStr);
				loadTable(expensesResultArrayList);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Show alert dialog with custom message
	 * 
	 * @param message
	 */
	private void alert(int message) {
		// A null listener on the positive button means it just closes the dialog.
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.error)
				.setMessage(message)
				.setPositiveButton(R.string.Ok,
						null).show();
	}

	/**
	 * Asks for the last Utils.ROWS_RETURNED expense records and renders them with the same table
	 * builder as the filter.
	 */
	private void loadLastRecords() {
		ArrayList<Expense> lastExpenses = (ArrayList<Expense>) new ExpensesAdapter(
				getActivity()).getLastRecords(Utils.ROWS_RETURNED, false);
		loadTable(lastExpenses);
	}

	/**
	 * Load the table with the search results
	 * 
	 * @param records
	 */
	private void loadTable(ArrayList<Expense> records) {

		// Both tables are cleared first; the header row is added back only when there is at least
		// one record.
		tableLayout.removeAllViews();
		tableLayoutHeader.removeAllViews();

		if (records != null && records.size() > 0)
			tableLayoutHeader.addView(tableRowHeader);

		for (int i = 0; i < records.size(); i++) {
			Expense expense = records.get(i);
			// Create TextViews
			TextView brandTextView = new TextView(getActivity());
			// Text size is set in pixels from a dimension resource, so every cell matches the
			// header's tableText size.
			brandTextView
					.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tableText));
			// Width 0 with weight 1 splits the row evenly among the four visible columns.
			brandTextView.setLayoutParams(new TableRow.LayoutParams(0,
					TableRow.LayoutParams.WRAP_CONTENT, 1));
			brandTextView.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			brandTextView.setText(expense.getBrand() + "-"
					+ expense.getModel() + "-" + expense.getLicenceplate());
			brandTextView.setPadding(8, 8, 8, 8);

			TextView expenseTypeTextView = new TextView(getActivity());
			expenseTypeTextView
					.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tableText));
			expenseTypeTextView.setLayoutParams(new TableRow.LayoutParams(0,
					TableRow.LayoutParams.WRAP_CONTENT, 1));
			expenseTypeTextView.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			expenseTypeTextView.setText(expense.getExpensetype());
			expenseTypeTextView.setPadding(8, 8, 8, 8);
			TextView priceTextView = new TextView(getActivity());
			priceTextView
					.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tableText));
			priceTextView.setLayoutParams(new TableRow.LayoutParams(0,
					TableRow.LayoutParams.WRAP_CONTENT, 1));
			priceTextView.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			// The stored price is formatted by Utils.convertPrice before display.
			String price = Utils.convertPrice(expense.getPrice());
			priceTextView.setText(price);
			priceTextView.setPadding(8, 8, 8, 8);

			TextView dateTextView = new TextView(getActivity());
			dateTextView
					.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tableText));
			dateTextView.setLayoutParams(new TableRow.LayoutParams(0,
					TableRow.LayoutParams.WRAP_CONTENT, 1));
			dateTextView.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format));
			dateTextView.setText(sdf.format(expense.getDate()));
			dateTextView.setPadding(8, 8, 8, 8);
			// Hidden fifth cell at index 4 carries the expense id for the row's click handler.
			TextView idTextView = new TextView(getActivity());
			idTextView.setText("" + expense.getId());
			idTextView.setVisibility(View.GONE);

			final TableRow tableRow = new TableRow(getActivity());
			tableRow.setGravity(Gravity.CENTER_HORIZONTAL);
			tableRow.addView(brandTextView, 0);
			tableRow.addView(expenseTypeTextView, 1);
			tableRow.addView(priceTextView, 2);
			tableRow.addView(dateTextView, 3);
			tableRow.addView(idTextView, 4);
			tableRow.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// Reads the id back from the hidden cell at index 4.
					TextView tv = (TextView) tableRow.getChildAt(4);
					// Saves the current filter and marks isCached so that onCreateView can restore
					// this screen when the user comes back.
					dateToTvTmp = dateToTv.getText().toString();
					dateFromTvTmp = dateFromTv.getText().toString();
					flagLoadLastRecordsTmp = flagLoadLastRecords;
					carProfileSpinnerSelectedItemTmp = selectedProfile;
					String expenseTypeTmpString = expensesTypesSpinner
							.getSelectedItem();
					expenseTypeTmp = expensesTypesAdapter
							.getExpenseTypeByName(expenseTypeTmpString);
					isCached = true;
					//add the new fragment
					int id = Integer.parseInt(tv.getText().toString().trim());
					Fragment newFragment;
					newFragment = NewExpense.newInstance(id);
					FragmentManager fm = getFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					// The editor replaces this fragment in the expenses container and is put on
					// the back stack; it is also pushed onto the stack kept by BaseFragment for
					// the expenses tab.
					ft.replace(R.id.expenses_fragment, newFragment);
					ft.addToBackStack(getString(R.string.expense_tab_edit));
					ft.commit();
					pushFragmentToStack(getString(R.string.main_tab_expenses), newFragment);
				}
			});
			tableLayout.addView(tableRow);
			// A divider 2 pixels tall is added after every row.
			View view = new View(getActivity());
			view.setBackgroundResource(R.drawable.bg);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 2));
			tableLayout.addView(view);
		}
	}

	/**
	 * Keeps selectedProfile in step with the user's choice; the check button and onUpdate read it.
	 */
	SingleSelectDialogSpinner.OnItemSelectListener profileListener = new SingleSelectDialogSpinner.OnItemSelectListener() {
		@Override
		public void onItemSelected(String item) {
			selectedProfile = item.toString();

		}
	};

	/**
	 * Fills the car Profile spinner with the available profiles
	 */
	public void fillCarProfileSpinner() {
		// Rebuilds the profile list and spinner from the database, choosing the saved label or
		// else the default profile.
		ProfilesAdapter carProfileAdapter = new ProfilesAdapter(getActivity());
		allProfilesArr = carProfileAdapter.getProfiles();
		// A fresh list is built on every call, so labels of deleted profiles do not carry over.
		profileBrandModelLicenceAray = new ArrayList<String>();
		if (allProfilesArr != null) {
			for (int i = 0; i < allProfilesArr.size(); i++) {
				profileBrandModelLicenceAray.add(allProfilesArr.get(i)
						.getBrand()
						+ "-"
						+ allProfilesArr.get(i).getModel()
						+ "-"
						+ allProfilesArr.get(i).getLicensePlate());

			}
			// Starts on index 0; the selection may then be moved below.
			carProfileSpinner.init(profileBrandModelLicenceAray, getActivity(),
					0);
			// With no saved label, the spinner moves to each profile whose isDefault is 1, so the
			// last such profile ends up selected.
			if (carProfileSpinnerSelectedItemTmp == null
					|| carProfileSpinnerSelectedItemTmp.equals("")) {
				for (int j = 0; j < allProfilesArr.size(); j++) {
					if (allProfilesArr.get(j).getIsDefault() == 1) {
						defaultProfile = allProfilesArr.get(j).getBrand()
								+ "-" + allProfilesArr.get(j).getModel() + "-"
								+ allProfilesArr.get(j).getLicensePlate();
						carProfileSpinner.setSelection(j);
					}
				}
			} else {
				carProfileSpinner
						.setSelection(carProfileSpinnerSelectedItemTmp);
			}
			// Keeps selectedProfile equal to whatever the spinner ended up showing.
			selectedProfile = carProfileSpinner.getSelectedItem();

		}
		// Falls back to the first profile as the default when there is one.
		if (defaultProfile == null && allProfilesArr != null) {
			// if no default profile has been set select the first one
			defaultProfile = allProfilesArr.get(0).getBrand()
					+ "-" + allProfilesArr.get(0).getModel() + "-"
					+ allProfilesArr.get(0).getLicensePlate();
		}
	}

	/**
	 * Fills expenses types spinner with the expense types from db
	 */
	private void fillExpensesTypesSpinner() {

		// Type names are listed in database order, and then "All" is put in front, so spinner
		// index i+1 maps to expensesTypes index i.
		ArrayList<String> expenseTypeNames = new ArrayList<String>();
		expensesTypes = (ArrayList<ExpenseType>) expensesTypesAdapter
				.getExpensesTypes();

		for (int i = 0; i < expensesTypes.size(); i++) {
			expenseTypeNames.add(expensesTypes.get(i).getName());
		}
		// Add option for all the expenses
		expenseTypeNames.add(0, getString(R.string.all));
		// Index 0 selects the "All" entry by default.
		expensesTypesSpinner.init(expenseTypeNames, getActivity(), 0);
	}

	@Override
	public void onDatePicked(int viewId, String dateText) {
		// Any other view id is ignored.
		switch (viewId) {
			case R.id.from_expense_date :
				dateFromTv.setText(dateText);
				break;
			case R.id.till_expense_date :
				dateToTv.setText(dateText);
				break;

		}

	}
	/**
	 * Returns the hosting activity as context
	 */
	@Override
	public Context getContext() {
		return getActivity();
	}

	/**
	 * Sets defaultProfile to the label of the last profile with isDefault 1; if none is default,
	 * the field keeps its earlier value.
	 */
	public void setTheDefaultProfilValue(ArrayList<Profile> allProfilesArr) {
		for (int j = 0; j < allProfilesArr.size(); j++) {
			String spinnerValueNameTmp = allProfilesArr.get(j).getBrand() + "-"
					+ allProfilesArr.get(j).getModel() + "-"
					+ allProfilesArr.get(j).getLicensePlate();
			if (allProfilesArr.get(j).getIsDefault() == 1) {
				defaultProfile = spinnerValueNameTmp;
			}

		}

	}
	/**
	 * Interface implementation Manages the whole update for all the activity
	 * Pull from db the latest values and reset the spinner
	 */
	@Override
	public void onUpdate() {
		// Pull from DB the latest Profile values
		previousDefault = defaultProfile;
		// This local list hides the field; the field is refreshed only when fillCarProfileSpinner
		// runs.
		ProfilesAdapter profileAdapter = new ProfilesAdapter(getActivity());
		ArrayList<Profile> allProfilesArr = profileAdapter
				.getProfiles();
		// set the default profile value
		setTheDefaultProfilValue(allProfilesArr);

		// Same count means a profile was edited or the default changed, not added or removed.
		if (carProfileSpinner.getItemsCount() == allProfilesArr.size()) {
			// If the user was on the old default, the saved label is cleared so the fill selects
			// the new default; e.g. switching the default from A to B moves the spinner from A to
			// B.
			if (previousDefault.equals(selectedProfile)) {
				// the previous default was the selected
				// the fill sets the default if nothing is selected
				carProfileSpinnerSelectedItemTmp = "";
				fillCarProfileSpinner();
				checkButton.performClick();
			} else {
				// keep the selection selected item
				String selectedItem = carProfileSpinner.getSelectedItem();
				// Otherwise the fill is followed by reselecting the label the user had before the
				// reload.
				fillCarProfileSpinner();
				carProfileSpinner.setSelection(selectedItem);
				checkButton.performClick();

			}

		} else if (carProfileSpinner.getItemsCount() > allProfilesArr.size()) {
			// profile has been deleted
			// the fill sets the default if nothing is selected
			fillCarProfileSpinner();
			// Fewer profiles than spinner items means one was deleted; the fill reapplies the
			// saved label or the default.
			checkButton.performClick();

		} else {
			// More profiles than items means one was added. Every branch ends by clicking the
			// check button in code, so the table is queried again with the new data.
			fillCarProfileSpinner();
			checkButton.performClick();
		}

	}
}
