/*
 * Shows the reports menu, where each of three buttons opens one report in the inquiry_fragment
 * container: common reference, average fuel consumption or price reference. Every click follows
 * the same order. It clears the reports tab's fragment stack, replaces the container content with
 * a new report fragment under that report's tag, commits, and pushes the fragment onto the reports
 * tab stack.
 */
package com.prirovo.android.cartask.fragments.reportstab;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.prirovo.android.cartask.R;
import com.prirovo.android.cartask.interfaces.BaseFragment;

public class ReportsMenu extends BaseFragment {

	/**
	 * Only defers to the superclass; the menu keeps no state of its own.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(
			final LayoutInflater inflater,
			final ViewGroup container,
			final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.inquiry, container, false);
		Button priceReferenceButton = (Button) view
				.findViewById(R.id.price_reference_button);
		Button commonReferenceButton = (Button) view
				.findViewById(R.id.commonReferenceInquiry);
		Button averageFuelConsumption = (Button) view
				.findViewById(R.id.averageFuelConsumption);		
		// A new report fragment is created on each click, so reopening a report starts from a
		// fresh instance.
		commonReferenceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing runs before the push at the end of the handler, so the report just
				// opened is added after the earlier entries are removed.
				clearFragmentsFromStack(getString(R.string.main_tab_reports));
				Fragment commonRef = new CommonReference();
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.inquiry_fragment, commonRef,
						getString(R.string.common_reference_tag));
				ft.commit();
				pushFragmentToStack(
						getString(R.string.main_tab_reports), commonRef);
			}
		});
		
		averageFuelConsumption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearFragmentsFromStack(getString(R.string.main_tab_reports));
				Fragment averageFuel = new AverageFuelConsumptionReference();
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.inquiry_fragment, averageFuel,
						getString(R.string.average_fuel_consumption_tag));
				ft.commit();
				pushFragmentToStack(
						getString(R.string.main_tab_reports), averageFuel);
			}
		});
		
		priceReferenceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearFragmentsFromStack(getString(R.string.main_tab_reports));
				Fragment priceReference = new PriceReference();
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();

				fragmentTransaction.replace(R.id.inquiry_fragment,
						priceReference,
						getString(R.string.price_reference_tag));
				// Only this report is also added to the fragment manager's back stack, so the
				// system back action can undo this replacement; the other two buttons replace
				// without it.
				fragmentTransaction.addToBackStack(
						getString(R.string.price_reference_tag));				
				fragmentTransaction.commit();
				pushFragmentToStack(
						getString(R.string.main_tab_reports), priceReference);
			}
		});

		// A null container gives a null view, as in the other fragments here.
		return container == null ? null : view;
	}

	/**
	 * Left empty: the menu shows no stored data that would need refreshing.
	 */
	@Override
	public void onUpdate() {

	}

}
