/*
 * Collects report filters (car profiles, expense types and optional date, price and mileage
 * ranges) from a form and turns them into an SQL query string. The string starts from
 * ExpensesAdapter's main reference query, and a clause from one of its builders is appended for
 * each filter that is set. On a successful check() the query is saved in the "query" preferences
 * and run; if rows come back, the inquiry container is replaced by ShowResultRecords with the
 * bounds and ids in a Bundle. Spinner labels are mapped to database ids through hmCars and
 * hmExpenseTypes, so the two fill methods must run before check() or any selection lookup.
 * Selections, date texts and mileage visibility live in fields, so recreating the view restores
 * the form.
 */
package com.prirovo.android.cartask.fragments.reportstab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prirovo.android.cartask.R;
import com.prirovo.android.cartask.database.adapters.ExpensesAdapter;
import com.prirovo.android.cartask.database.adapters.ExpensesTypesAdapter;
import com.prirovo.android.cartask.database.adapters.ProfilesAdapter;
import com.prirovo.android.cartask.database.tables.defaults.ExpensesTypes;
import com.prirovo.android.cartask.fragments.models.DateFragmentDialog;
import com.prirovo.android.cartask.interfaces.BaseFragment;
import com.prirovo.android.cartask.interfaces.ExpensesTypesUpdater;
import com.prirovo.android.cartask.models.Expense;
import com.prirovo.android.cartask.models.ExpenseType;
import com.prirovo.android.cartask.models.Profile;
import com.prirovo.android.cartask.utils.DateFragment;
import com.prirovo.android.cartask.utils.DecimalDigitsInputFilter;
import com.prirovo.android.cartask.utils.MultiSelectDialogSpinner;
import com.prirovo.android.cartask.utils.MultiSpinnerFragment;
import com.prirovo.android.cartask.utils.Utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Besides the form, the fragment answers callbacks from the date dialogs, from expense type
 * additions, from the spinner dialog closing and from profile updates; each one works on the views
 * and maps set up in onCreateView.
 */
public class CommonReference extends BaseFragment implements DateFragment, ExpensesTypesUpdater, MultiSpinnerFragment {
	
private LinearLayout mileageLayout, priceCommonReferenceLayout;
private TextView dateFrom, dateTo, priceFrom, priceTo, priceCommonReferenceLabel, mileageLabel;
private MultiSelectDialogSpinner expenseTypeSpinner, carProfileSpinner;
private EditText mileageFrom, mileageTo;
private ImageView fromCalendar, toCalendar, clearDateFrom, clearDateTo;
/**
 * A null bound means that side of the range is unset. check() clears them all when it starts, so a
 * later search does not reuse old bounds.
 */
private Long dateFromInMs = null, dateToInMs = null, priceFromLong = null, priceToLong = null;
private Integer mileageFromInt = null, mileageToInt = null;
private ExpensesAdapter expensesAdapter;
private View mileageView, priceView;
private DateFragmentDialog fromDateDialogFragment, toDateDialogFragment;
/**
 * mileageVisibility outlives the view, so onCreateView hides the mileage inputs again when the
 * last expense type choice had hidden them.
 */
private boolean mileageVisibility = true, isCarsSelected = false, isExpensesTypesSelected = false;
/**
 * check() saves both arrays, and onCreateView reapplies them only once the matching isCarsSelected
 * or isExpensesTypesSelected flag has been set by a successful search.
 */
private boolean[] carProfilesSelectionArray, expenseTypeSelectionArray;
private HashMap<String, Integer> hmCars, hmExpenseTypes; /*filled in the fill*MultiSpinner methods*/
private String defaultCar, delimiter;
/**
 * defaultCarIndex is the position of the default profile counted from 1; spinnerItems is the
 * spinner item count minus one, which onUpdate compares with the stored profile count to tell an
 * added, removed or unchanged profile list apart.
 */
private int defaultCarIndex = 1, spinnerItems;
private ArrayList<String> carsList, expensesTypeList; /*filled in the fill*MultiSpinner methods*/
private String dateFromTvTmp = "", dateToTvTmp = ""; //date texts restored when the view is recreated

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The delimiter has to be loaded before fillCarProfileMultiSpinner runs, because it joins
		// brand, model and plate into the labels that key hmCars.
		delimiter = getResources().getString(R.string.delimiter);
		View view = inflater.inflate(R.layout.inquiry1, container, false); 
				
		mileageView = view.findViewById(R.id.mileageView);
		priceView = view.findViewById(R.id.priceView);
		
		TextView profilesLabel = (TextView) view.findViewById(R.id.i1_profiles_label);
		mileageLabel = (TextView) view.findViewById(R.id.i1_mileage_label);
		mileageLayout = (LinearLayout) view.findViewById(R.id.mileageLayout);
		
		TextView expenseTypeLabel = (TextView) view.findViewById(R.id.i1_expenses_types_label);
		
		priceCommonReferenceLabel = (TextView) view.findViewById(R.id.priceCommonReferenceLabel);
		priceCommonReferenceLayout = (LinearLayout) view.findViewById(R.id.priceCommonReferenceLayout);
		
		priceFrom = (TextView) view.findViewById(R.id.i1_price_from);
		priceTo = (TextView) view.findViewById(R.id.i1_price_to);
		// Each price field takes only decimal input, at most 10 characters long.
		priceFrom.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(), new InputFilter.LengthFilter(10)});
		priceTo.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(), new InputFilter.LengthFilter(10)});
		
        // This runs after mileageLabel, mileageLayout and mileageView are found, because
        // setMileageVisibility changes all three.
        if (!mileageVisibility)
        	setMileageVisibility(View.GONE);
        
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaLTStd-Bold.otf");
		profilesLabel.setTypeface(tf);		
		mileageLabel.setTypeface(tf);
		expenseTypeLabel.setTypeface(tf);
		expensesAdapter = new ExpensesAdapter(getActivity());
		carProfileSpinner = (MultiSelectDialogSpinner) view.findViewById(R.id.i1_profile_spinner);
		expenseTypeSpinner = (MultiSelectDialogSpinner) view.findViewById(R.id.i1_expenses_type);
		carProfileSpinner.setSelected(true);
		expenseTypeSpinner.setSelected(true);
		
		dateFrom = (TextView) view.findViewById(R.id.i1_from_date);
		dateTo = (TextView) view.findViewById(R.id.i1_to_date);	
		// The texts are empty on first creation; after a search that returned results they hold
		// the dates used, so coming back from the results shows them again.
		dateFrom.setText(dateFromTvTmp);
		dateTo.setText(dateToTvTmp);
		fromCalendar = (ImageView) view.findViewById(R.id.i1_from_calendar);
		toCalendar = (ImageView) view.findViewById(R.id.i1_to_calendar);
		
		Button clearBtn, checkBtn;
		checkBtn = (Button) view.findViewById(R.id.i1_check_inquiry);
		
		// Each dialog carries the id of its target TextView, and onDatePicked uses that id to pick
		// which field gets the chosen date.
		fromDateDialogFragment = new DateFragmentDialog(R.id.i1_from_date, this);
		toDateDialogFragment = new DateFragmentDialog(R.id.i1_to_date, this);
		
	    // Filling rebuilds both label-to-id maps and reinitialises the spinners, so any saved
	    // selection can only be applied after this.
	    fillCarProfileMultiSpinner();
	    fillExpenseTypeMultiSpinner();
	    // Saved car selection is applied only when the spinner has exactly as many items as the
	    // saved array.
	    if(isCarsSelected && carProfileSpinner.getSelection().length == carProfilesSelectionArray.length)
			carProfileSpinner.setSelection(carProfilesSelectionArray);
	    if(isExpensesTypesSelected && expenseTypeSpinner.getSelection().length == expenseTypeSelectionArray.length)
	    	expenseTypeSpinner.setSelection(expenseTypeSelectionArray);
		
		mileageFrom = (EditText) view.findViewById(R.id.i1_mileage_from);
		mileageTo = (EditText) view.findViewById(R.id.i1_mileage_to);

		fromCalendar.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {		
				// The two tags keep the from and to pickers apart in the fragment manager.
				fromDateDialogFragment.show(getActivity().getSupportFragmentManager(), "DatePickerFromCommonReference");	
			}
		});
		
		toCalendar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				toDateDialogFragment.show(getActivity().getSupportFragmentManager(), "DatePickerToCommonReference");
			}
		});		
		
		clearDateFrom = (ImageView) view.findViewById(R.id.i1_clear_from_date);
		clearDateTo = (ImageView) view.findViewById(R.id.i1_clear_to_date);
		
		clearDateFrom.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				fromDateDialogFragment.clear();
			}
		});
		
		clearDateTo.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				toDateDialogFragment.clear();
			}
		});
		
		clearBtn = (Button) view.findViewById(R.id.i1_clear_inquiry);
		clearBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				clearFields();
			}
		});
		
		checkBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {			
				check();
			}			
		});
		
		if (mileageVisibility) setMileageVisibility(View.VISIBLE);
		// With no parent container the inflated view is not returned.
		return container == null ? null : view;
	}
	
	/**
	 * The date fields are cleared through performClick, so the same path runs as when the user
	 * taps the clear icons.
	 */
	private void clearFields() {
		clearDateTo.performClick();
		clearDateFrom.performClick();
		mileageFrom.setText("");
		mileageTo.setText("");
		priceFrom.setText("");
		priceTo.setText("");
		carProfileSpinner.clearSelection();
		expenseTypeSpinner.clearSelection();			
	}
	
	/**
	 * Hiding also empties both mileage inputs, so the fields start blank when shown again. The
	 * flag records the state for later view recreation.
	 */
	private void setMileageVisibility(int visibility) {
		mileageLabel.setVisibility(visibility);
		mileageLayout.setVisibility(visibility);
		mileageView.setVisibility(visibility);
		if (visibility == View.INVISIBLE || visibility == View.GONE) {
			mileageVisibility = false;
			if (mileageFrom != null || mileageTo != null) {
				mileageFrom.setText(""); mileageTo.setText("");
			}
		} else mileageVisibility = true;
	}
	
	/**
	 * Names are listed in the order the adapter returns them. A repeated name leaves only the last
	 * id in hmExpenseTypes.
	 */
	public void fillExpenseTypeMultiSpinner() {
        ExpensesTypesAdapter expensesTypeAdapter = new ExpensesTypesAdapter(getActivity());   
        ArrayList<ExpenseType> expensesTypeArr = (ArrayList<ExpenseType>) expensesTypeAdapter.getExpensesTypes();
        expensesTypeList = new ArrayList<String>();
        hmExpenseTypes = new HashMap<String, Integer>();
    	for (ExpenseType et : expensesTypeArr) {
    		expensesTypeList.add(et.getName());
    		hmExpenseTypes.put(et.getName(), et.getId());
    	}
	        
		expenseTypeSpinner.init(expensesTypeList, getActivity(), getString(R.string.expenses_types));
   	}
	
	/**
	 * Each label is brand, delimiter, model, delimiter, plate. defaultCarIndex takes the map size
	 * right after the default is put, e.g. profiles A, B (default), C give index 2 when the labels
	 * are distinct. If getProfiles returns null, the maps stay empty and the spinner is not
	 * initialised. defaultCar keeps its old value when no profile is marked default.
	 */
	public void fillCarProfileMultiSpinner() {       		
		ProfilesAdapter profileAdapter = new ProfilesAdapter(getActivity());
        ArrayList<Profile> allProfilesArr = profileAdapter.getProfiles();
        carsList = new ArrayList<String>();
        hmCars = new HashMap<String, Integer>();
            	
        if (allProfilesArr != null){
            for (Profile p : allProfilesArr) {
            	carsList.add(p.getBrand()+delimiter+p.getModel()+delimiter+p.getLicensePlate());
            	hmCars.put((p.getBrand()+delimiter+p.getModel()+delimiter+p.getLicensePlate()).toString(), p.getId());
            	if (p.getIsDefault() == 1) {
            		defaultCarIndex = hmCars.size();
            		defaultCar = p.getBrand()+delimiter+p.getModel()+delimiter+p.getLicensePlate();            		
            	}
            }
            
            // If the remembered default label is no longer among the profiles, the index falls
            // back to 1; defaultCar itself is left unchanged.
            if (defaultCar != null && !hmCars.containsKey(defaultCar))
        		defaultCarIndex = 1;
            carProfileSpinner.init(carsList, getActivity(), defaultCarIndex, getString(R.string.main_tab_profiles));
            spinnerItems = carProfileSpinner.getItemsCount() - 1;
		}       
	}	
		
	/**
	 * Car profiles and expense types are required, in that order; a missing one only shows a
	 * toast. The date, price and mileage ranges are optional, and each may be open on either side.
	 */
	private void check() {
		dateFromInMs = null; dateToInMs = null; priceFromLong = null; priceToLong = null; mileageFromInt = null; mileageToInt = null;
		
		// Clauses are appended in a fixed order: profile ids, expense type ids, dates, prices,
		// mileage.
		StringBuilder SQLquery = new StringBuilder(expensesAdapter.buildReferenceMainQuery());
		List<String> carsSelectedStrings = carProfileSpinner.getSelectedItems();
		ArrayList<Integer> carIds = new ArrayList<Integer>();
		
		for (int i=0; i<carsSelectedStrings.size(); i++) {
			// Selected labels are turned back into profile ids through hmCars, which holds the
			// labels built in fillCarProfileMultiSpinner.
			carIds.add(hmCars.get(carsSelectedStrings.get(i)));
		}
		// The selection is stored even if a later step stops the search.
		carProfilesSelectionArray = carProfileSpinner.getSelection();
		
		if (!carIds.isEmpty()) {
			SQLquery.append(expensesAdapter.buildReferenceProfileIds(carIds));
			
			List<String> expenseTypesSelectedStrings = expenseTypeSpinner.getSelectedItems();			
			ArrayList<Integer> expenseTypeIds = new ArrayList<Integer>();
			
			for (int i=0; i<expenseTypesSelectedStrings.size(); i++)
				expenseTypeIds.add(hmExpenseTypes.get(expenseTypesSelectedStrings.get(i)));
			
			expenseTypeSelectionArray = expenseTypeSpinner.getSelection();	
			
			if (!expenseTypeIds.isEmpty()) {
				
				SQLquery.append(expensesAdapter.buildReferenceExpenseTypeIds(expenseTypeIds));
				
				// Dates are parsed with the format from resources. In the one-sided branches, text
				// that does not match makes parse throw ParseException, which is printed, and that
				// clause is left out.
				DateFormat df = new SimpleDateFormat(getResources().getString(R.string.date_format));
				
				if(!dateFrom.getText().toString().equals("") && !dateTo.getText().toString().equals("")) {
					
					try {
						dateFromInMs = df.parse(dateFrom.getText().toString()).getTime();
						dateToInMs = df.parse(dateTo.getText().toString()).getTime();				

					} catch (ParseException e) {
						e.printStackTrace();
					}
				
					// A rejected range stops the search. The next check() starts with all bounds
					// unset again.
					if (dateFromInMs > dateToInMs) {
						Toast.makeText(getActivity(), R.string.range_date, Toast.LENGTH_SHORT).show();
						dateFromInMs = null; dateToInMs = null;
						return;	
					}
					// With both dates set, the from date must not be later than the to date, e.g.
					// 5 and 10 March pass while 10 and 5 March are rejected above.
					SQLquery.append(expensesAdapter.buildReferenceBothDates(dateFromInMs, dateToInMs));
				}
				
				else if(!dateFrom.getText().toString().equals("") && dateTo.getText().toString().equals("")) {
					try { 
						dateFromInMs = df.parse(dateFrom.getText().toString()).getTime();				
						SQLquery.append(expensesAdapter.buildReferenceOnlyFromDate(dateFromInMs));
					} catch (ParseException e) {							
						e.printStackTrace();	
					}					
				}
				
				else if(dateFrom.getText().toString().equals("") && !dateTo.getText().toString().equals("")) {
					try {
						dateToInMs = df.parse(dateTo.getText().toString()).getTime();
						SQLquery.append(expensesAdapter.buildReferenceOnlyToDate(dateToInMs));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				
				// Prices are turned into long values by Utils.convertPrice. A rejected range
				// returns without clearing the bounds; the next check() clears them when it
				// starts.
				if (!(priceFrom.getText().toString().trim().equals("")) && !(priceTo.getText().toString().trim().equals(""))) {					 
					priceFromLong = Utils.convertPrice(priceFrom.getText().toString().trim());
					priceToLong = Utils.convertPrice(priceTo.getText().toString().trim());
							 
					if (priceFromLong > priceToLong) {
						Toast.makeText(getActivity(), R.string.range_price, Toast.LENGTH_SHORT).show();
						return;
					} 
					SQLquery.append(expensesAdapter.buildReferenceBothPrice(priceFromLong, priceToLong));
							
				} else if(!priceFrom.getText().toString().trim().equals("") && priceTo.getText().toString().trim().equals("")) {
					priceFromLong = Utils.convertPrice(priceFrom.getText().toString().trim());
					SQLquery.append(expensesAdapter.buildReferenceOnlyFromPrice(priceFromLong));
					
				} else if(priceFrom.getText().toString().trim().equals("") && !priceTo.getText().toString().trim().equals("")) {
					priceToLong = Utils.convertPrice(priceTo.getText().toString().trim());
					SQLquery.append(expensesAdapter.buildReferenceOnlyToPrice(priceToLong));
				}
				
				// Mileage is filtered only while its inputs are shown; hidden inputs add no
				// clause.
				if (mileageVisibility) {
					if(!mileageFrom.getText().toString().trim().equals("") && !mileageTo.getText().toString().trim().equals("")) {
						// parseInt throws NumberFormatException for text that is not a whole
						// number in int range.
						mileageFromInt = Integer.parseInt(mileageFrom.getText().toString().trim());
						mileageToInt = Integer.parseInt(mileageTo.getText().toString().trim());
						
						if (mileageFromInt > mileageToInt) {
							Toast.makeText(getActivity(), R.string.range_mileage, Toast.LENGTH_SHORT).show();
							return;	
						}		
						SQLquery.append(expensesAdapter.buildReferenceBothMileage(mileageFromInt, mileageToInt));						
					} else if(!mileageFrom.getText().toString().trim().equals("") && mileageTo.getText().toString().trim().equals("")) {
						mileageFromInt = Integer.parseInt(mileageFrom.getText().toString().trim());
						SQLquery.append(expensesAdapter.buildReferenceOnlyFromMileage(mileageFromInt));
						
					} else if(mileageFrom.getText().toString().trim().equals("") && !mileageTo.getText().toString().trim().equals("")) {
						mileageToInt = Integer.parseInt(mileageTo.getText().toString().trim());
						SQLquery.append(expensesAdapter.buildReferenceOnlyToMileage(mileageToInt));
					}
				}
				
				/*store the query in the preferences*/
				SharedPreferences query = getActivity().getSharedPreferences("query", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = query.edit();
				editor.putString("query", SQLquery.toString());
				// commit() writes the query synchronously, so it is stored before the inquiry
				// runs.
				editor.commit();				
				
				ArrayList<Expense> expensesArr = (ArrayList<Expense>) expensesAdapter.doInquiry(SQLquery.toString());
				
				if (expensesArr.size() > 0) {
					
					// This collects each car id found in the results once, in order of first
					// appearance, so the results screen gets only cars that have records.
					ArrayList<Integer> carIdsWithRecords = new ArrayList<Integer>();
					for (int i = 0; i < expensesArr.size(); i++) {
						if (!carIdsWithRecords.contains(expensesArr.get(i).getCarId())) {
							carIdsWithRecords.add(expensesArr.get(i).getCarId());
						}
					}
					Bundle bundle = new Bundle();
					// Unset bounds are sent as 0, so the receiver sees the same value for an unset
					// bound and a bound of 0.
					bundle.putLong("dateFromInMs", dateFromInMs == null ? 0 : dateFromInMs);
					bundle.putLong("dateToInMs", dateToInMs == null ? 0 : dateToInMs);
					bundle.putInt("mileageFromInt", mileageFromInt == null ? 0 : mileageFromInt);
					bundle.putInt("mileageToInt", mileageToInt == null ? 0 : mileageToInt);
					bundle.putLong("priceFromLong", priceFromLong == null ? 0 : priceFromLong);
					bundle.putLong("priceToLong", priceToLong == null ? 0 : priceToLong);
					bundle.putIntegerArrayList("carIds", carIdsWithRecords);
					bundle.putIntegerArrayList("expenseTypeIds", expenseTypeIds);			
					bundle.putParcelableArrayList("recordsList", expensesArr);			
					Fragment newFragment = ShowResultRecords.newInstance(bundle);

					// Bounds are reset and the date texts and selection flags are kept, so
					// onCreateView can rebuild the form when the user comes back from the results.
					dateFromInMs = null;
					dateToInMs = null;
					mileageFromInt = null;
					mileageToInt = null;
					priceFromLong = null;
					priceToLong = null;
					dateFromTvTmp = dateFrom.getText().toString();
					dateToTvTmp = dateTo.getText().toString();
					isCarsSelected = true;
					isExpensesTypesSelected = true;
																		
					FragmentManager fm = getFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();		
					// The results replace the inquiry container and go on the back stack;
					// pushFragmentToStack also records them under the reports tab label.
					ft.replace(R.id.inquiry_fragment, newFragment);					
					ft.addToBackStack(null);
					ft.commit(); 
					pushFragmentToStack(getString(R.string.main_tab_reports), newFragment);
														
				} else {
					// When the query returns no rows, a dialog is shown and the form is left as it
					// is.
					new AlertDialog.Builder(getActivity()).setTitle(R.string.no_results).setMessage(R.string.records_notfound)
					.setPositiveButton(R.string.Ok, null).show();
				}
			} else Toast.makeText(getActivity(), getString(R.string.select_expenses_type), Toast.LENGTH_LONG).show();

		} else Toast.makeText(getActivity(), getString(R.string.select_profile), Toast.LENGTH_LONG).show();
	
	}
	
	@Override
	public void onDatePicked(int viewId, String dateText) {
		// Only the two date ids passed to the dialogs are handled; any other id is ignored.
		switch (viewId) {
			case R.id.i1_from_date:
				dateFrom.setText(dateText); 
				break;
			case R.id.i1_to_date:
				dateTo.setText(dateText);
				break;
		}
	}
	
	@Override
	public void updateExpensesTypes(String typeName) {
		ExpensesTypesAdapter adapter = new ExpensesTypesAdapter(getActivity());
		ExpenseType expenseType = adapter.getExpenseTypeByName(typeName);
		expenseTypeSpinner.addItem(expenseType.toString());		
		hmExpenseTypes.put(expenseType.getName(), expenseType.getId());
	}
	
	@Override
	public Context getContext() {
		// The hosting activity serves as the context.
		return getActivity();
	}	

	@Override
	public void onDialogClosed() {
		setMileageVisibility(View.VISIBLE);
		List <String> selectedItems = expenseTypeSpinner.getSelectedItems();
			for (int i = 0; i < selectedItems.size(); i++) {
				if (selectedItems.get(i).equals(ExpensesTypes.FUEL.getValue()) || selectedItems.get(i).equals(ExpensesTypes.MAINTENANCE.getValue())) {
					setMileageVisibility(View.VISIBLE);
					break;
				} else if (i == selectedItems.size() - 1) setMileageVisibility(View.GONE);
			}
	}
	
	/**
	 * Current selections are turned into ids through the old hmCars. The result lists the labels
	 * of profiles in the given list that have those ids, in that list's order, so a deleted
	 * profile drops out and a renamed one appears under its new label.
	 */
	private List<String> getSelectedProfiles(ArrayList<Profile>allProfilesArr) {
		List<Integer> selectedIds = new ArrayList<Integer>();
		List<String> selectedNames = new ArrayList<String>();
		
		List<String> selectedItems = carProfileSpinner.getSelectedItems();
		for (int i = 0; i < selectedItems.size(); i++)
			selectedIds.add(hmCars.get(selectedItems.get(i)));
		
		for (int i = 0; i < allProfilesArr.size(); i++) {
			Profile p = allProfilesArr.get(i);
        	if (selectedIds.contains(p.getId()))
        		selectedNames.add(p.getBrand()+delimiter+p.getModel()+delimiter+p.getLicensePlate());
		}
		return selectedNames;
	}
	
	@Override
	public void onUpdate() {
		ProfilesAdapter profileAdapter = new ProfilesAdapter(getActivity());
        ArrayList<Profile> allProfilesArr = profileAdapter.getProfiles();
        spinnerItems = carProfileSpinner.getItemsCount() - 1;
        
        int selectedItemsLength = carProfileSpinner.getSelectedItems().size();
        if (spinnerItems == allProfilesArr.size()) {
        	List<String> selectedItemsList = carProfileSpinner.getSelectedItems();
        	
        	// When the only selection is the default car, refilling alone reselects the default,
        	// which may have moved to another profile.
        	if (selectedItemsLength == 1 && selectedItemsList.get(0).equals(defaultCar)) {
        		fillCarProfileMultiSpinner();
        	} else {
        		carProfilesSelectionArray = carProfileSpinner.getSelection();
        		// When nothing is selected, the refill alone applies; otherwise the old boolean
        		// array is reapplied by position after the refill.
        		if (Utils.areAllFalse(carProfilesSelectionArray)) {
        			fillCarProfileMultiSpinner();
				} else {
					fillCarProfileMultiSpinner();
					carProfileSpinner.setSelection(carProfilesSelectionArray);
				}
        	}
        } else if (spinnerItems > allProfilesArr.size()) {
        	// After a delete, the spinner is refilled and the remaining selections are kept by label.
        	// If none remain, the spinner falls back to position 1.
        	List<String> selectedNames = getSelectedProfiles(allProfilesArr);
        	if (selectedNames.isEmpty()) {
        		defaultCarIndex = 1;
        		fillCarProfileMultiSpinner();
        	} else {
        		fillCarProfileMultiSpinner();
        		carProfileSpinner.clearSelection();
        		carProfileSpinner.setSelection(selectedNames);
        	}
        } else {
        	List<String> selectedNames = getSelectedProfiles(allProfilesArr); 
        	// After an addition the old selection is put back only if the default label did not
        	// change; otherwise the refill's selection of the new default applies.
        	String oldDefault = defaultCar;
        	fillCarProfileMultiSpinner();
        	if (TextUtils.equals(oldDefault, defaultCar)) { 
        		carProfileSpinner.clearSelection();
        		carProfileSpinner.setSelection(selectedNames);
        	}
        }
	}
	
	 @Override
	 public void onConfigurationChanged(Configuration newConfig){
		 super.onConfigurationChanged(newConfig);
		 Bundle savedState = new Bundle();
		 savedState.putBooleanArray("profileSpinner", carProfileSpinner.getSelection());
		 savedState.putBooleanArray("expensesSpinner", expenseTypeSpinner.getSelection());
		 savedState.putString("dateFrom", dateFrom.getText().toString());
		 savedState.putString("dateTo", dateTo.getText().toString());
		 savedState.putString("paidFrom", priceFrom.getText().toString());
		 savedState.putString("paidTo", priceTo.getText().toString());
		 savedState.putString("mileageFrom", mileageFrom.getText().toString());
		 savedState.putString("mileageTo", mileageTo.getText().toString());
		 if (getActivity().getCurrentFocus() != null)
			 savedState.putInt("focus", getActivity().getCurrentFocus().getId());
		 else savedState.putInt("focus", -1);
		 
		 ViewGroup newView = (ViewGroup) getView();
		 newView.removeAllViews();
		 // onCreateView reassigns every view field, so the restore steps below act on the new
		 // views. The current view is passed as the container, so it is not null and the inflated
		 // view is returned.
		 newView.addView(onCreateView(getLayoutInflater(null), (ViewGroup)getView(), null));
		 
		 carProfileSpinner.setSelection(savedState.getBooleanArray("profileSpinner"));
		 expenseTypeSpinner.setSelection(savedState.getBooleanArray("expensesSpinner"));
		 dateFrom.setText(savedState.getString("dateFrom"));
		 dateTo.setText(savedState.getString("dateTo"));
		 priceFrom.setText(savedState.getString("paidFrom"));
		 priceTo.setText(savedState.getString("paidTo"));
		 mileageFrom.setText(savedState.getString("mileageFrom"));
		 mileageTo.setText(savedState.getString("mileageTo"));
		 if (savedState.getInt("focus") != -1)
			 getActivity().findViewById(savedState.getInt("focus")).requestFocus();
	 }



}
