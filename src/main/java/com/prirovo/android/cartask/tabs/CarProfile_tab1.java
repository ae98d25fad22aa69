/*
 * Chooses the first screen of the car profiles tab. checkProfiles asks ProfilesAdapter for the
 * stored profiles: if any exist, AllCars fills the car_fragment slot, and otherwise NewCar does.
 * The chosen fragment is also pushed onto the tab stack under the main_tab_profiles key, and the
 * transaction is committed once after the branch.
 */
package com.prirovo.android.cartask.tabs;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirovo.android.cartask.R;
import com.prirovo.android.cartask.database.adapters.ProfilesAdapter;
import com.prirovo.android.cartask.fragments.carprofiletab.AllCars;
import com.prirovo.android.cartask.fragments.carprofiletab.NewCar;
import com.prirovo.android.cartask.interfaces.BaseFragment;
import com.prirovo.android.cartask.models.Profile;

import java.util.ArrayList;

public class CarProfile_tab1 extends BaseFragment {
	public CarProfile_tab1() {
	}
    
	@Override
    public void onAttach(Activity activity) {        
        super.onAttach(activity);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.carprofile, container, false);
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// A null or empty profile list sends the user straight to car creation rather than to an
		// empty list.
		if (checkProfiles()) {
			Fragment allCars = new AllCars();
			ft.replace(R.id.car_fragment, allCars);
			pushFragmentToStack(getString(R.string.main_tab_profiles), allCars);
		} else {
			Fragment newCar = new NewCar();
			ft.replace(R.id.car_fragment, newCar);
			pushFragmentToStack(getString(R.string.main_tab_profiles), newCar);
		}
		ft.commit();
		return container == null ? null : view;
	}

	/**
	 * True only when the adapter returns a non-null list with at least one entry. A new
	 * ProfilesAdapter is built from the current activity on each call, so this must run while the
	 * fragment is attached.
	 */
	private boolean checkProfiles() {
		ProfilesAdapter profilesAdapter = new ProfilesAdapter(getActivity());
		ArrayList<Profile> arrListProfiles = profilesAdapter.getProfiles();
		return (null != arrListProfiles) && (0 != arrListProfiles.size());
	}

	@Override
	public void onUpdate() {

	}
}
