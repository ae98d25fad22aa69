/*
 * Drives the form for adding a car expense, or for editing one when the fragment argument
 * expenseId is above zero. onCreateView wires the views and fills the profile and expense-type
 * spinners from the database adapters. In edit mode it first loads the stored record; in new mode
 * it puts today's date in the from-date field. Picking an expense type shows every field, then
 * hides those that type does not use, and the validation, mileage check and submit steps read only
 * visible fields. Submit and Save run validateForm and then checkMileage, which may ask for
 * confirmation before submit writes through ExpensesAdapter and leaves the form. Fields such as
 * expense, mileage, litersActual, mileageFromRecord and flagExpenseTypeFromUser carry state from
 * loading through type selection to saving.
 */
package com.prirovo.android.cartask.fragments.carexpensestab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prirovo.android.cartask.R;
import com.prirovo.android.cartask.database.adapters.ExpensesAdapter;
import com.prirovo.android.cartask.database.adapters.ExpensesTypesAdapter;
import com.prirovo.android.cartask.database.adapters.MeasuringUnitsAdapter;
import com.prirovo.android.cartask.database.adapters.ProfilesAdapter;
import com.prirovo.android.cartask.database.tables.defaults.ExpensesTypes;
import com.prirovo.android.cartask.fragments.models.DateFragmentDialog;
import com.prirovo.android.cartask.interfaces.ActionPerformed;
import com.prirovo.android.cartask.interfaces.BaseFragment;
import com.prirovo.android.cartask.interfaces.ExpensesTypesUpdater;
import com.prirovo.android.cartask.interfaces.ProfileUpdater;
import com.prirovo.android.cartask.models.DistanceUnits;
import com.prirovo.android.cartask.models.Expense;
import com.prirovo.android.cartask.models.ExpenseType;
import com.prirovo.android.cartask.models.MeasuringUnit;
import com.prirovo.android.cartask.models.Profile;
import com.prirovo.android.cartask.models.VolumeUnits;
import com.prirovo.android.cartask.utils.ActiveReminder;
import com.prirovo.android.cartask.utils.DateFragment;
import com.prirovo.android.cartask.utils.DecimalDigitsInputFilter;
import com.prirovo.android.cartask.utils.SingleSelectDialogSpinner;
import com.prirovo.android.cartask.utils.SingleSelectDialogSpinner.OnItemSelectListener;
import com.prirovo.android.cartask.utils.Utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

/**
 *  Tab 3 : expenses
 * */
public class NewExpense extends BaseFragment implements DateFragment{

	/**
	 * View references are assigned in onCreateView and assigned again each time
	 * onConfigurationChanged re-inflates the layout, so they always point at the views currently
	 * shown.
	 */
	private RelativeLayout fromDateLayout, toDateLayout, reminderRelLayout; 
	private ImageButton mileageHintButton, priceHintButton;
	private TextView mileageCaptionTextView, fromDateTextView, tillDateTextView, 
					 tillDateCaptionTextView, tillMileageCaptionTextView, litersTextView;
	private EditText mileageEditText, tillMileageEditText;
	private EditText descriptionEditText;
	private EditText priceEditText;
	private EditText litersEditText;
	
	private Button addType;
	private Button submit;
	private Button clear;
	private Button save;
	private View blueLineView, dateToSeparator,
				 reminderSeparator, mileageIntervalSeparator, mileageSeparator;
	private LinearLayout expenseButtonLayout;
	private SingleSelectDialogSpinner carProfileSpinner;
	/**
	 * Profile labels have the form brand-model-plate, e.g. "A-B-C". defaultProfile is the label of
	 * the profile flagged default, or of the first profile when none is flagged; selectedProfile
	 * is the label profileListener last received, and stays null until it fires.
	 */
	private String defaultProfile, selectedProfile;
	/**
	 * Snapshot of defaultProfile taken at the start of onUpdate, before setTheDefaultProfilValue
	 * may change it.
	 */
	private String previousDefault;
	private CheckBox checkBoxReminder;
	/**
	 * Each picker is built with the id of the text view it fills, and that id comes back through
	 * onDatePicked.
	 */
	private DialogFragment fromDateFragment, toDateFragment;
	private ImageView from_calendar, to_calendar, clear_from_calendar, clear_to_calendar;
	/**
	 * mileageFromEdit starts at 0 so submit can call intValue even when the mileage field was
	 * never parsed; mileageFromRecord is the rounded mileage of the record being edited and stays
	 * null for a new expense.
	 */
	private Integer mileageFromEdit = 0, mileageFromRecord;
	/**
	 * Exact stored mileage of the edited record; submit writes it back when the user left the
	 * rounded value unchanged.
	 */
	private double mileage;
	/**
	 * 0 means a new expense; any value above 0 is the id of the record being edited.
	 */
	private int expenseId;
	/**
	 * Built in the same order as allProfilesArr, so spinner row j stands for profile j.
	 */
	private ArrayList<String> profileBrandModelLicenceAray;
	private ArrayList<ExpenseType> expenseTypeArr;
	private ArrayList<Profile> allProfilesArr;
	private SingleSelectDialogSpinner expenseTypeSpinner;
	private MeasuringUnit units;
	private ProfilesAdapter profileAdapter;
	private ExpensesTypesAdapter expenseTypeAdapter;
	private ExpensesAdapter expensesAdapter;
	private Expense expense;
	/**
	 * Exact stored fuel amount of the edited record, kept so that a displayed, rounded amount the
	 * user did not touch can be saved at full precision.
	 */
	private double litersActual;
	/**
	 * True when the selected type is not one of the built-in ExpensesTypes values; validateForm
	 * then requires only the price, and onUpdate picks the optional captions.
	 */
	private boolean flagExpenseTypeFromUser = false;
	private DateFormat dateFormat;
	/**
	 * Database id of the selected profile, resolved in checkMileage and read by submit; it keeps
	 * its previous value, initially 0, when no profile label matches.
	 */
	private int profileSpinnerRowID;
	private boolean tabletSize;
	/**
	 * Stays null when the hosting activity does not implement ActiveReminder.
	 */
	private ActiveReminder listener;
	/**
	 * Maps each profile label to its database id; setTheDefaultProfilValue rebuilds it and
	 * onUpdate uses it to tell whether the selected profile still exists.
	 */
	private HashMap<String, Integer> profilesNamesAndIds = new HashMap<String, Integer>();
	
	/**
	 * Creates a new instance for the given expense id
	 * */
	static NewExpense newInstance(int expenseId) {
		
		// The id travels in the arguments Bundle, which Android keeps when it recreates the
		// fragment; onCreate reads it back.
		NewExpense f = new NewExpense();
        Bundle args = new Bundle();
        
        args.putInt("expenseId", expenseId);
        f.setArguments(args);
        return f;
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// The activity is kept as listener only when it implements ActiveReminder, which submit
		// needs in order to switch tabs.
		if (activity instanceof ActiveReminder) {
	        listener = (ActiveReminder) activity;
	    }
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		// Without arguments the fragment opens in new-expense mode.
		expenseId = getArguments() != null ? getArguments().getInt("expenseId") : 0;
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		// Units must be loaded before the captions are set, because setTextMileageLitersRequired
		// switches on them.
		units = getTheMeasuringUnit();
		tabletSize = getResources().getBoolean(R.bool.isTablet);
		View v = inflater.inflate(R.layout.expenses_new, container, false);
		// The pattern comes from a string resource, and the same formatter both writes and parses
		// the date fields, so text put into them must match this pattern or parsing fails.
		dateFormat = new SimpleDateFormat(getResources().getString(R.string.date_format));
		
		//database adapters
		expenseTypeAdapter = new ExpensesTypesAdapter(getActivity());
		expensesAdapter = new ExpensesAdapter(getActivity());

		carProfileSpinner = (SingleSelectDialogSpinner) v.findViewById(R.id.profile_spinner);
		carProfileSpinner.setSelected(true);
		// Only records the chosen label; the database id is looked up later by checkMileage.
		carProfileSpinner.setOnItemSelectedListener(profileListener);
		
		expenseTypeSpinner = (SingleSelectDialogSpinner) v.findViewById(R.id.expenses_type_spinner);
		expenseTypeSpinner.setSelected(true);
		expenseTypeSpinner.setOnItemSelectedListener(expenseTypeListener);

		tillDateCaptionTextView = (TextView) v.findViewById(R.id.till_expense_caption);
		mileageCaptionTextView = (TextView) v.findViewById(R.id.mileageCaption);
		
		mileageHintButton = (ImageButton) v.findViewById(R.id.mileage_hint);
		priceHintButton = (ImageButton) v.findViewById(R.id.price_hint);	
		
		mileageHintButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(),getString(R.string.mileage_hint), Toast.LENGTH_LONG).show();
			}
		});	
		priceHintButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(),getString(R.string.price_hint), Toast.LENGTH_LONG).show();
			}
		});
		
		//separators
		dateToSeparator = v.findViewById(R.id.date_to_separator);
		reminderSeparator = v.findViewById(R.id.reminder_separator);
		mileageIntervalSeparator = v.findViewById(R.id.mileage_interval_separator);
		mileageSeparator = v.findViewById(R.id.mileage_separator);
        
		
		litersTextView = (TextView) v.findViewById(R.id.litersCaption);
		// Called only after both caption views it writes, mileageCaptionTextView and
		// litersTextView, have been found.
		setTextMileageLitersRequired();
		
		tillMileageCaptionTextView = (TextView) v.findViewById(R.id.tillMileageCaption);

		fromDateLayout = (RelativeLayout) v.findViewById(R.id.from_date_layout);
		toDateLayout = (RelativeLayout) v.findViewById(R.id.to_date_layout);
		fromDateTextView = (TextView) v.findViewById(R.id.from_expense_date);
		tillDateTextView = (TextView) v.findViewById(R.id.till_expense_date);
		
		mileageEditText = (EditText)v.findViewById(R.id.mileage2);
		// Moving focus down from mileage goes to the fuel amount field; showAllFields sets this
		// again after a type change.
		mileageEditText.setNextFocusDownId(R.id.liters);
		
		tillMileageEditText = (EditText)v.findViewById(R.id.tillMileage2);
		descriptionEditText = (EditText)v.findViewById(R.id.description);
	    //change behavior of Enter in EditText. Enter now closes the soft keyboard
	    descriptionEditText.setOnKeyListener(new OnKeyListener() {			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter arrives as a down and an up event; acting only on the down event hides the
				// keyboard once, and returning true keeps the key from reaching the field.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {					
		            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow(descriptionEditText.getWindowToken(), 0);
		            return true;
				}				
				return false;
			}
		});
		
		priceEditText = (EditText)v.findViewById(R.id.price);
		// Price input passes DecimalDigitsInputFilter and is capped at 10 characters.
		priceEditText.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(), new InputFilter.LengthFilter(10)});		
		
		litersEditText = (EditText) v.findViewById(R.id.liters);
		// The fuel amount is capped at 4 characters, so a value like 45.6 fits but 123.45 does
		// not.
		litersEditText.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(), new InputFilter.LengthFilter(4)});
		reminderRelLayout = (RelativeLayout) v.findViewById(R.id.expenses_rl);
		checkBoxReminder = (CheckBox) v.findViewById(R.id.check_box_reminder);		
		// this is handed over as the DateFragment callback, so a picked date returns to
		// onDatePicked together with the target view id.
		fromDateFragment = new DateFragmentDialog(R.id.from_expense_date, this);		
		toDateFragment = new DateFragmentDialog(R.id.till_expense_date, this);		
		
		addType = (Button) v.findViewById(R.id.add_type);
		addType.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addType();
			}
		});
		submit = (Button) v.findViewById(R.id.submit);
		submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// checkMileage and the save it leads to run only when validation passes.
				if(validateForm()) {
					checkMileage();
				}
				//fire the Active reminder function 	
				if (checkBoxReminder.getVisibility() == View.VISIBLE) {
					// updateWidget runs here whether or not validation passed, but only for types
					// that keep the reminder checkbox visible.
					updateWidget();
				}
			}
		});
		clear = (Button) v.findViewById(R.id.clear);
		clear.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				clear();				
			}
		});
		
		save = (Button) v.findViewById(R.id.save);
		save.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(validateForm()) {
					checkMileage();					
				}
				// Unlike Submit, Save calls updateWidget with no check of the reminder checkbox.
				updateWidget();
			}
		});
		ImageButton deleteExpense = (ImageButton) v.findViewById(R.id.deleteExpense);
		deleteExpense.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				// A confirmation dialog guards the delete; only the positive button removes the
				// record.
				new AlertDialog.Builder(getActivity())
					.setTitle("Remove ?")					
					.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							
							dialog.dismiss();
						}
					}).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
					
							dialog.dismiss();
							// Uses the id the fragment was opened with, so this only means
							// something in edit mode, where the delete control is shown.
							removeData(expenseId);
						}
					}).show();				
			}
		});
		expenseButtonLayout = (LinearLayout) v.findViewById(R.id.expenseButtonLayout);
		// The delete controls and blue line stay hidden unless showAndFillEditForm finds a record
		// to edit.
		expenseButtonLayout.setVisibility(View.GONE);
		blueLineView = v.findViewById(R.id.blueLineView);
		blueLineView.setVisibility(View.INVISIBLE);
		
		clear_from_calendar = (ImageView) v.findViewById(R.id.clear_from_calendar);
		clear_to_calendar = (ImageView) v.findViewById(R.id.clear_to_calendar);
		from_calendar = (ImageView) v.findViewById(R.id.from_calendar);		
		from_calendar.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				fromDateFragment.show(getActivity().getSupportFragmentManager(), "DatePicker");	
			}
		});
		to_calendar = (ImageView) v.findViewById(R.id.till_calendar);
		to_calendar.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				toDateFragment.show(getActivity().getSupportFragmentManager(), "DatePicker");		
			}
		});
					
		// Edit mode fills the form from the database; new mode hides Save and stamps today's date.
		if (expenseId>0) {
			showAndFillEditForm();			
		} else {
			save.setVisibility(View.GONE);
			updateDisplayFromDate();
		}
		// Clicking the clear icon empties only the till date.
		clear_to_calendar.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				clearToDate();					
			}
		});
	
		// The spinners are filled after showAndFillEditForm because in edit mode both fill methods
		// read the loaded expense to select its profile and type.
		fillCarProfileSpinner();	
		fillExpenseTypeSpinner(false);	
	
		return container == null ? null : v;

	}
	
	private void showAndFillEditForm () {

			// When no record has this id, expense stays null and the form keeps its inflated
			// state.
			expense = expensesAdapter.getRecordById(expenseId);
			
			if (expense != null) {
				expenseButtonLayout.setVisibility(View.VISIBLE);
				blueLineView.setVisibility(View.VISIBLE);
				
				mileage = expense.getMileage();
				
				// The stored mileage goes through the mileage decimal format and is parsed back as
				// an integer, and that integer is what the user sees.
				int mileageFormatted = Integer.parseInt(Utils.getDecimalFormatMileage().format(mileage));
				
				//the purpose of this is to remove anomaly when for example 35750.6 was set, but nominal value in record is 35750
				mileageEditText.setText(String.valueOf(mileageFormatted));
				// Keeping the shown integer lets checkMileage and submit tell whether the user
				// changed the mileage.
				mileageFromRecord = mileageFormatted;				
				
				tillMileageEditText.setText(String.valueOf(expense.getTillMileage()));						
				descriptionEditText.setText(expense.getDescription());
				String price = Utils.convertPrice(expense.getPrice()); 
				priceEditText.setText(price);
				litersActual = expense.getFuelAmount();
				// The display precision depends on size: at 100 or above the mileage format, above
				// 10 and below 100 the over-ten liquid format, and at 10 or below the plain liquid
				// format; 45.3 takes the middle branch and exactly 10 the last. submit repeats
				// these thresholds to spot an unchanged amount, so both places must stay in step.
				if (litersActual>10){
					if (litersActual>=100) {
						litersEditText.setText(Utils.getDecimalFormatMileage().format(Utils.parseDoubleLocalized(String.valueOf(litersActual))));
					} else {
						litersEditText.setText(Utils.getDecimalFormatLiquidOverTen().format(Utils.parseDoubleLocalized(String.valueOf(litersActual))));
					}
				} else {
					litersEditText.setText(Utils.getDecimalFormatLiquid().format(Utils.parseDoubleLocalized(String.valueOf(litersActual))));
				}			
				// updateDateFrom and updateDateTo below replace both texts with formatted dates.
				fromDateTextView.setText(String.valueOf(expense.getDate()));
				tillDateTextView.setText(String.valueOf(expense.getDate()));
				
				// Any reminder value above 0 counts as set; submit stores 1 or 0.
				if (expense.getReminder() > 0) {
					checkBoxReminder.setChecked(true);
				} else {
					checkBoxReminder.setChecked(false);
				}
				
				updateDateFrom();
				updateDateTo();
				
				// In edit mode only Save is offered; adding types, clearing and Submit are hidden.
				addType.setVisibility(View.GONE);
				clear.setVisibility(View.GONE);
				submit.setVisibility(View.GONE);
				save.setVisibility(View.VISIBLE);
			}
	}
	/**
	 * sets the corresponding text for mileage and fuel amount labels
	 * 
	 * fuel amount is required at the moment
	 * */
	private void setTextMileageLitersRequired() {
		// Builds a caption from the required-mileage text and the unit name; a unit matching
		// neither case leaves the caption as it was.
		switch(units.getDistanseUnit()){
		case MILE:
			mileageCaptionTextView.setText(getString(R.string.mileage_req)+"("+getString(R.string.mile)+")");
			break;
		case KILLOMETER:
			mileageCaptionTextView.setText(getString(R.string.mileage_req)+"("+getString(R.string.kilometer)+")");
			break;
		}
		
		// Each volume unit has its own required-amount string rather than a suffix.
		switch(units.getVolumedUnit()){
		case UK_GALLON:
			litersTextView.setText(getString(R.string.uk_gallon_req));
			break;
		case US_GALLON:
			litersTextView.setText(getString(R.string.us_gallon_req));
			break;
		case LITER:
			litersTextView.setText(getString(R.string.liters_req));
			break;
		}	
	}
	/**
	 * Same unit switches as the required variant but with the optional wording, used when a
	 * user-defined type needs only a price.
	 */
	private void setTextMileageLitersNotRequired() {
		switch(units.getDistanseUnit()){
		case MILE:
			mileageCaptionTextView.setText(getString(R.string.mileage)+"("+getString(R.string.mile)+")");
			break;
		case KILLOMETER:
			mileageCaptionTextView.setText(getString(R.string.mileage)+"("+getString(R.string.kilometer)+")");
			break;
		}
		
		switch(units.getVolumedUnit()){
		case UK_GALLON:
			litersTextView.setText(getString(R.string.uk_gallon));
			break;
		case US_GALLON:
			litersTextView.setText(getString(R.string.us_gallon));
			break;
		case LITER:
			litersTextView.setText(getString(R.string.liters));
			break;
		}	
	}
	/**
	 * fill the spinner with names of car profiles
	 * */
	public void fillCarProfileSpinner() {
				
		// A fresh adapter reads all profiles each time, so this method can be called again by
		// onUpdate to pick up database changes.
		profileAdapter = new ProfilesAdapter(getActivity());
		allProfilesArr = profileAdapter.getProfiles();
		profileBrandModelLicenceAray = new ArrayList<String>();
		
		// With no profile list the spinner is not initialised and defaultProfile is left
		// unchanged.
		if (allProfilesArr != null) {
			
			for (int i=0; i < allProfilesArr.size(); i++) {
				String spinnerValueNameTmp = allProfilesArr.get(i).getBrand() + "-" + allProfilesArr.get(i).getModel() + "-" + allProfilesArr.get(i).getLicensePlate();
				profileBrandModelLicenceAray.add(spinnerValueNameTmp);					
			}	
			
			// The spinner starts on row 0; the loops below may move the selection.
			carProfileSpinner.init(profileBrandModelLicenceAray, this.getActivity(), 0);
			 
			// In edit mode the row whose profile id equals the record's car id is selected, and
			// the default label and name-to-id map are refreshed.
			if (expenseId>0) {
				for (int j = 0; j < allProfilesArr.size(); j++) {							
					if (allProfilesArr.get(j).getId() == expense.getCarId()) {
						carProfileSpinner.setSelection(j);
					}
				}
				
				setTheDefaultProfilValue(allProfilesArr);
				
			} else {
				//set default profile
				for (int j = 0; j < allProfilesArr.size(); j++) {					
					// The loop does not stop at a match, so if several profiles are flagged
					// default the last one is selected.
					if (allProfilesArr.get(j).getIsDefault() == 1) {
						defaultProfile = allProfilesArr.get(j).getBrand() + "-" + allProfilesArr.get(j).getModel() + "-" + allProfilesArr.get(j).getLicensePlate();
						carProfileSpinner.setSelection(j);							
					} 
				}				
			}			
		}
		//in case if user has no default profile
		if (defaultProfile == null && allProfilesArr != null) {
			// The fallback applies only while defaultProfile is still null, so a label set by an
			// earlier call survives later refills.
			defaultProfile = allProfilesArr.get(0).getBrand() + "-" + allProfilesArr.get(0).getModel() + "-" + allProfilesArr.get(0).getLicensePlate();
		}
	}

	public void setTheDefaultProfilValue(ArrayList<Profile> allProfilesArr) {
		
		//refresh default profile
		if (profilesNamesAndIds != null) {
			// The map is emptied first so that deleted profiles do not remain as keys.
			profilesNamesAndIds.clear();
		}
		// Two profiles with the same brand-model-plate label share one key, and the later
		// profile's id wins.
		for (int j = 0; j < allProfilesArr.size(); j++) {					
			String spinnerValueNameTmp = allProfilesArr.get(j).getBrand() + "-" + allProfilesArr.get(j).getModel() + "-" + allProfilesArr.get(j).getLicensePlate();
			// defaultProfile changes only when a flagged profile is found; otherwise the earlier
			// value stays.
			if (allProfilesArr.get(j).getIsDefault() == 1) {
				defaultProfile = spinnerValueNameTmp;
			}
			int spinnerValueId = allProfilesArr.get(j).getId();					
			profilesNamesAndIds.put(spinnerValueNameTmp, spinnerValueId);					
		}
	}

	OnItemSelectListener profileListener = new OnItemSelectListener() {			
		@Override
		public void onItemSelected(String item) {
			// The label arrives as a String; it is stored for onUpdate to compare with the
			// previous default.
			selectedProfile = item.toString();						
		}
	};
		
	
	/**
	 * fill the expense types spinner
	 * */
	private void fillExpenseTypeSpinner(boolean newType) {
		
		ArrayList<String> expenseTypeNames = new ArrayList<String>();
		// Names are added in the adapter's order, so spinner row i matches expenseTypeArr entry i.
		expenseTypeArr = (ArrayList<ExpenseType>) expenseTypeAdapter.getExpensesTypes();
		for (int i = 0; i < expenseTypeArr.size(); i++) {
			expenseTypeNames.add(expenseTypeArr.get(i).getName());			
		}	
		
		// This replaces the expenseTypeListener set before it, because it runs later in onCreateView.
		// From then on this listener handles type changes, and unlike expenseTypeListener it also
		// switches the captions between the required and optional texts.
		expenseTypeSpinner.setOnItemSelectedListener(new OnItemSelectListener() {
			
			@Override
			public void onItemSelected(String item) {
				// The name is read back from the spinner rather than taken from the item argument.
				String expenseTypeName = expenseTypeSpinner.getSelectedItem();

				// Every field is made visible first, so a type's hide method starts from a full
				// form; switching from Fuel to Parking brings back the till date before parking
				// hides it again.
				showAllFields();
				flagExpenseTypeFromUser = false;
				setTextMileageLitersRequired();
				
				//fuel
				if (expenseTypeName.equals(ExpensesTypes.FUEL.getValue())) {
					// Fuel keeps mileage and fuel amount but drops the till date, till mileage and
					// reminder.
					fuelFieldsHide();
				//vignette
				} else if (expenseTypeName.equals(ExpensesTypes.VIGNETTE.getValue())) {
					vignetteFieldsHide();
				//insurance
				} else if (expenseTypeName.equals(ExpensesTypes.INSURANCE.getValue())) {
					insuranceFieldsHide();
				//maintenance
				} else if (expenseTypeName.equals(ExpensesTypes.MAINTENANCE.getValue())) {
					maintenanceFieldsHide();
				//fine
				} else if (expenseTypeName.equals(ExpensesTypes.FINE.getValue())) {
					fineFieldsHide();
				//parking
				} else if (expenseTypeName.equals(ExpensesTypes.PARKING.getValue())) {
					parkingFieldsHide();
				//car wash
				} else if (expenseTypeName.equals(ExpensesTypes.CAR_WASH.getValue())) {
					carWashFieldsHide();
				//others
				} else {
					// Any name outside the built-in set, such as one added through addType, counts
					// as user-defined and keeps every field shown.
					flagExpenseTypeFromUser = true;
					setTextMileageLitersNotRequired();
				}
			}
		});
				
		// Re-initialising resets the selection to row 0 before the optional selections below.
		expenseTypeSpinner.init(expenseTypeNames, this.getActivity(), 0);	
		// addType passes true after inserting, so the last row of the reloaded list is selected.
		if (newType) {
			expenseTypeSpinner.setSelection(expenseTypeNames.size()-1);
		}
		// Runs after the newType selection, so in edit mode the record's type takes precedence; it
		// compares names with the record's type name.
		if (expenseId>0) {		
			for (int i = 0; i < expenseTypeNames.size(); i++) {
				if (expenseTypeArr.get(i).getName().equals(expense.getExpensetype())) {
					expenseTypeSpinner.setSelection(i);
				}
			}			
		}
		
	}
	private void showAllFields(){
		// Restores every view that any hide method can remove, and also undoes the focus change
		// made by maintenanceFieldsHide.
		litersEditText.setVisibility(View.VISIBLE);
		litersEditText.setFocusable(true);litersEditText.setFocusableInTouchMode(true);litersEditText.isFocusable();
		litersTextView.setVisibility(View.VISIBLE);
		
		toDateLayout.setVisibility(View.VISIBLE);
		tillDateCaptionTextView.setVisibility(View.VISIBLE);
		tillDateTextView.setVisibility(View.VISIBLE);
		to_calendar.setVisibility(View.VISIBLE);
		clear_to_calendar.setVisibility(View.VISIBLE);
		
		mileageCaptionTextView.setVisibility(View.VISIBLE);
		mileageHintButton.setVisibility(View.VISIBLE);
		mileageEditText.setVisibility(View.VISIBLE);
		mileageEditText.setNextFocusDownId(R.id.liters);
		
		tillMileageCaptionTextView.setVisibility(View.VISIBLE);
		tillMileageEditText.setVisibility(View.VISIBLE);
		
		reminderRelLayout.setVisibility(View.VISIBLE);
		checkBoxReminder.setVisibility(View.VISIBLE);		
		
		dateToSeparator.setVisibility(View.VISIBLE);
		reminderSeparator.setVisibility(View.VISIBLE);
		mileageIntervalSeparator.setVisibility(View.VISIBLE);
		mileageSeparator.setVisibility(View.VISIBLE);
		
		
	}
	/**
	 * Fuel hides the till date group, till mileage group and reminder group together with their
	 * separators.
	 */
	private void fuelFieldsHide(){
		
		toDateLayout.setVisibility(View.GONE);
		tillDateCaptionTextView.setVisibility(View.GONE);
		tillDateTextView.setVisibility(View.GONE);
		to_calendar.setVisibility(View.GONE);
		clear_to_calendar.setVisibility(View.GONE);
		dateToSeparator.setVisibility(View.GONE);
		
		tillMileageCaptionTextView.setVisibility(View.GONE);
		tillMileageEditText.setVisibility(View.GONE);
		mileageIntervalSeparator.setVisibility(View.GONE);
		
		reminderRelLayout.setVisibility(View.GONE);
		checkBoxReminder.setVisibility(View.GONE);
		reminderSeparator.setVisibility(View.GONE);
	
	}
	/**
	 * Vignette hides fuel amount and all mileage inputs but keeps both dates and the reminder.
	 */
	private void vignetteFieldsHide(){
		litersEditText.setVisibility(View.GONE);
		
		litersTextView.setVisibility(View.GONE);
		
		mileageCaptionTextView.setVisibility(View.GONE);
		mileageHintButton.setVisibility(View.GONE);
		mileageEditText.setVisibility(View.GONE);
		
		tillMileageCaptionTextView.setVisibility(View.GONE);
		tillMileageEditText.setVisibility(View.GONE);
		mileageIntervalSeparator.setVisibility(View.GONE);
		
		mileageSeparator.setVisibility(View.GONE);
		
	}
	/**
	 * Insurance hides the same views as vignette.
	 */
	private void insuranceFieldsHide(){
		litersEditText.setVisibility(View.GONE);
		
		litersTextView.setVisibility(View.GONE);
		
		mileageCaptionTextView.setVisibility(View.GONE);
		mileageEditText.setVisibility(View.GONE);
		mileageHintButton.setVisibility(View.GONE);
		
		tillMileageCaptionTextView.setVisibility(View.GONE);
		tillMileageEditText.setVisibility(View.GONE);
		mileageIntervalSeparator.setVisibility(View.GONE);
		
		mileageSeparator.setVisibility(View.GONE);
		
	}
	/**
	 * Maintenance hides only the fuel amount and keeps mileage, both dates and the reminder.
	 */
	private void maintenanceFieldsHide(){
		// The hidden fuel field is also made unfocusable, even though the mileage field's
		// next-focus-down still names it.
		litersEditText.setFocusable(false);litersEditText.setFocusableInTouchMode(false);
		litersEditText.setVisibility(View.GONE);
		litersTextView.setVisibility(View.GONE);
		
	}
	/**
	 * Fine leaves the price, description and from date, hiding the fuel, till date, mileage and
	 * reminder groups.
	 */
	private void fineFieldsHide(){
		litersEditText.setVisibility(View.GONE);
		litersTextView.setVisibility(View.GONE);
		
		toDateLayout.setVisibility(View.GONE);
		tillDateCaptionTextView.setVisibility(View.GONE);
		tillDateTextView.setVisibility(View.GONE);
		to_calendar.setVisibility(View.GONE);
		clear_to_calendar.setVisibility(View.GONE);
		
		mileageCaptionTextView.setVisibility(View.GONE);
		mileageHintButton.setVisibility(View.GONE);
		mileageEditText.setVisibility(View.GONE);
		
		tillMileageCaptionTextView.setVisibility(View.GONE);
		tillMileageEditText.setVisibility(View.GONE);
		
		checkBoxReminder.setVisibility(View.GONE);
		mileageIntervalSeparator.setVisibility(View.GONE);
		
		mileageSeparator.setVisibility(View.GONE);
		dateToSeparator.setVisibility(View.GONE);
		reminderSeparator.setVisibility(View.GONE);
		reminderRelLayout.setVisibility(View.GONE);
	}
	/**
	 * Parking hides the same views as fine.
	 */
	private void parkingFieldsHide(){
		litersEditText.setVisibility(View.GONE);
		litersTextView.setVisibility(View.GONE);
		
		toDateLayout.setVisibility(View.GONE);
		tillDateCaptionTextView.setVisibility(View.GONE);
		tillDateTextView.setVisibility(View.GONE);
		to_calendar.setVisibility(View.GONE);
		clear_to_calendar.setVisibility(View.GONE);
		
		mileageCaptionTextView.setVisibility(View.GONE);
		mileageHintButton.setVisibility(View.GONE);
		mileageEditText.setVisibility(View.GONE);
		
		tillMileageCaptionTextView.setVisibility(View.GONE);
		tillMileageEditText.setVisibility(View.GONE);
		
		checkBoxReminder.setVisibility(View.GONE);
		mileageIntervalSeparator.setVisibility(View.GONE);
		
		mileageSeparator.setVisibility(View.GONE);
		dateToSeparator.setVisibility(View.GONE);
		reminderSeparator.setVisibility(View.GONE);
		reminderRelLayout.setVisibility(View.GONE);
	}
	/**
	 * Car wash hides the same views as fine and parking.
	 */
	private void carWashFieldsHide(){
		litersEditText.setVisibility(View.GONE);
		litersTextView.setVisibility(View.GONE);
		
		toDateLayout.setVisibility(View.GONE);
		tillDateCaptionTextView.setVisibility(View.GONE);
		tillDateTextView.setVisibility(View.GONE);
		to_calendar.setVisibility(View.GONE);
		clear_to_calendar.setVisibility(View.GONE);
		
		mileageCaptionTextView.setVisibility(View.GONE);
		mileageHintButton.setVisibility(View.GONE);
		mileageEditText.setVisibility(View.GONE);
		
		tillMileageCaptionTextView.setVisibility(View.GONE);
		tillMileageEditText.setVisibility(View.GONE);
		
		checkBoxReminder.setVisibility(View.GONE);
		mileageIntervalSeparator.setVisibility(View.GONE);
		
		mileageSeparator.setVisibility(View.GONE);
		dateToSeparator.setVisibility(View.GONE);
		reminderSeparator.setVisibility(View.GONE);
		reminderRelLayout.setVisibility(View.GONE);
	}
	OnItemSelectListener expenseTypeListener = new OnItemSelectListener() {
		
		@Override
		public void onItemSelected(String item) {
			String expenseTypeName = item; //to make work properly I take first parameter received, not getSelected from Spinner  
			showAllFields();
			flagExpenseTypeFromUser = false;
			//fuel
			if (expenseTypeName.equals(ExpensesTypes.FUEL.getValue())) {
				fuelFieldsHide();
			//vignette
			} else if (expenseTypeName.equals(ExpensesTypes.VIGNETTE.getValue())) {
				vignetteFieldsHide();
			//insurance
			} else if (expenseTypeName.equals(ExpensesTypes.INSURANCE.getValue())) {
				insuranceFieldsHide();
			//maintenance
			} else if (expenseTypeName.equals(ExpensesTypes.MAINTENANCE.getValue())) {
				maintenanceFieldsHide();
			//fine
			} else if (expenseTypeName.equals(ExpensesTypes.FINE.getValue())) {
				fineFieldsHide();
			//parking
			} else if (expenseTypeName.equals(ExpensesTypes.PARKING.getValue())) {
				parkingFieldsHide();
			//car wash
			} else if (expenseTypeName.equals(ExpensesTypes.CAR_WASH.getValue())) {
				carWashFieldsHide();
			//others
			} else {
				// Only the flag is set here; the captions are left as they were.
				flagExpenseTypeFromUser = true;
			}
		}				
	};

	
	/**
	 * clears all TextViews and EditTexts;
	 * */
	private void clear() {
		// The from date, spinner selections and reminder checkbox are left as they are.
		descriptionEditText.setText("");
		priceEditText.setText("");
		litersEditText.setText("");
		mileageEditText.setText("");
		tillMileageEditText.setText("");
		clearToDate();						
	}
	
	private void clearToDate() {
		// An empty till date is read as no end date by validateForm and stored as 0 by submit.
		tillDateTextView.setText("");
	}
	
	/**
	 * validation method
	 * checks that the required visible fields are filled and the date range is valid
	 * */
	private boolean validateForm() {
		// Returns true only when the form may be saved; each failing check shows an alert and
		// moves focus to the field at fault.
		boolean flag = false;	
		
		//for "own expense" type there will be only one possibility - price
		if (!flagExpenseTypeFromUser) {
			// Checks run in the order mileage, price, fuel amount, and only the first empty
			// visible field is reported; hidden fields are never required.
			if(mileageEditText.getVisibility() == View.VISIBLE && mileageEditText.getText().toString().trim().equals("") ) {
				alert(R.string.enter_mileage);
				mileageEditText.requestFocus();
		
			} else if (priceEditText.getVisibility() == View.VISIBLE && priceEditText.getText().toString().trim().equals("") ) {
				alert(R.string.enter_price);
				priceEditText.requestFocus();
			
			} else if (litersEditText.getVisibility() == View.VISIBLE && litersEditText.getText().toString().trim().equals("") ) {
				alert(R.string.enter_fuelamount);
				litersEditText.requestFocus();
			
			} else {
				flag = true;
				
				// The date range is checked only when a till date is both shown and filled in.
				if (tillDateTextView.getVisibility() == View.VISIBLE && !tillDateTextView.getText().toString().trim().equals("")){
					
					String fromDateStr = fromDateTextView.getText().toString().trim();
					String tillDateStr = tillDateTextView.getText().toString().trim();
					try {
						// Both dates go through the shared dateFormat, so they are compared as the
						// start of each day in that format.
						long fromDateInMs = dateFormat.parse(fromDateStr).getTime();
						long tillDateInMs = dateFormat.parse(tillDateStr).getTime();
						
						// A till date before the from date fails, e.g. from the 10th to the 9th;
						// equal dates pass.
						if (fromDateInMs > tillDateInMs) {
							alert(R.string.range_date);
							flag = false;
							tillDateTextView.requestFocus();
							return flag; 
						}							
					} catch (ParseException e) {								
						// A date that cannot be parsed is only logged, and flag stays true so the
						// form still passes.
						e.printStackTrace();
					}
				}				
			}
			
		} else {
			// For user-defined types the price is the only required field.
			if (priceEditText.getVisibility() == View.VISIBLE && priceEditText.getText().toString().trim().equals("") ) {
				alert(R.string.enter_price);
				priceEditText.requestFocus();
			
			} else {
				flag = true;
			}
		}
		return flag;
	}
	
	private void alert(int message) {
		
		// The dialog has a single OK button with no action, so the user stays on the form.
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.error)
				.setMessage(message)
				.setPositiveButton(R.string.Ok, null)
				.show();
	}
	/**
	 * mileage validation 
	 * show dialog window if user enters less mileage than it is in the latest record 
	 * 
	 * * cases:
	 * -user edits other fields,
	 * -user adds new expense,
	 * -mileage in latest record = 7000, user adds new with 7700, and again add new fuel record with mileage 7100
	 * */
	private void checkMileage() {
		
		// The selected label is matched against rebuilt profile labels to find the profile id;
		// with duplicate labels the last match wins.
		for (int j = 0; j < allProfilesArr.size(); j++){							
			String profilNameTmp = allProfilesArr.get(j).getBrand() + "-" + allProfilesArr.get(j).getModel() + "-" + allProfilesArr.get(j).getLicensePlate();	
			if (profilNameTmp.equals(carProfileSpinner.getSelectedItem())) {
			profileSpinnerRowID = allProfilesArr.get(j).getId();
			}
		}
		
		//check if mileage exists
		if (mileageEditText.getVisibility() == View.VISIBLE && !mileageEditText.getText().toString().trim().equals("")){
			
			// The mileage text is parsed as a whole number.
			mileageFromEdit = Integer.parseInt(mileageEditText.getText().toString());
			String fromDateStr = fromDateTextView.getText().toString().trim();
			// If the from date cannot be parsed the query below receives 0.
			long fromDateInMs = 0;
			try {
				fromDateInMs = dateFormat.parse(fromDateStr).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
					
			//profileId and from date are given so the mileage is also checked against the records of that day
			int maxMileageQ = expensesAdapter.getMaxMileageByCarIdForOneDay(profileSpinnerRowID, fromDateInMs);
						
			// A result of 0 is treated as no earlier mileage and the entry is saved. Example:
			// stored maximum 7700 and entered 7100 asks for confirmation, while entering 7700 or
			// more saves at once. When editing, re-entering the record's own rounded mileage
			// (mileageFromRecord, null for new expenses) also saves without asking.
			if (maxMileageQ != 0 && mileageFromEdit < maxMileageQ) {		
				//comparing if user try to save the same mileage as latest its ok
				if (mileageFromEdit != null && mileageFromEdit.equals(mileageFromRecord)) {
					//same
					submit();

				} else {
					// entered mileage is less than the max mileage - ask the user to confirm
					
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						// Yes saves the lower mileage anyway; No returns focus to the mileage
						// field and saves nothing.
						builder.setMessage(R.string.mileage_cant_be_less);			
						builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						           @Override
						           public void onClick(DialogInterface dialog, int which) {
						                dialog.dismiss();
						                submit();
						           }
						       });
						      builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						          @Override
						          public void onClick(DialogInterface dialog, int which) {		
						        	  // Declining leaves the form filled so the user can correct
						        	  // the mileage.
						        	  mileageEditText.requestFocus();
						              dialog.dismiss();      	  
						          }
						      });          
						      AlertDialog dialog = builder.create();
						      dialog.show();
				}
				
			} else {
				//its the most recent record, and user just added more mileage
				submit();
				
			}
		} else {
			//user hasnt added mileage
			submit();
			
		}
		
	}
	private void submit() {
		
		// The type is identified by its spinner label and looked up in expenseTypeArr;
		// expenseTypeId stays 0 if the loop finds no entry.
		String expenseTypeName = expenseTypeSpinner.getSelectedItem().toString();
		
		int expenseTypeId = 0;
		for (int i = 0; i < expenseTypeArr.size(); i++) {
			if (expenseTypeArr.get(i).getName() == expenseTypeName) {
				expenseTypeId = expenseTypeArr.get(i).getId();
				break;
			}
		}
		String descriptionStr = descriptionEditText.getText().toString().trim();
		// The price is stored as the long returned by Utils.convertPrice; showAndFillEditForm
		// turns it back into text with the same helper.
		long price = 0;
		// Only visible, non-empty inputs are read, so a type that hides a field stores 0 for it
		// even if text remained there.
		if (priceEditText.getVisibility() == View.VISIBLE && !priceEditText.getText().toString().trim().equals("")){
			price = Utils.convertPrice(priceEditText.getText().toString().trim());
		}
		double liters = 0.0;
		if (litersEditText.getVisibility() == View.VISIBLE && !litersEditText.getText().toString().trim().equals("")){
			liters = Utils.parseDoubleLocalized(litersEditText.getText().toString().trim());
		}	
		double tillMileageDouble = 0;
		if (tillMileageEditText.getVisibility() == View.VISIBLE && !tillMileageEditText.getText().toString().trim().equals("")){
			tillMileageDouble = Utils.parseDoubleLocalized(tillMileageEditText.getText().toString().trim());
		}
		String fromDateStr = fromDateTextView.getText().toString().trim();
		String tillDateStr = tillDateTextView.getText().toString().trim();
		// A missing till date is stored as 0, which updateDateTo shows as an empty field.
		long fromDateInMs = 0;
		long tillDateInMs = 0;
		try {
			fromDateInMs = dateFormat.parse(fromDateStr).getTime();
			if (!tillDateStr.equals("")) {
				tillDateInMs = dateFormat.parse(tillDateStr).getTime();
			}
		} catch (ParseException e) {								
			e.printStackTrace();
		}
		
		// The reminder is stored as 1 only when the checkbox is both shown and checked.
		int reminderSet = 0;
		
		if(checkBoxReminder.getVisibility() == View.VISIBLE && checkBoxReminder.isChecked()) {
			reminderSet = 1;
		}

		// This local record shadows the expense field, which keeps the values loaded for editing.
		Expense expense = new Expense();
		expense.setCarId(profileSpinnerRowID);
		expense.setExpensetypeId(expenseTypeId);
		expense.setDate(fromDateInMs);
		expense.setTillDate(tillDateInMs);
		expense.setDescription(descriptionStr);
		expense.setPrice(price);		
		expense.setFuelAmount(liters);		
		// mileageFromEdit is not reset when the mileage field is hidden or empty, so this stores
		// the value it last held, which is 0 on a fresh form.
		expense.setMileage(mileageFromEdit.intValue());
		expense.setTillMileage(tillMileageDouble);
		expense.setReminder(reminderSet);		
	
		//when editing an existing record keep the stored mileage and fuel amount if the rounded values shown were not changed
		if (expenseId > 0) {
			// An unchanged rounded mileage is replaced by the exact stored value, so 35750.6 shown
			// as 35750 is not saved as 35750.
			if (mileageFromEdit.intValue() == mileageFromRecord.intValue()) {
				expense.setMileage(mileage);					
			} 
			// The stored amount is formatted with the same thresholds showAndFillEditForm used, so
			// it matches the text the user saw.
			double litersFloatFormat;
			if (litersActual>=100) {
				litersFloatFormat = Utils.parseDoubleLocalized(Utils.getDecimalFormatMileage().format(litersActual));
			} else if (litersActual>10) {
				litersFloatFormat = Utils.parseDoubleLocalized(Utils.getDecimalFormatLiquidOverTen().format(litersActual));
			} else {
				litersFloatFormat = Utils.parseDoubleLocalized(Utils.getDecimalFormatLiquid().format(litersActual));
			}			
			// When the parsed field equals that display value, the user did not change the amount
			// and the full-precision stored amount is kept.
			if (liters == litersFloatFormat) {
				expense.setFuelAmount(litersActual);
			} 

			// Edit mode overwrites the record with the given id; new mode inserts a row.
			expensesAdapter.updateExpenseRecord(expense, expenseId);
			Toast.makeText(getActivity(), R.string.records_updated, Toast.LENGTH_SHORT).show();
		} else {
			expensesAdapter.insertExpense(expense);
			Toast.makeText(getActivity(), R.string.record_added, Toast.LENGTH_SHORT).show();
		}
		
		// The form is reset for the next entry: today's from date and empty inputs.
		updateDisplayFromDate();
		clear();
		tillDateTextView.setText("");
		tillMileageEditText.setText("");	
		litersEditText.setText("");
		
		//fire the Active reminder function
		List<Expense> expensesArray_activeReminder = Utils.checkActiveReminders(getActivity()); 
					
		// When any reminder is active, the hosting activity is asked to switch tab.
		if (expensesArray_activeReminder.size()>0) {
			listener.changeTab();
		}
		
		//if user has modified expense record return back, if not show the start expenses fragment
		if (expenseId>0) {
			// After editing, the user returns to the previous screen.
			getActivity().onBackPressed();
		} else {
			// Utils.stack maps a tab name to its fragment stack; the bottom element of the
			// expenses stack is the starting expenses screen shown after a new entry.
			Fragment startExpenses = Utils.stack.get(getString(R.string.main_tab_expenses)).firstElement();
			FragmentManager fragmentManager = getFragmentManager(); 
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction(); 
  	       	fragmentTransaction.replace(R.id.expenses_fragment, startExpenses);			
	    	fragmentTransaction.commit();
	    	// This fragment is then removed from the expenses stack so the stack matches what is
	    	// shown.
	    	popFragmentFromStack(getString(R.string.main_tab_expenses));
		}
		
	}
	
	/**
	 * Calls onUpdate on every ProfileUpdater fragment in every tab stack, passing "expenses" as
	 * the source together with the id and state.
	 */
	private void notifyObservers(int id, ActionPerformed state){
		
		// The keys are copied into a list so the stacks can be visited by index.
		List<String> stackKeys = new ArrayList<String>(Utils.stack.keySet());

	    for (int i = 0; i < stackKeys.size(); i++) {

	    	String stackName = stackKeys.get(i);                               
		    Stack<Fragment> tempStack = Utils.stack.get(stackName);  

		    for (int j = 0; j < tempStack.size(); j++) {

		    	Fragment f = Utils.stack.get(stackName).get(j);	    

		    	// Fragments that do not implement ProfileUpdater are skipped.
		    	if (f instanceof ProfileUpdater)
		    		((ProfileUpdater) f).onUpdate(id, "expenses", "", null, state);	 		
		    }
	    }
	}
	
	/**
	 * add new expense type 
	 * */
	private void addType() {
				
		// Builds a dialog from a custom layout containing a single name field.
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_layout, (ViewGroup) getActivity().findViewById(R.id.dialog_rootlayout));  		
  	 	final EditText nameBox = (EditText) layout.findViewById(R.id.dialog_fueltypeedit); 		
  	 	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()); 
  	 	builder.setView(layout); 
 	    builder.setPositiveButton(R.string.add, new DialogInterface.OnClickListener() { 
 	          	                
 	                @Override 
 	                public void onClick(DialogInterface dialog, int which) { 
 	                	dialog.dismiss(); 
 	                	 // The dialog is already closed, so an empty or existing name only shows a
 	                	 // toast and the user must open it again.
 	                	 if(nameBox.getText().toString().trim().equals("")) { 
 	                         Toast.makeText(getActivity(), R.string.cant_be_empty, Toast.LENGTH_LONG).show();   	                   
 	                    } else if (checkExpenseTypeConflict(nameBox.getText().toString().trim())) { 
 	                         Toast.makeText(getActivity(), R.string.record_exist, Toast.LENGTH_SHORT).show(); 
 	                         
 	                    } else { 
 	                    	ExpenseType expenseType = new ExpenseType(); 
 	                         expenseType.setName(nameBox.getText().toString()); 
 	                        
 	                         // Only names that are non-empty after trimming and not found by
 	                         // checkExpenseTypeConflict reach the insert.
 	                         expenseTypeAdapter.insert(expenseType); 
 	                         Toast.makeText(getActivity(), R.string.record_added, Toast.LENGTH_SHORT).show(); 
 	                         
 	                         // The spinner is reloaded and moved to the last row, where the new
 	                         // type appears.
 	                         fillExpenseTypeSpinner(true);
 	                         String typeName = expenseType.getName();
 	                         // Fragments in other tabs that show expense types get the new name
 	                         // too.
 	                         updateExpensesTypesSpinners(typeName);
 	                    } 
 	                } 
 	         }); 
 	         builder.setNegativeButton(R.string.cancel,  new DialogInterface.OnClickListener() { 
 	          
 	               @Override 
 	               public void onClick(DialogInterface dialog, int which) { 
 	                    dialog.dismiss(); 
 	               } 
 	         }); 
 	         AlertDialog dialog = builder.create(); 
 	         dialog.show(); 
 	          
	} 	
	private void updateExpensesTypesSpinners(String typeName){
		
		// Visits every fragment in every stack of Utils.stack and hands the new type name to each
		// ExpensesTypesUpdater.
		List<String> stackKeys = new ArrayList<String>(Utils.stack.keySet());

	    for (int i = 0; i < stackKeys.size(); i++) {

	    	String stackName = stackKeys.get(i);                               
		    Stack<Fragment> tempStack = Utils.stack.get(stackName);  

		    for (int j = 0; j < tempStack.size(); j++) {

		    	Fragment f = Utils.stack.get(stackName).get(j);	    

		    	if (f instanceof ExpensesTypesUpdater)
		    		((ExpensesTypesUpdater) f).updateExpensesTypes(typeName);	 		
		    }
	    }
	}   
	private void updateDisplayFromDate() {
		// Today's date, in the same pattern validateForm and submit parse.
		fromDateTextView.setText(
		dateFormat.format(
		new Date()));
	}
	private void updateDisplayToDate() {
		tillDateTextView.setText(
		dateFormat.format(
		new Date()));
	}
	/**
	 * checks if expenseType already exists
	 * */
	private boolean checkExpenseTypeConflict(String name){

		// The result of isExisting from ExpensesTypesAdapter is returned; true makes addType
		// refuse the name.
		expenseTypeAdapter.isExisting(name);
		return expenseTypeAdapter.isExisting(name);
	}
	@Override
	public void onDatePicked(int viewId, String date) {
		// Routes the picked date by the view id the picker was created with; any other id is
		// ignored.
		switch (viewId) {
			case R.id.from_expense_date: 	
				fromDateTextView.setText(date);
				break;
			case R.id.till_expense_date: 			
				tillDateTextView.setText(date);
				break;
		}	
	}
	private void updateDateFrom() {
		// Requires expense to be loaded; it is called only from showAndFillEditForm after the null
		// check.
		fromDateTextView.setText(dateFormat.format(new Date(expense.getDate())));
	}
	private void updateDateTo() {
		// A till date of 0 means none was set and gives an empty field.
		if (expense.getTillDate() != 0) {
			tillDateTextView.setText(dateFormat.format(new Date(expense.getTillDate())));
		} else {
			tillDateTextView.setText("");
		}
	}
	private void removeData(int id) {
		// A new adapter instance performs the delete on the "expenses" table.
		ExpensesAdapter expensesAdapter = new ExpensesAdapter(getActivity());
		long result = expensesAdapter.delete("expenses", id);
		// Only a positive result counts as deleted; otherwise the form stays open with no message.
		if(result > 0) {
			Toast.makeText(getActivity(), "Record was deleted", Toast.LENGTH_SHORT).show();
			getActivity().onBackPressed();
		}
	}
	private MeasuringUnit getTheMeasuringUnit() {
		// Reads the current distance and volume units each time, so onUpdate picks up changed
		// settings.
		MeasuringUnitsAdapter measureAdapter = new MeasuringUnitsAdapter(getActivity());
		return measureAdapter.getMeasuringUnits();
	}
	@Override
	public Context getContext() {
		// Returns the hosting activity as the context.
		return getActivity();
	}
	@Override
	public void onUpdate() {
		
		// The snapshot is taken before setTheDefaultProfilValue can replace defaultProfile.
		previousDefault = defaultProfile;
		// Units are reloaded so the captions set at the end follow changed settings.
		units = getTheMeasuringUnit();
		
		ProfilesAdapter profileAdapter = new ProfilesAdapter(getActivity());
		ArrayList<Profile> allProfilesArr = profileAdapter.getProfiles();
		
		// Refreshes defaultProfile and the name-to-id map from the current database list before
		// the cases below use them.
		setTheDefaultProfilValue(allProfilesArr);
		
		//calculate changes in database and determine what should we do
		//records count the same
		if (carProfileSpinner.getItemsCount() == allProfilesArr.size()) {
			
			//there is some change of profiles - check if the selected one is still the default
			if (previousDefault.equals(selectedProfile)) {
				//the same default profiles
				fillCarProfileSpinner();
				
			} else {
				//the selected profile is not the previous default
				String selectedItem = carProfileSpinner.getSelectedItem();
				// When the selection was not the previous default, its label is saved before the
				// refill and restored afterwards, because the refill moves the selection.
				fillCarProfileSpinner();//we should fill spinner with new profiles
				// The selection is restored by label, not by position, so it follows the profile
				// if rows move.
				carProfileSpinner.setSelection(selectedItem);// and restore the previous selection
			}
	
		} else if (carProfileSpinner.getItemsCount() > allProfilesArr.size()){
			//someProfile has been deleted - it can be current or general case
			if (expenseId > 0 && !profilesNamesAndIds.containsKey(selectedProfile) ) {
				//current case - user see details of expense for profile which he deletes now
				getActivity().onBackPressed();
			} else {
				//general case
				String selectedItem = carProfileSpinner.getSelectedItem();
				// A profile was removed but the selected one, or a new-expense form, is still
				// valid, so the list is refilled and the selection kept.
				fillCarProfileSpinner();
				// Restored by label, as in the equal-count case.
				carProfileSpinner.setSelection(selectedItem);
			}
			
		} else {
			//a new profile has been added - records count increased
			String selectedItem = carProfileSpinner.getSelectedItem();
			// More profiles than spinner rows means one was added; the refill includes it while
			// keeping the current selection.
			fillCarProfileSpinner();
			carProfileSpinner.setSelection(selectedItem);
		}
		
		//set textview
		if (flagExpenseTypeFromUser){
			// Captions are rewritten last so they use the units reloaded above and match the
			// current type's required or optional state.
			setTextMileageLitersNotRequired();
		} else {
			setTextMileageLitersRequired();
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The layout is swapped in place rather than recreating the fragment: inputs are saved,
		// the view is rebuilt, then inputs are written back.
		super.onConfigurationChanged(newConfig);
		// With no profile left the form keeps its view, as a rebuilt profile spinner would stay empty.
		if (new ProfilesAdapter(getActivity()).getProfiles() == null) {
			return;
		}
		
		// Everything must be captured before onCreateView runs, because it reassigns every view
		// field and resets the from date and spinner selections.
		Bundle saveBundle = new Bundle();
		// Spinner selections are saved by position, which maps back to the same entry only while
		// the lists are unchanged.
		saveBundle.putInt("profileSpinner", carProfileSpinner.getSelectedItemPosition());
		saveBundle.putInt("expensesSpinner", expenseTypeSpinner.getSelectedItemPosition());
		saveBundle.putString("mileage", mileageEditText.getText().toString());
		saveBundle.putString("liters", litersEditText.getText().toString());
		saveBundle.putString("price", priceEditText.getText().toString());
		saveBundle.putString("description", descriptionEditText.getText().toString());
		saveBundle.putString("tillMileage", tillMileageEditText.getText().toString());
		saveBundle.putString("fromDate", fromDateTextView.getText().toString());
		saveBundle.putString("tillDate", tillDateTextView.getText().toString());
		saveBundle.putBoolean("checkbox", checkBoxReminder.isChecked());
		
		// -1 marks that no view had focus.
		if (getActivity().getCurrentFocus() != null) {
			saveBundle.putInt("focus", getActivity().getCurrentFocus().getId());
		} else {
			saveBundle.putInt("focus", -1);
		}
		
		// The fragment's existing root view stays in place and only its children are replaced.
		ViewGroup newView = (ViewGroup) getView();
		newView.removeAllViews();
		// Passing the current root as container makes onCreateView return the new view instead of
		// null.
		newView.addView(onCreateView(getLayoutInflater(null), (ViewGroup) getView(), null));
		
		// The restored texts overwrite whatever onCreateView put into the new views, including
		// today's date and an edited record's values.
		mileageEditText.setText(saveBundle.getString("mileage"));
		litersEditText.setText(saveBundle.getString("liters"));
		priceEditText.setText(saveBundle.getString("price"));
		
		descriptionEditText.setText(saveBundle.getString("description"));
		tillMileageEditText.setText(saveBundle.getString("tillMileage"));
		fromDateTextView.setText(saveBundle.getString("fromDate"));
		tillDateTextView.setText(saveBundle.getString("tillDate"));
		
		// Positions are applied after onCreateView has refilled both spinners.
		carProfileSpinner.setSelection(saveBundle.getInt("profileSpinner"));
		expenseTypeSpinner.setSelection(saveBundle.getInt("expensesSpinner"));
		checkBoxReminder.setChecked(saveBundle.getBoolean("checkbox"));
		
		// Focus is looked up by id across the whole activity, and nothing is done when no view had
		// focus.
		if (saveBundle.getInt("focus")!=-1) {
			getActivity().findViewById(saveBundle.getInt("focus")).requestFocus();
		}		       
	}
}
