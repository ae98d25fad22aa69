/*
 * Builds a price-reference query screen with two date fields filled from date-picker dialogs, a
 * multi-select spinner of car profiles, one of expense types, and a check button. The check
 * handler parses the dates and maps the selected labels to ids: profiles through hmCars and types
 * through the types adapter. It then asks the expenses adapter for matching expenses, sums their
 * prices and hands everything in a Bundle to a result fragment that replaces this one. After a
 * successful check the date texts and selections are kept in fields, so the next onCreateView
 * restores them. onUpdate rebuilds the profile spinner when profiles change, and
 * onConfigurationChanged rebuilds the whole view by calling onCreateView again.
 */
package com.prirovo.android.cartask.fragments.reportstab;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prirovo.android.cartask.R;
import com.prirovo.android.cartask.database.adapters.ExpensesAdapter;
import com.prirovo.android.cartask.database.adapters.ExpensesTypesAdapter;
import com.prirovo.android.cartask.database.adapters.ProfilesAdapter;
import com.prirovo.android.cartask.fragments.models.DateFragmentDialog;
import com.prirovo.android.cartask.interfaces.BaseFragment;
import com.prirovo.android.cartask.interfaces.ExpensesTypesUpdater;
import com.prirovo.android.cartask.models.Expense;
import com.prirovo.android.cartask.models.ExpenseType;
import com.prirovo.android.cartask.models.Profile;
import com.prirovo.android.cartask.utils.DateFragment;
import com.prirovo.android.cartask.utils.MultiSelectDialogSpinner;
import com.prirovo.android.cartask.utils.Utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the DateFragment callback for both date dialogs and as the ExpensesTypesUpdater that
 * appends new types to the spinner.
 */
public class PriceReference extends BaseFragment implements DateFragment, ExpensesTypesUpdater {

    private TextView fromDateView, toDateView, expensesLabel;
	private Button checkButton, clearAllButton;
    private MultiSelectDialogSpinner expenseTypesSpinner, profilesSpinner;
	private ProfilesAdapter profilesAdapter;
	private ExpensesAdapter expensesAdapter;
    private ExpensesTypesAdapter expensesTypesAdapter;
	/**
	 * Selections saved at the last successful check; onCreateView reapplies them only when the
	 * matching flag below is set and the spinner length still matches.
	 */
	private boolean[] carProfilesSelectionArray, expenseTypeSelectionArray;
	private boolean isCarsSelected = false, isExpensesTypesSelected = false;
	private ImageView fromCalendarImageView, toCalendarImageView;
    private ImageView clearFromDateImageView, clearToDateImageView;
    private DateFragmentDialog fromDateDialogFragment, toDateDialogFragment;
    /**
     * Parsed bounds in milliseconds, with null meaning unset. They are reset to null after a
     * successful check, after a range error and by the clear buttons.
     */
    private Long dateFromInMs = null, dateToInMs = null;
    /**
     * Maps each profile label (brand, model and plate joined by delimiter) to its profile id,
     * rebuilt on every initializeProfilesSpinner call. Profiles with identical labels share one
     * key, and the last one's id wins.
     */
    private HashMap<String, Integer> hmCars;
    /**
     * defaultCarIndex is the 1-based position of the default profile and starts at 1. spinnerItems
     * is the spinner's item count minus one, which onUpdate compares with the profile count.
     */
    private int defaultCarIndex = 1, spinnerItems;
    /**
     * The Tmp strings hold the date texts from the last successful check and refill the date
     * fields when the view is recreated.
     */
    private String dateFromTvTmp = "", dateToTvTmp = "", defaultCar, delimiter;
    private TextView profileLabel;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read first because initializeProfilesSpinner, called later in this method, joins labels
        // with it.
        delimiter = getResources().getString(R.string.delimiter);

        expensesAdapter = new ExpensesAdapter(this.getActivity());

		View view = inflater.inflate(R.layout.reports_price_reference, container, 
			false);

        // These listeners use the date dialogs created further down. That works because they only
        // run on a click, after this method has finished.
        initializeClearFromDateButton(view);
        initializeClearToDateButton(view);
        initializeClearAllButton(view);
		profilesAdapter = new ProfilesAdapter(this.getActivity());
		expensesTypesAdapter = new ExpensesTypesAdapter(this.getActivity());

        fromDateView = (TextView) view.findViewById(R.id.from_date);
        fromCalendarImageView = (ImageView) view.findViewById(R.id.from_calendar);
        fromDateDialogFragment = new DateFragmentDialog(R.id.from_date, this);

        profileLabel = (TextView)view.findViewById(R.id.reports_price_profile_label);
        expensesLabel = (TextView)view.findViewById(R.id.reports_price_expenses_label);

        // Both section labels use a bold font loaded from the app's assets on each view creation.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaLTStd-Bold.otf");
        profileLabel.setTypeface(tf);
        expensesLabel.setTypeface(tf);

        if(fromCalendarImageView != null) {
            fromCalendarImageView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
                    fromDateDialogFragment.show(getActivity().getSupportFragmentManager(), "DatePicker");
				}
			});
		}
        
		toDateView = (TextView) view.findViewById(R.id.to_date);
        // Restores the texts saved by the last successful check; they are empty on the first
        // creation.
        fromDateView.setText(dateFromTvTmp);
        toDateView.setText(dateToTvTmp);
		toCalendarImageView = (ImageView) view.findViewById(R.id.to_calendar);
        toDateDialogFragment = new DateFragmentDialog(R.id.to_date, this);

		toCalendarImageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
                toDateDialogFragment.show(getActivity().getSupportFragmentManager(), "DatePicker");
			}
		});
        
        profilesSpinner = (MultiSelectDialogSpinner) view.findViewById(R.id.reports_profiles_spinner);
        expenseTypesSpinner = (MultiSelectDialogSpinner) view.findViewById(R.id.reports_expense_types_spinner);
        // Both spinners are rebuilt from the database on each creation, so their lengths may
        // differ from the stored selection arrays checked next.
        initializeProfilesSpinner();
        initializeExpenseTypesSpinner();
        profilesSpinner.setSelected(true);
        expenseTypesSpinner.setSelected(true);
        // Stored selections are reapplied only after a successful check. Profiles and expense types
        // both need equal lengths, since both lists can change.
        if (isCarsSelected && profilesSpinner.getSelection().length == carProfilesSelectionArray.length) {
            profilesSpinner.setSelection(carProfilesSelectionArray);
        }
        if (isExpensesTypesSelected && expenseTypesSpinner.getSelection().length == expenseTypeSelectionArray.length) {
            expenseTypesSpinner.setSelection(expenseTypeSelectionArray);
        }

        
		checkButton = (Button) view.findViewById(R.id.check_price_reference_button);
		checkButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				DateFormat formatter;
                // Uses the same pattern resource as the text shown in the date fields. A text that
                // fails to parse leaves the bound as it was.
                formatter = new SimpleDateFormat(getResources().getString(R.string.date_format));
                carProfilesSelectionArray = profilesSpinner.getSelection();

                expenseTypeSelectionArray = expenseTypesSpinner.getSelection();

				// An empty field is not parsed, so the bound keeps its current value, which is
				// null unless an earlier check stopped before the reset further down.
				if(!fromDateView.getText().toString().equals("")) {
					try {
						dateFromInMs = formatter.parse(fromDateView.getText().toString()).getTime();
					} 
					catch (ParseException e) {
						e.printStackTrace();
					}
				}

				if(!toDateView.getText().toString().equals("")) {
					try {
						dateToInMs = formatter.parse(toDateView.getText().toString()).getTime();
					} 
					catch (ParseException e) {
						e.printStackTrace();
					}
				}

                //check if dates are inserted with proper ranges
                if(dateToInMs != null && dateFromInMs != null && dateFromInMs > dateToInMs) {
                    // Example: from 2000 ms and to 1000 ms gives from > to, so the toast shows and
                    // both bounds are reset before returning. Equal bounds pass.
                    Toast.makeText(PriceReference.this.getActivity(), R.string.range_date, 
                        Toast.LENGTH_SHORT).show();

                    dateToInMs = null;
                    dateFromInMs = null;

                    return;
                }

				// A missing bound is sent to the query as 0.
				long dateFromInMsTmp = dateFromInMs == null ? 0 : dateFromInMs;
                long dateToInMsTmp = dateToInMs == null ? 0 : dateToInMs;
                int[] selectedExpensesTypesIds = getSelectedExpensesTypesIds();
                // Each selected label is looked up in hmCars, so carIds holds profile ids in
                // selection order.
                List<String> carsSelectedStrings  = profilesSpinner.getSelectedItems();
                ArrayList<Integer> carIds = new ArrayList<Integer>();

                for (int i = 0; i < carsSelectedStrings.size(); i++) {
                    carIds.add(hmCars.get(carsSelectedStrings.get(i)));
                }

                // Profiles are validated before expense types, so with neither selected only the
                // profile message shows.
                if (carIds.size() <= 0){
                    Toast.makeText(getActivity(), getString(R.string.select_profile), Toast.LENGTH_LONG).show();
                    return;
                }

				if (selectedExpensesTypesIds.length <= 0){
                    Toast.makeText(getActivity(), getString(R.string.select_expenses_type), Toast.LENGTH_LONG).show();
                    return;
                }

                List<Expense> expenses;
                ArrayList<Integer> carIdsList = new ArrayList<Integer>();
                ArrayList<Integer> expenseTypeIdsList = new ArrayList<Integer>();

                for (Integer id : carIds) {
                    carIdsList.add(id);
                }

                for (int id : selectedExpensesTypesIds) {
                    expenseTypeIdsList.add(id);
                }

				// Both id lists go to the adapter query along with the two bounds.
				expenses = expensesAdapter.getPriceReference(dateFromInMsTmp, dateToInMsTmp, 
					expenseTypeIdsList, carIdsList);

				if(expenses.size() <= 0) {
                    new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.no_results)
                    .setMessage(R.string.records_notfound)
                    .setPositiveButton(R.string.Ok, null)
                    .show();
					return;
				}
                
                // Example: prices 1500 and 2500 give totalPaid 4000; the sum is kept as a long.
                long totalPaid = 0L;
                
                for (Expense e : expenses) {
                    totalPaid += e.getPrice();
                }

                Bundle bundle = new Bundle();
                bundle.putLong("dateFromInMs", dateFromInMsTmp);
                bundle.putLong("dateToInMs", dateToInMsTmp);
                bundle.putLong("totalPaid", totalPaid);
                bundle.putIntegerArrayList("carIds", carIdsList);
                bundle.putIntegerArrayList("expenseTypeIds", expenseTypeIdsList);
                // The cast requires getPriceReference to return an ArrayList, as the Bundle needs
                // one.
                bundle.putParcelableArrayList("recordsList", (ArrayList<Expense>) expenses);

                // Resets the bounds and saves the texts and flags, so returning to this fragment
                // restores the query just run.
                dateFromInMs = null;
                dateToInMs = null;
                dateFromTvTmp = fromDateView.getText().toString();
                dateToTvTmp = toDateView.getText().toString();
                isCarsSelected = true;
                isExpensesTypesSelected = true;
                Fragment newFragment = PriceReferenceResultFragment.newInstance(bundle);
                
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // Swaps the result fragment into the inquiry container and records the swap on the
                // back stack, so Back returns here.
                ft.replace(R.id.inquiry_fragment, newFragment);
                ft.addToBackStack(null);
                ft.commit();

                // Also registers the new fragment with BaseFragment's stack under the reports tab
                // title.
                pushFragmentToStack(getString(R.string.main_tab_reports), newFragment);
			}
		});

		// With no container the view is still built and wired but not returned.
		// onConfigurationChanged passes the current root as container, so it receives the view.
		return container == null ? null : view;
	}

    private void initializeClearFromDateButton(View view) {
        clearFromDateImageView = (ImageView) view.findViewById(R.id.clear_from_date_button);

        clearFromDateImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the dialog and drops the parsed bound, so the next check reparses the
                // field.
                fromDateDialogFragment.clear();
                dateFromInMs = null;
            }
        });
    }

    private void initializeClearToDateButton(View view) {
        clearToDateImageView = (ImageView) view.findViewById(R.id.clear_to_date_button);

        clearToDateImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toDateDialogFragment.clear();
                dateToInMs = null;
            }
        });
    }

    /**
     * Copies the selected type names into an array sized to the current selection count.
     */
    private String[] getSelectedExpensesTypes() {
        String[] typesSelectedStrings = new String[expenseTypesSpinner.getSelectedItems().size()];

        expenseTypesSpinner.getSelectedItems().toArray(typesSelectedStrings);

        return typesSelectedStrings;
    }

    /**
     * Turns each selected type name into its id through getTypeIdByName, keeping the spinner's
     * selection order. An empty selection gives an empty array, which the check rejects.
     */
    private int[] getSelectedExpensesTypesIds() {
        int[] typesSelectedIds = new int[expenseTypesSpinner.getSelectedItems().size()];

        int i = 0;
        for (String name : expenseTypesSpinner.getSelectedItems()) {
            typesSelectedIds[i] = expensesTypesAdapter.getTypeIdByName(name);
            i++;
        }    

        return typesSelectedIds;
    }

    @Override
    public void onDatePicked(int viewId, String date) {
        // viewId is the id given to each DateFragmentDialog at construction, so it picks the field
        // to fill; any other id is ignored.
        switch (viewId) {
            case R.id.from_date:
                fromDateView.setText(date);
                break;
            case R.id.to_date:
                toDateView.setText(date);
                break;
            default:
                break;
        }
    }

    public void initializeExpenseTypesSpinner() {
        List<String> expensetypes = new ArrayList<String>();

        for(ExpenseType expensetype : this.expensesTypesAdapter.getExpensesTypes()) {
            expensetypes.add(expensetype.getName());
        }
        
        // -1 is passed where the profiles spinner gets its default index.
        expenseTypesSpinner.init((ArrayList<String>) expensetypes, this.getActivity(), -1, getString(R.string.expenses_types));
    }

    public void initializeProfilesSpinner() {
        // Uses a local adapter, not the field of the same name.
        ProfilesAdapter profilesAdapter = new ProfilesAdapter(this.getActivity());
        ArrayList<Profile> allProfilesArr = profilesAdapter.getProfiles();
        hmCars = new HashMap<String, Integer>();
        List<String> profiles = new ArrayList<String>();
        // With no profile list the spinner is left uninitialized and hmCars stays empty.
        if (allProfilesArr != null) {
            for(Profile profile : allProfilesArr) {
                // Example: brand X, model Y, plate Z and delimiter "-" give "X-Y-Z", used both as
                // the spinner text and as the hmCars key.
                profiles.add(profile.getBrand() + delimiter + profile.getModel() + delimiter
                    + profile.getLicensePlate());
                hmCars.put(profile.getBrand() + delimiter + profile.getModel() + delimiter
                    + profile.getLicensePlate(), profile.getId());
                if (profile.getIsDefault() == 1) {
                    // Set after the add, so it is 1-based: a default third profile gives 3. With
                    // no default in the list, the index and defaultCar keep their earlier values.
                    defaultCarIndex = profiles.size();
                    defaultCar = profile.getBrand() + delimiter + profile.getModel() + delimiter
                    + profile.getLicensePlate();
                }
            }
            // If the default remembered from an earlier call no longer matches any label, the
            // index drops back to 1.
            if (defaultCar != null && !hmCars.containsKey(defaultCar)) {
                defaultCarIndex = 1;
            }

            profilesSpinner.init((ArrayList<String>) profiles, this.getActivity(), defaultCarIndex, getString(R.string.profiles));

            // Recorded for onUpdate, which compares it with the profile count to tell additions
            // from deletions.
            spinnerItems = profilesSpinner.getItemsCount() - 1;

        }
    }

    private void initializeClearAllButton(View view) {
        clearAllButton = (Button) view.findViewById(R.id.clear_all_button);

        clearAllButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the two clear handlers through performClick, then empties both spinners.
                clearFromDateImageView.performClick();
                clearToDateImageView.performClick();
                expenseTypesSpinner.clearSelection();
                profilesSpinner.clearSelection();
            }
        });
    }

    @Override
    public void updateExpensesTypes(String name){
        // Looks up the newly added type by name through a fresh adapter and appends its toString
        // text to the spinner without rebuilding it.
        ExpensesTypesAdapter adapter = new ExpensesTypesAdapter(getActivity());
        ExpenseType expenseType = adapter.getExpenseTypeByName(name);
        expenseTypesSpinner.addItem(expenseType.toString());
    }

    /**
     * Maps the current selection to ids through hmCars as built before the reload. It then returns
     * the labels of profiles in the new list with those ids, so deleted profiles drop out and
     * changed labels come back in their new form. It must run before initializeProfilesSpinner
     * replaces hmCars.
     */
    private List<String> getSelectedProfiles(ArrayList<Profile> allProfilesArr) {
        List<Integer> selectedIds = new ArrayList<Integer>();
        List<String> selectedNames = new ArrayList<String>();

        int i;
        List<String> selectedItems = profilesSpinner.getSelectedItems();

        for (i = 0; i < selectedItems.size(); i++) {
            selectedIds.add(hmCars.get(selectedItems.get(i)));
        }

        for(i = 0; i < allProfilesArr.size(); i++) {
            Profile p = allProfilesArr.get(i);
            if (selectedIds.contains(p.getId())) {
                selectedNames.add(p.getBrand() + delimiter + p.getModel()
                    + delimiter + p.getLicensePlate());
            }
        }

        return selectedNames;
    }

    @Override
    public void onUpdate() {
        ProfilesAdapter profileAdapter = new ProfilesAdapter(getActivity());
        ArrayList<Profile> allProfilesArr = profileAdapter.getProfiles();
        // Item count of the spinner as built before this update, compared with the fresh profile
        // count.
        spinnerItems = profilesSpinner.getItemsCount() - 1;

        int selectedItemsLength = profilesSpinner.getSelectedItems().size();
        // When the counts are equal, the selection is reapplied by position after the rebuild.
        if (spinnerItems == allProfilesArr.size()) {
            
            List<String> selectedItemsList = profilesSpinner.getSelectedItems();

            // With only the default selected, the rebuild alone applies whichever profile is now
            // default.
            if (selectedItemsLength == 1 && selectedItemsList.get(0).equals(defaultCar)) {
                initializeProfilesSpinner();
                return;
            }

            this.carProfilesSelectionArray = profilesSpinner.getSelection();

            // An all-false selection is not reapplied, leaving the rebuilt spinner's default.
            if (Utils.areAllFalse(this.carProfilesSelectionArray)) {
                initializeProfilesSpinner();
            } else {
                initializeProfilesSpinner();
                profilesSpinner.setSelection(this.carProfilesSelectionArray);
            }
            
        } else {
            if (spinnerItems > allProfilesArr.size()) {  //if smth was deleted
                // If none of the selected profiles survive, position 1 becomes the default;
                // otherwise the survivors are reselected by label.
                List<String> selectedNames = getSelectedProfiles(allProfilesArr);
                if (selectedNames.isEmpty()) {  //all selected were deleted
                    defaultCarIndex = 1;
                    initializeProfilesSpinner();
                } else { //update selection
                    initializeProfilesSpinner();
                    profilesSpinner.clearSelection();
                    profilesSpinner.setSelection(selectedNames);
                }
            } else {  //if something was added
                List<String> selectedNames = getSelectedProfiles(allProfilesArr);
                // The old selection and default are captured before the rebuild. The selection is
                // reapplied only if the default's label is unchanged; otherwise the rebuilt
                // default selection stays.
                String oldDefault = defaultCar;
                initializeProfilesSpinner();

                if (oldDefault == null ? defaultCar == null : oldDefault.equals(defaultCar)) {
                    profilesSpinner.clearSelection();
                    profilesSpinner.setSelection(selectedNames);
                }
            }
        }
    }

     @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        // Snapshot of both selections, both date texts and the focused view's id, with -1 meaning
        // no focus.
        Bundle savedState = new Bundle();

        savedState.putBooleanArray("profileSpinner", profilesSpinner.getSelection());
        savedState.putBooleanArray("expensesSpinner", expenseTypesSpinner.getSelection());
        savedState.putString("dateFrom", fromDateView.getText().toString());
        savedState.putString("dateTo", toDateView.getText().toString());
        if (getActivity().getCurrentFocus() != null){
            savedState.putInt("focus", getActivity().getCurrentFocus().getId());
        } else {
            savedState.putInt("focus", -1);
        }                    

        // The root is emptied and refilled by calling onCreateView with that root as container,
        // which reassigns every view field to the new widgets.
        ViewGroup newView = (ViewGroup)getView();
        newView.removeAllViews();
        newView.addView(onCreateView(getLayoutInflater(null), (ViewGroup)getView(), null));

        // Needed after the rebuild, because onCreateView refills the dates from the last
        // successful check and reinitializes the spinners.
        profilesSpinner.setSelection(savedState.getBooleanArray("profileSpinner"));
        expenseTypesSpinner.setSelection(savedState.getBooleanArray("expensesSpinner"));
        fromDateView.setText(savedState.getString("dateFrom"));
        toDateView.setText(savedState.getString("dateTo"));
        if (savedState.getInt("focus") != -1){
            getActivity().findViewById(savedState.getInt("focus")).requestFocus();
        }
    }

    @Override
    public Context getContext() {
        return this.getActivity();
    }

}
