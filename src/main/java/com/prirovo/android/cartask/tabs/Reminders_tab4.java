/*
 * Sets up the reminders tab. It inflates its layout, puts a Reminders fragment into the
 * reminders_fragment slot, and pushes that fragment onto the tab stack under the
 * main_tab_reminders key.
 */
package com.prirovo.android.cartask.tabs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirovo.android.cartask.R;
import com.prirovo.android.cartask.fragments.settings.Reminders;
import com.prirovo.android.cartask.interfaces.BaseFragment;

public class Reminders_tab4 extends BaseFragment {

	public Reminders_tab4() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Left empty and without a super call, so visibility changes for this tab are neither handled
	 * here nor passed on to the superclass.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.reminders_main_layout, container,false);
		
		FragmentManager fragmentManager = getFragmentManager();
		Fragment fragmentReminders = new Reminders();	
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.reminders_fragment, fragmentReminders);
		fragmentTransaction.commit();
		pushFragmentToStack(getString(R.string.main_tab_reminders), fragmentReminders);
		
		// Null is returned when there is no container; otherwise the inflated layout is returned.
		return container == null ? null : view;
	}

	@Override
	public void onUpdate() {
	}
}
