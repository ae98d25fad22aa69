/*
 * Builds a report query screen for average fuel consumption. The user picks one or more car
 * profiles in a multi-select spinner and an optional date range. The check button then converts
 * the dates to milliseconds and asks ExpensesAdapter for matching records. If any exist, it
 * replaces the inquiry container with a results fragment or a bar graph fragment, depending on a
 * checkbox. Profile labels map to ids through hmCars, which fillCarProfileMultiSpinner rebuilds,
 * and several fields outlive the view so a rebuilt view can show the last successful query.
 * onUpdate refills the spinner after profiles change, and onConfigurationChanged re-inflates the
 * view in place while carrying the visible state across.
 */
package com.prirovo.android.cartask.fragments.reportstab;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prirovo.android.cartask.R;
import com.prirovo.android.cartask.database.adapters.ExpensesAdapter;
import com.prirovo.android.cartask.database.adapters.ProfilesAdapter;
import com.prirovo.android.cartask.fragments.models.DateFragmentDialog;
import com.prirovo.android.cartask.interfaces.BaseFragment;
import com.prirovo.android.cartask.models.AverageFuelConsumption;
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

public class AverageFuelConsumptionReference extends BaseFragment implements
		DateFragment{
	private MultiSelectDialogSpinner carProfileSpinner;
	private TextView dateFrom;
	private ImageView fromCalendar;
	private ImageView toCalendar;
	private TextView dateTo;
	private DialogFragment fromDateDialogFragment,toDateDialogFragment;
	private ArrayList<String> carsList;
	/**
	 * Key is the spinner label "Brand + delimiter + Model + delimiter + LicensePlate" and value is
	 * the profile id; profiles with identical labels share one key, so only the last one's id is
	 * kept.
	 */
	private HashMap<String, Integer> hmCars;
	private List<String> carProfilesSelectedItems;
	/**
	 * One flag per spinner entry, saved after a successful query or read back in onUpdate and
	 * applied by position, so it only lines up while the entry order is unchanged.
	 */
	private boolean[] carProfilesSelectionArray;
	private boolean isCarsSelected = false;
	/**
	 * Null means no date is set; the check button sends a null bound to the adapter as 0.
	 */
	private Long dateFromInMs = null;
	private Long dateToInMs = null;
	/**
	 * Spinner item count minus one, which onUpdate compares with the number of stored profiles to
	 * tell whether profiles were added or deleted.
	 */
	private int spinnerItems;
	/**
	 * Position handed to the spinner's init as the preselected entry; it stays 1 when no profile
	 * is marked default.
	 */
	private int defaultCarIndex = 1;
	private String defaultCar;
	private CheckBox graphBarCheckBox;
	private String delimiter;
	/**
	 * Date texts of the last successful query, written back into the fields whenever the view is
	 * inflated again; empty before the first query.
	 */
	private String dateFromTvTmp = "";
	private String dateToTvTmp = "";

	public AverageFuelConsumptionReference() {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
	 * android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// Must be read before fillCarProfileMultiSpinner, which joins profile fields with it to
		// build every label and hmCars key.
		delimiter = getResources().getString(R.string.delimiter);
		View rootView = inflater.inflate(R.layout.inquiry2, container, false);
		TextView profilesLabel = (TextView) rootView
				.findViewById(R.id.i2_profiles_label);
		Typeface tf = Typeface
				.createFromAsset(getActivity().getAssets(),
						"fonts/HelveticaLTStd-Bold.otf");
		// Setting the font in the label
		profilesLabel.setTypeface(tf);
		// Getting the spinner from the layout
		carProfileSpinner = (MultiSelectDialogSpinner) rootView
				.findViewById(R.id.i2_profile_spinner);
		carProfileSpinner.setSelected(true);
		// Getting the fields from the layout
		dateFrom = (TextView) rootView.findViewById(R.id.i2_from_date);
		dateTo = (TextView) rootView.findViewById(R.id.i2_to_date);
		// Setting default values for dateFrom and dateTo
		dateFrom.setText(dateFromTvTmp);
		dateTo.setText(dateToTvTmp);
		fromCalendar = (ImageView) rootView.findViewById(R.id.i2_from_calendar);
		toCalendar = (ImageView) rootView.findViewById(R.id.i2_to_calendar);
		// Each dialog is given the id of the text view it fills, and onDatePicked uses that id to
		// choose the field.
		fromDateDialogFragment = new DateFragmentDialog(R.id.i2_from_date, this);
		toDateDialogFragment = new DateFragmentDialog(R.id.i2_to_date, this);
		// Getting the buttons from the layout
		final Button checkBtn = (Button) rootView
				.findViewById(R.id.i2_check_inquiry);
		final Button cleanBtn = (Button) rootView
				.findViewById(R.id.i2_clear_inquiry);
		ImageView clearDateFrom = (ImageView) rootView.findViewById(R.id.i2_clear_from_date);
		ImageView clearDateTo = (ImageView) rootView.findViewById(R.id.i2_clear_to_date);
		//Filling spinner
		fillCarProfileMultiSpinner();
		// This restores the cars chosen in the last successful query when the view is rebuilt. It
		// only happens when the saved array is as long as the new spinner selection.
		if (isCarsSelected && (carProfileSpinner.getSelection().length == carProfilesSelectionArray.length)) {
			carProfileSpinner.setSelection(carProfilesSelectionArray);
		}
		//Date clear buttons
		clearDateFrom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearFromDate();
			}
		});
		clearDateTo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearToDate();
			}
		});
		/**
		 * Setting action to button of dateFrom. Shows a dialog to pick a date.
		 */
		fromCalendar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				fromDateDialogFragment.show(getActivity()
						.getSupportFragmentManager(),
						"DatePickerFromAverageFuelConsumption");
			}
		});
		/**
		 * Setting action to button of dateTo. Shows a dialog to pick a date.
		 */
		toCalendar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toDateDialogFragment.show(getActivity()
						.getSupportFragmentManager(),
						"DatePickerToAverageFuelConsumption");
			}
		});
		/**
		 * Cleaning field's inquiry.
		 */
		cleanBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dateFrom.setText("");
				dateTo.setText("");
				// The millisecond values are reset too, so a later check cannot reuse a date the
				// user no longer sees.
				dateFromInMs = null; dateToInMs = null;
				carProfileSpinner.clearSelection();
			}
		});
		graphBarCheckBox = (CheckBox) rootView.findViewById(R.id.graph_bar_afc);
		graphBarCheckBox.setText(null);
		/**
		 * Getting values selected and creating a 'AverageFuelConsumptionShowResults' fragment
		 * to send parameters, instantiate, pass arguments and finally trigger
		 * it.
		 */
		checkBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Getting the dates selected
				DateFormat formatter = new SimpleDateFormat(getResources()
						.getString(R.string.date_format));
				// With an empty field the stored value is left as it is; a parse failure is only
				// logged and also leaves the previous value in place.
				if (!dateFrom.getText().toString().equals("")) {
					try {
						dateFromInMs = formatter.parse(
								dateFrom.getText().toString()).getTime();
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				if (!dateTo.getText().toString().equals("")) {
					try {
						dateToInMs = formatter.parse(
								dateTo.getText().toString()).getTime();
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				// Checks the dates inserted
				if (dateToInMs != null && dateFromInMs != null
						&& dateFromInMs > dateToInMs) {
					// Example: from 10 March and to 1 March gives a larger from value, so a toast
					// is shown, both bounds are reset and no query runs; equal dates pass.
					Toast.makeText(getActivity(), R.string.range_date,
							Toast.LENGTH_SHORT).show();
					dateFromInMs = null;
					dateToInMs = null;
				} else {
					// Getting the profiles selected
					ArrayList<Integer> carIds = new ArrayList<Integer>();
					List<String> carsSelectedStrings = carProfileSpinner
							.getSelectedItems();
					for (int i = 0; i < carsSelectedStrings.size(); i++) {
						// Each selected label is turned back into its profile id through the map
						// built when the spinner was filled.
						carIds.add(hmCars.get(carsSelectedStrings.get(i)));
					}
					if (carIds.isEmpty()) {
						Toast.makeText(getActivity(), getString(R.string.select_profile), Toast.LENGTH_LONG)
								.show();
					} else {
						// Saved so a rebuilt view can restore this selection through the length
						// check in onCreateView.
						carProfilesSelectionArray = carProfileSpinner.getSelection();
						ExpensesAdapter expensesAdapter = new ExpensesAdapter(getActivity());
						// Getting the average fuel consumption records
						long dateFromInMsTmp = (dateFromInMs == null) ? 0
								: dateFromInMs;
						long dateToInMsTmp = (dateToInMs == null) ? 0
								: dateToInMs;
						ArrayList<AverageFuelConsumption> averageFuelConsumptionArr = expensesAdapter
								.getMultipleAverageFuelConsumption(
										getActivity(), carIds, dateFromInMsTmp,
										dateToInMsTmp);

						// Verifies if there are records
						if (averageFuelConsumptionArr.size() > 0) {
							// Gets carIds of AFC records
							ArrayList<Integer> carIdsWithAfc = new ArrayList<Integer>();
							for (int i = 0; i < averageFuelConsumptionArr.size(); i++) {
								carIdsWithAfc.add(averageFuelConsumptionArr.get(i).getCarId());
							}
							/**
							 * The arguments ready to be sent to
							 * 'AverageFuelConsumptionShowResults' fragment.
							 */
							Bundle bundle = new Bundle();
							bundle.putLong("dateFromInMs", dateFromInMsTmp);
							bundle.putLong("dateToInMs", dateToInMsTmp);
							bundle.putIntegerArrayList("carIds", carIdsWithAfc);
							bundle.putParcelableArrayList("recordsList",
									averageFuelConsumptionArr);

							// Instantiating the 'AverageFuelConsumptionShowResults'
							// fragment and passing the parameters in 'bundle'
							Fragment newFragment = AverageFuelConsumptionShowResults
									.newInstance(bundle);
							// Bounds are cleared so the next press parses the fields again, while
							// the texts and selection are kept for restoring the view.
							dateFromInMs = null;
							dateToInMs = null;
							dateFromTvTmp = dateFrom.getText().toString();
							dateToTvTmp = dateTo.getText().toString();
							isCarsSelected = true;
							carProfilesSelectedItems = carProfileSpinner.getSelectedItems();
							//Determining if user wants to use a Bar Graph
							if (!graphBarCheckBox.isChecked()) {
								FragmentManager fm = getFragmentManager();
								FragmentTransaction ft = fm.beginTransaction();
								ft.replace(R.id.inquiry_fragment, newFragment);
								// The transaction goes on the back stack and the fragment is also
								// pushed under the reports tab title before commit.
								ft.addToBackStack(null);
								/**
								 * Adding the new fragment to stack
								 */
								pushFragmentToStack(
										getString(R.string.main_tab_reports),
										newFragment);
								ft.commit();
							} else {
								AverageFuelConsumptionBarGraph newBarGraph = AverageFuelConsumptionBarGraph.newInstance(bundle);
								FragmentManager fm = getFragmentManager();
								FragmentTransaction ft = fm.beginTransaction();
								ft.replace(R.id.inquiry_fragment, newBarGraph);
								ft.addToBackStack(null);
								pushFragmentToStack(
										getString(R.string.main_tab_reports),
										newBarGraph);
								ft.commit();
							}
						} else {
							new AlertDialog.Builder(
									getActivity())
									.setTitle(R.string.no_results)
									.setMessage(R.string.records_notfound)
									.setPositiveButton(R.string.Ok, null)
									.show();
						}
					}
				}
			}
		});
		// Returns null when there is no container, even though listeners were already set on the
		// inflated views.
		return container != null ? rootView : null;
	}
	/**
	 * Method that clears the dateFrom field
	 */
	private void clearFromDate() {
		dateFrom.setText("");
		dateFromInMs = null;
	}
	/**
	 * Method that clears the dateTo field
	 */
	private void clearToDate() {
		dateTo.setText("");
		dateToInMs = null;
	}
	
	/**
	 * Method to fill the carset multi spinner
	 */
	public void fillCarProfileMultiSpinner() {
		ProfilesAdapter profileAdapter = new ProfilesAdapter(getActivity());
		ArrayList<Profile> allProfilesArr = profileAdapter.getProfiles();
		carsList = new ArrayList<String>();
		hmCars = new HashMap<String, Integer>();
		
		if (allProfilesArr != null) {
			for (Profile p : allProfilesArr) {
				//Building and storing the car name in the spinner: Brand, Model and LicensePlate joined by the delimiter
				carsList.add(p.getBrand() + delimiter + p.getModel()
						+ delimiter + p.getLicensePlate());
				hmCars.put(p.getBrand() + delimiter + p.getModel()
				+ delimiter + p.getLicensePlate(), p.getId());
				if (p.getIsDefault() == 1) {
					// Size is read right after the put, so it is the 1-based position of the
					// default; example: a default third profile gives 3, unless an earlier
					// duplicate label made the map smaller.
					defaultCarIndex = hmCars.size();
					defaultCar = p.getBrand() + delimiter + p.getModel()
					+ delimiter + p.getLicensePlate();					
				}
			}
			// defaultCar is not reset between fills, so a label left from an earlier fill that is
			// no longer a key sends the index back to 1.
			if (defaultCar != null && !hmCars.containsKey(defaultCar)){
				defaultCarIndex = 1;
			}
			// Runs only when the adapter returned a list; otherwise the spinner and spinnerItems
			// keep their previous contents.
			carProfileSpinner.init(carsList, getActivity(),
					defaultCarIndex, getString(R.string.main_tab_profiles));
			spinnerItems = carProfileSpinner.getItemsCount() - 1;
		}
	}

	/**
	 * Implementation of the interface's method. Listener to set date to
	 * TextFields dateFrom and dateTo.
	 */
	@Override
	public void onDatePicked(int id, String dateStr) {
		// Ids that match neither date field are ignored.
		switch (id) {
		case R.id.i2_from_date:
			dateFrom.setText(dateStr);
			break;
		case R.id.i2_to_date:
			dateTo.setText(dateStr);
			break;
		}
	}

	@Override
	public Context getContext() {
		// Returns the hosting activity, which may be null when the fragment is detached.
		return getActivity();
	}

	/**
	 * Maps the selected labels to ids, then rebuilds labels from the given profiles, so only cars
	 * that still exist come back, in profile order and with their current labels.
	 */
	private List<String> getSelectedProfiles(ArrayList<Profile> allProfilesArr){
		List<Integer> selectedIds = new ArrayList<Integer>();
		List<String> selectedNames = new ArrayList<String>();
		List<String> selectedItems = carProfileSpinner.getSelectedItems();
		for (int i = 0; i < selectedItems.size(); i++) {
			selectedIds.add(hmCars.get(selectedItems.get(i)));
		}
		for (int i = 0; i < allProfilesArr.size(); i++) {
			Profile p = allProfilesArr.get(i);
			if (selectedIds.contains(p.getId())){
				selectedNames.add(p.getBrand() + delimiter
						+ p.getModel() + delimiter + p.getLicensePlate());
			}
		}
		return selectedNames;
	}

    @Override
	public void onUpdate() {
		ProfilesAdapter profileAdapter = new ProfilesAdapter(getActivity());
		ArrayList<Profile> allProfilesArr = profileAdapter.getProfiles();
		List<String> selectedNames;
		// Read before refilling, so this is the count from the previous fill.
		spinnerItems = carProfileSpinner.getItemsCount() - 1;
		int selectedItemsLength = carProfileSpinner.getSelectedItems().size();
		
		// Same count as stored profiles: no additions or deletions, though the default or labels
		// may have changed.
		if (spinnerItems == allProfilesArr.size()) {//No profiles added, only default one changed or nothing changed
			List<String> selectedItemsList = carProfileSpinner.getSelectedItems();
			// When only the old default was selected, a plain refill lets the new default be
			// preselected.
			if (selectedItemsLength == 1 && selectedItemsList.get(0).equals(defaultCar)) {//current default car selected
				fillCarProfileMultiSpinner();
			} else {
				carProfilesSelectionArray = carProfileSpinner.getSelection();
				if (Utils.areAllFalse(carProfilesSelectionArray)) {
					fillCarProfileMultiSpinner();
				} else {
					// The positional flags are reapplied after the refill, which assumes the
					// profile order did not change.
					fillCarProfileMultiSpinner();
					carProfileSpinner.setSelection(carProfilesSelectionArray);
				}
			}
		} else if (spinnerItems > allProfilesArr.size()){//One or more profiles deleted
			selectedNames = getSelectedProfiles(allProfilesArr);
			if (selectedNames.isEmpty()) {
				defaultCarIndex = 1;
				fillCarProfileMultiSpinner();
			} else {
				fillCarProfileMultiSpinner();
				carProfileSpinner.clearSelection();
				carProfileSpinner.setSelection(selectedNames);
			}
		}else{//One or more profiles added
			selectedNames = getSelectedProfiles(allProfilesArr);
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
		// The bundle is only a local holder for the on-screen state while the views are replaced.
		Bundle b = new Bundle();
		b.putBooleanArray("profileSpinner", carProfileSpinner.getSelection());
		b.putString("dateFrom", dateFrom.getText().toString());
		b.putString("dateTo", dateTo.getText().toString());
		b.putBoolean("checkbox", graphBarCheckBox.isChecked());
		if (getActivity().getCurrentFocus() != null){
			b.putInt("focus", (getActivity().getCurrentFocus().getId()));
		}
		else{
			// -1 marks that no view had focus, so nothing is refocused afterwards.
			b.putInt("focus", (-1));
		}
		//Refresh Screen
		ViewGroup content = (ViewGroup) this.getView();
		content.removeAllViews();
		// The fragment's own view is passed as the container so onCreateView returns a non-null
		// view; it also reassigns every view field, refills the spinner and sets new listeners.
		content.addView(onCreateView (getLayoutInflater(null), (ViewGroup)this.getView(), null));
		//Set states
		carProfileSpinner.setSelection(b.getBooleanArray("profileSpinner"));			
		dateFrom.setText(b.getString("dateFrom"));
		dateTo.setText(b.getString("dateTo"));
		graphBarCheckBox.setChecked(b.getBoolean("checkbox"));		
		if (b.getInt("focus") != (-1)){
			// Looks the id up in the whole activity, so this relies on the re-inflated view having
			// a view with that id.
			getActivity().findViewById(b.getInt("focus")).requestFocus();
		}
	}
}
