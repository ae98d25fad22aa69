/*
 * Edit screen for one car profile passed in the fragment arguments: it fills the form from that
 * profile, lets the user star it as default, saves edits after validation and a plate-uniqueness
 * check, or deletes it along with its expense records. onAttach must run first, because it casts
 * the host to ActionBarActivity and TabManipulatable. onCreateView builds the widgets, starts the
 * transaction that submit later commits and calls loadData. Saving and deleting both replace
 * car_fragment and call popFragmentFromStack for the profiles tab. onConfigurationChanged rebuilds
 * the view in place and puts the typed values back.
 */
package com.prirovo.android.cartask.fragments.carprofiletab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.prirovo.android.cartask.R;
import com.prirovo.android.cartask.database.adapters.ExpensesAdapter;
import com.prirovo.android.cartask.database.adapters.FuelTypesAdapter;
import com.prirovo.android.cartask.database.adapters.ProfilesAdapter;
import com.prirovo.android.cartask.interfaces.ActionPerformed;
import com.prirovo.android.cartask.interfaces.BaseFragment;
import com.prirovo.android.cartask.interfaces.TabManipulatable;
import com.prirovo.android.cartask.models.Profile;
import com.prirovo.android.cartask.utils.SingleSelectDialogSpinner;
import com.prirovo.android.cartask.utils.Utils;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChangeCar extends BaseFragment{
	
	private Profile profile;	
	
	private final String TAG = "DatePicker";
	private EditText brand;
	private EditText model;
	private EditText licencePlate;

	private SingleSelectDialogSpinner fueltypeSpinner;
	/**
	 * Reset at the start of every submit, then set when another profile already uses the typed
	 * plate.
	 */
	private boolean licenceplateMatch = false;	

	private ProfilesAdapter profilesAdapter;

	private LinearLayout layout;

	/**
	 * Starts from the stored default flag and is only ever switched to true, by the star button.
	 */
	private boolean isDeafult = false;
	private ImageButton favouriteButton;
	private ImageButton removeButton;

	private boolean tabletSize = false;

	private ArrayList<String> fueltypesArr;

	private FragmentManager fm;
	/**
	 * Begun in onCreateView and committed only by submit; a FragmentTransaction can be committed
	 * once, so rebuilding the view also starts a new one.
	 */
	private FragmentTransaction ft;

	private String delimiter;	

	TabManipulatable tabManipulatable;

	private ActionBarActivity activity;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both casts throw ClassCastException if the host activity lacks either type.
		this.activity = (ActionBarActivity) activity;
		
		tabManipulatable = (TabManipulatable) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {	
		
		tabletSize = getResources().getBoolean(R.bool.isTablet);
		
		View view = inflater.inflate(R.layout.carprofile_change, container, false);
		
		delimiter = getString(R.string.delimiter);
		
		fm = getFragmentManager();
		ft = fm.beginTransaction();
		
		profilesAdapter = new ProfilesAdapter(getActivity());
		
		brand = (EditText)view.findViewById(R.id.brandChange);		
		model = (EditText)view.findViewById(R.id.model);		
		licencePlate = (EditText)view.findViewById(R.id.licenceplate);

		
		fueltypeSpinner = (SingleSelectDialogSpinner) view.findViewById(R.id.fueltype);
		fueltypeSpinner.setSelected(true);
		
		favouriteButton = (ImageButton) view.findViewById(R.id.favouriteProfile);
		removeButton = (ImageButton) view.findViewById(R.id.deleteProfile);
		
		favouriteButton.setOnClickListener(favouriteListener);
		removeButton.setOnClickListener(removeListener);

		Button btn_update = (Button) view.findViewById(R.id.change);	
		btn_update.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (validateForm())
					submit();
			}
		});

		FuelTypesAdapter fuelTypesAdapter = new FuelTypesAdapter(getActivity());
		fueltypesArr = (ArrayList<String>) fuelTypesAdapter.getFuelTypes();
		
		// Starts the spinner on index 0; loadData then moves it to the profile's stored fuel type.
		fueltypeSpinner.init(fueltypesArr, getActivity(), 0);	

		layout = (LinearLayout)view.findViewById(R.id.layout);
		layout.setVisibility(View.INVISIBLE);
		
		// Requires the "selectedProfile" argument set by AllCars; without it the profile is null
		// and the next line throws.
		profile = getArguments().getParcelable("selectedProfile");	
		
		if(profile.getIsDefault() == 1){
			isDeafult = true;
		}
		
		loadData(profile.getId());		
		
		// Returns null when there is no container; onConfigurationChanged passes the root view, so
		// a rebuilt view is returned.
		return container == null ? null : view; 
	}	
	
	View.OnClickListener favouriteListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A single press marks the profile default and flips the star; further presses, or
			// presses on a profile that is already default, change nothing.
			if(!isDeafult){
				isDeafult = true;
				favouriteButton.setImageResource(getOpositeImage());
			}	
		}
	}; 
	
	View.OnClickListener removeListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			String message;
			
			ExpensesAdapter expensesAdapter = new ExpensesAdapter(getActivity());
			
			// Picks the confirmation text by whether any expenses reference this car; deletion
			// itself happens only after "yes".
			if(expensesAdapter.isExpensesByCarId(profile.getId())){
				message = getString(R.string.profile_delete_1);
			}else{
				message = getString(R.string.profile_delete_2);
			}
			
			new AlertDialog.Builder(getActivity())
			.setTitle(message)
			.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					removeProfile();
				}
			}).show();
		}
	};
	
	/**
	 * Deletes the profile, reloads the list to choose the next screen, deletes the car's expenses,
	 * commits, then pops the tab stack. When no profile remains, NewCar is shown and the host is
	 * told through onDeleteLastProfile.
	 */
	private void removeProfile(){
		
		profilesAdapter.deleteProfileById(profile.getId());
		   
		ArrayList<Profile> profiles = profilesAdapter.getProfiles();
		
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment nextFragment = null;
		
		if(profiles!=null && !profiles.isEmpty()){
			nextFragment = new AllCars();
			ft.replace(R.id.car_fragment, nextFragment);
		}else{
			nextFragment = new NewCar();
			ft.replace(R.id.car_fragment, nextFragment);
			tabManipulatable.onDeleteLastProfile();
		}	 
		
        removeProfileExpenseRecords(profile.getId());
		
        ft.addToBackStack(null);
		ft.commit();
		
		popFragmentFromStack(getString(R.string.main_tab_profiles));
		
		List<String> itemNames =  Utils.getProfileNamesSpinner(profiles);
		// Built from the profile as passed in the arguments: brand, model and plate joined by the
		// delimiter string resource.
		String itemName = profile.getBrand() + delimiter + profile.getModel() + delimiter + profile.getLicensePlate();
		
		updateAllProfileSpinners(profile.getId(), "profiles", itemName, itemNames, ActionPerformed.REMOVE);
		
	}
	
	private void updateAllProfileSpinners(Integer itemId, String spinnerName, String itemName, List<String> itemNames, ActionPerformed status) {
		
	}

	@SuppressLint("SimpleDateFormat")
	private void loadData(int id){
		
		layout.setVisibility(View.VISIBLE);
				
		if(profile!=null){
			
			brand.setText(profile.getBrand());
			model.setText(profile.getModel());
			licencePlate.setText(profile.getLicensePlate());
			
			FuelTypesAdapter fuelAdapter = new FuelTypesAdapter(getActivity());			
			String fuelType = fuelAdapter.getFuelTypeNameById(profile.getFuelTypeId());
			
			// Has no break, so when names repeat the last match wins; with no match the selection
			// stays at index 0.
			for(int i = 0; i < fueltypesArr.size(); i++){
				if(fueltypesArr.get(i).equals(fuelType)){
					fueltypeSpinner.setSelection(i);
				}
			}
			
			favouriteButton.setImageResource(getCurrentImage());		
			
			Format formatter = new SimpleDateFormat("MM/dd/yyyy");
			formatter.format(new Date(profile.getCreated_date()));	
		}		
	}
	
	private int getCurrentImage(){
		// Selected star for a stored default profile, plain star otherwise; getOpositeImage
		// returns the reverse pair.
		return profile.getIsDefault() == 1 ? R.drawable.star_ico_edit_selected : R.drawable.star_ico_edit;
	}
	
	private int getOpositeImage(){
		return profile.getIsDefault() == 1 ? R.drawable.star_ico_edit : R.drawable.star_ico_edit_selected;
	}
	
	/**
	 * Checks brand, then model, then plate; trimming makes whitespace-only input count as empty.
	 * The first failure alerts, focuses that field and returns false.
	 */
	private boolean validateForm() {
		if (this.brand.getText().toString().trim().equals("")) {
			alert(R.string.enter_brand);
			brand.requestFocus();
			return false;
		}

		if (this.model.getText().toString().trim().equals("")) {
			alert(R.string.enter_model);
			model.requestFocus();
			return false;
		}
		
		if (this.licencePlate.getText().toString().trim().equals("")) {
			alert(R.string.enter_licence_plate);
			licencePlate.requestFocus();
			return false;
		}
		
		return true;
	}

	private void alert(int message) {
		new AlertDialog.Builder(getActivity())
		.setTitle(R.string.error)
		.setMessage(message)
		.setPositiveButton(R.string.Ok, null)
		.show();
	}
	
	@SuppressLint("SimpleDateFormat")
	private void submit(){
		licenceplateMatch = false;
		
		String brandStr = brand.getText().toString().trim();
		String modelStr = model.getText().toString().trim();
		String licencePlateStr = licencePlate.getText().toString().trim();
		
		ProfilesAdapter profilesAdapter = new ProfilesAdapter(getActivity());
		ArrayList<Profile> allProfilesArr = profilesAdapter.getProfiles();
		
		// Plates are compared ignoring case and skipping this profile's own id: "ab123" clashes
		// with another car's "AB123", while keeping this car's own plate passes.
		if(allProfilesArr != null && allProfilesArr.size() > 0){
			for(int i = 0; i < allProfilesArr.size(); i++){	
				if(allProfilesArr.get(i).getId() != profile.getId()){
					String tempLicencePlate = allProfilesArr.get(i).getLicensePlate();
					if(tempLicencePlate.equalsIgnoreCase(licencePlateStr)){
						licenceplateMatch = true;
						break;
					}
				}
			}
		}
		
		if(licenceplateMatch){
			new AlertDialog.Builder(getActivity())
			.setTitle(R.string.error)
			.setMessage(R.string.car_licence_exist)
			.setPositiveButton(R.string.Ok, null)
			.show();
			
			licencePlate.requestFocus();
			return;
		}else{
			try {
				
				// The spinner's selected item is sent as a fuel type name, not an id.
				String fuelType = fueltypeSpinner.getSelectedItem().toString();
				// The stored default flag is written unchanged, and a newly starred profile is
				// made default by the call below. On an exception an error is shown and the form
				// stays.
				profilesAdapter.updateProfile(getActivity(), profile.getIsDefault(), brandStr, modelStr, licencePlateStr, fuelType, 0L, profile.getId());
				if(isDeafult){
					profilesAdapter.setDefaultProfile(profile.getId());
				}
			} catch (Exception e) {
				e.printStackTrace();
				alert(R.string.error);
				return;
			}
			
			Toast.makeText(getActivity(), R.string.record_added, Toast.LENGTH_SHORT).show();
					
			// Uses the transaction begun in onCreateView; it runs only after the update succeeds.
			ft.replace(R.id.car_fragment, new AllCars());
			ft.addToBackStack(null);
			ft.commit();
			popFragmentFromStack(getString(R.string.main_tab_profiles));
			
			List<Profile> profiles = profilesAdapter.getProfiles();
			List<String> itemNames =  Utils.getProfileNamesSpinner(profiles);
			// Uses the profile fields from the arguments, not the values just saved.
			String itemName = profile.getBrand() + delimiter + profile.getModel() + delimiter + profile.getLicensePlate();
			
			updateAllProfileSpinners(profile.getId(), "profiles", itemName, itemNames, ActionPerformed.CHANGE);
			}
	}

	/**
	 * Deletes every expense stored for carId and picks the toast text by whether any rows were
	 * removed.
	 */
	private void removeProfileExpenseRecords(int carId) {
		ExpensesAdapter expensesAdapter = new ExpensesAdapter(getActivity());
		boolean isRowsDeleted = expensesAdapter.deleteExpensesByCarId(carId);
		if(isRowsDeleted){
			Toast.makeText(getActivity(), getString(R.string.profile_expense_delete1), Toast.LENGTH_LONG).show();
		}else{
			Toast.makeText(getActivity(), getString(R.string.profile_expense_delete2), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Returns the host activity, which is null once the fragment is detached.
	 */
	public Context getContext() {
		return getActivity();
	}

	@Override
	public void onUpdate() {
		
	}
	
	/**
	 * Copies the typed values, star state and focused view id into a local Bundle, clears the root
	 * view and re-runs onCreateView inside it. The fields then point to the new widgets, which
	 * loadData refills from the profile, so the saved values are written back over them
	 * afterwards.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    
	    Bundle savedState = new Bundle();
	    
	    savedState.putString("brand", brand.getText().toString());
	    savedState.putString("model", model.getText().toString());
	    savedState.putString("plate", licencePlate.getText().toString());
	    
	    savedState.putInt("fuelType", fueltypeSpinner.getSelectedItemPosition());	   
	    savedState.putBoolean("default", isDeafult);
	    
	    if(activity.getCurrentFocus() != null){
	    	savedState.putInt("focus", activity.getCurrentFocus().getId());
	    }else{
	    	// -1 marks that nothing had focus, so no focus is restored below.
	    	savedState.putInt("focus", -1);
	    }

	    ViewGroup newView = (ViewGroup) getView();
	    newView.removeAllViews();
	    // getView() is the root just cleared, so it serves as the non-null container and the new
	    // view is returned.
	    View redraw = onCreateView(getLayoutInflater(null), (ViewGroup) getView(), null);
	    newView.addView(redraw);
	    
	    brand.setText(savedState.getString("brand"));
	    model.setText(savedState.getString("model"));
	    licencePlate.setText(savedState.getString("plate"));
	    
	    fueltypeSpinner.setSelection(savedState.getInt("fuelType"));
	    
	    // Only sets the selected star; when the flag is false the image from loadData stays.
	    if(savedState.getBoolean("default")){
	    	favouriteButton.setImageResource(R.drawable.star_ico_edit_selected);
	    }
	    
	    if(savedState.getInt("focus") != -1){
	    	activity.findViewById(savedState.getInt("focus")).requestFocus();
	    }
	}
}
