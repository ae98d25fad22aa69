/*
 * Shows every stored car profile as a tappable row and opens the editing or creation screen from
 * it. onCreateView loads the profiles through ProfilesAdapter into profileList, then builds one
 * row per entry with createProfileRowView, which indexes that same list, so the list must be
 * loaded before any row is built. A row tap and the add button both replace the car_fragment
 * container, add the change to the back stack, and pass the new fragment to pushFragmentToStack
 * under the profiles tab title.
 */
package com.prirovo.android.cartask.fragments.carprofiletab;

import android.app.Activity;
import android.content.Context;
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
import com.prirovo.android.cartask.database.adapters.ProfilesAdapter;
import com.prirovo.android.cartask.interfaces.BaseFragment;
import com.prirovo.android.cartask.models.Profile;

import java.util.List;

public class AllCars extends BaseFragment {

	private List<Profile> profileList; 
	private ProfilesAdapter carProfileAdapter;
	
	private final String TAG = "tag";
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.all_profile_list, container, false);
		
		carProfileAdapter = new ProfilesAdapter(getActivity());
		profileList = carProfileAdapter.getProfiles();
		
		Button addNewCarButton = (Button) view.findViewById(R.id.allProfileAdd);
		
		LinearLayout profileLayout = (LinearLayout) view.findViewById(R.id.profile_elements_ll);
		
		// Rows are appended in the order getProfiles returns; an empty list leaves only the add
		// button.
		for(int i=0; i<profileList.size(); i++){

			View v = createProfileRowView(i, view.findViewById(R.layout.all_profile_list_item), (ViewGroup) view.findViewById(R.id.profile_elements_ll));
			profileLayout.addView(v);
		}
		
		addNewCarButton.setOnClickListener(this.addProfileListener);
		return view;
	}
	
	/**
	 * Fills a row for the profile at position, inflating a new one only when convertView is null.
	 * Inflating with attachToRoot false uses parent just for layout params, so the caller must add
	 * the returned view itself. For brand "Audi" and model "A4" the model text reads "Audi - A4".
	 */
	public View createProfileRowView(int position, View convertView, ViewGroup parent){
		
		if(convertView == null){
			LayoutInflater vi  = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.all_profile_list_item, parent, false);
		}
						
		ImageView favourite = (ImageView) convertView.findViewById(R.id.profileFavouriteImage);
		TextView profileLicensePlate = (TextView) convertView.findViewById(R.id.profileLicensePlate);
		TextView profileModel = (TextView) convertView.findViewById(R.id.profileModel);
		
		// Final so the click listener below captures this row's profile.
		final Profile profile = profileList.get(position);
		
		profileModel.setText(profile.getBrand() + " - " + profile.getModel());
		profileLicensePlate.setText(profile.getLicensePlate());	
		
		// Only the value 1 shows the star; any other value clears the image with resource 0, so a
		// reused row never keeps a stale star.
		if(profile.getIsDefault() == 1){
			favourite.setImageResource(R.drawable.star_ico_list);
		}else{
			favourite.setImageResource(0);
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View V) {
				
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				
				Fragment changeCar = new ChangeCar();
				
				Bundle sellectedProfile = new Bundle();
				// ChangeCar reads its profile from this exact key, so both sides must agree.
				sellectedProfile.putParcelable("selectedProfile", profile);
				
				changeCar.setArguments(sellectedProfile);
				
				ft.replace(R.id.car_fragment, changeCar);
		        ft.addToBackStack(TAG);
		        ft.commit();

		        pushFragmentToStack(getString(R.string.main_tab_profiles), changeCar);
			}
		});
		
		return convertView;
	}
	
	/**
	 * getFragmentManager is called at click time, not when this field is initialised.
	 */
	View.OnClickListener addProfileListener =new View.OnClickListener() {	
		
		@Override
		public void onClick(View v) {
			
			Fragment newCar = new NewCar();
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
	        ft.replace(R.id.car_fragment, newCar);
	        ft.addToBackStack(TAG);
	        ft.commit();

	        pushFragmentToStack(getString(R.string.main_tab_profiles), newCar);
		}
	};
	@Override
	public void onUpdate() {
		
	}
	
}
