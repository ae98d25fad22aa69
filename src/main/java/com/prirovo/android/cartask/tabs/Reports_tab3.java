/*
 * Hosts the reports tab, where three buttons switch the inquiry_fragment slot between a common
 * reference view, an average fuel consumption reference view and a price reference view. Each
 * click marks its own button as selected and the other two as unselected, hides the reports_show
 * text, clears the reports entry of the tab stack, and then replaces and pushes the new fragment.
 * setUserVisibleHint reads the top of that same stack to turn the menu of a fuel consumption graph
 * or results fragment on or off as the tab is shown or hidden.
 */
package com.prirovo.android.cartask.tabs;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.prirovo.android.cartask.R;
import com.prirovo.android.cartask.fragments.reportstab.AverageFuelConsumptionBarGraph;
import com.prirovo.android.cartask.fragments.reportstab.AverageFuelConsumptionReference;
import com.prirovo.android.cartask.fragments.reportstab.AverageFuelConsumptionShowResults;
import com.prirovo.android.cartask.fragments.reportstab.CommonReference;
import com.prirovo.android.cartask.fragments.reportstab.PriceReference;
import com.prirovo.android.cartask.interfaces.BaseFragment;
import com.prirovo.android.cartask.utils.Utils;

public class Reports_tab3 extends BaseFragment {

	/**
	 * Text that stays visible until the first report button is pressed; every button sets it to
	 * GONE.
	 */
	TextView showReports;

	public Reports_tab3() {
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.inquiry, container, false);
		showReports = (TextView) view.findViewById(R.id.reports_show);
		final Button priceReferenceButton = (Button) view
				.findViewById(R.id.price_reference_button);
		final Button commonReferenceButton = (Button) view
				.findViewById(R.id.commonReferenceInquiry);
		final Button averageFuelConsumption = (Button) view
				.findViewById(R.id.averageFuelConsumption);

		// The selected look is kept by hand: the pressed button gets the selected drawable and the
		// other two get the unselected one, so after any click exactly one button appears
		// selected.
		commonReferenceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commonReferenceButton.setBackgroundDrawable(getResources()
						.getDrawable(
								R.drawable.from_abs_navigation_button_selected));
				averageFuelConsumption
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.from_abs_navigation_button_unselected));
				priceReferenceButton
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.from_abs_navigation_button_unselected));
				showReports.setVisibility(View.GONE);
				// The reports entry of the tab stack is cleared before the new fragment is pushed
				// onto it, the same order used by the other two buttons.
				clearFragmentsFromStack(getString(R.string.main_tab_reports));
				Fragment commonRef = new CommonReference();
				FragmentManager fm = getFragmentManager(); 
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.inquiry_fragment, commonRef,
						getString(R.string.common_reference_tag));
				ft.commit();
				pushFragmentToStack(getString(R.string.main_tab_reports),
						commonRef);
			}
		}); 
		
		averageFuelConsumption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				averageFuelConsumption.setBackgroundDrawable(getResources()
						.getDrawable(
								R.drawable.from_abs_navigation_button_selected));
				commonReferenceButton
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.from_abs_navigation_button_unselected));
				priceReferenceButton
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.from_abs_navigation_button_unselected));
				showReports.setVisibility(View.GONE);
				clearFragmentsFromStack(getString(R.string.main_tab_reports));
				Fragment averageFuel = new AverageFuelConsumptionReference();
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.inquiry_fragment, averageFuel,
						getString(R.string.average_fuel_consumption_tag));
				ft.commit();
				pushFragmentToStack(getString(R.string.main_tab_reports),
						averageFuel);
			}
		});
		priceReferenceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				priceReferenceButton.setBackgroundDrawable(getResources()
						.getDrawable(
								R.drawable.from_abs_navigation_button_selected));
				commonReferenceButton
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.from_abs_navigation_button_unselected));
				averageFuelConsumption
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.from_abs_navigation_button_unselected));
				showReports.setVisibility(View.GONE);
				clearFragmentsFromStack(getString(R.string.main_tab_reports));
				Fragment priceReference = new PriceReference();
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
				fragmentTransaction.replace(R.id.inquiry_fragment,
						priceReference, getString(R.string.price_reference_tag));
				// Only the price reference transaction is added to the FragmentManager back stack,
				// under its own tag, so the back key can undo this replacement; the other two
				// buttons commit without it.
				fragmentTransaction.addToBackStack(getString(R.string.price_reference_tag));
				fragmentTransaction.commit();
				pushFragmentToStack(getString(R.string.main_tab_reports),
						priceReference);
			}
		});
		return container == null ? null : view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Without an activity, getString cannot resolve the key, so nothing is done until the
		// fragment is attached.
		if (getActivity() == null)
			return;
		// Assumes Utils.stack already holds a list for the reports key; its last element is taken
		// as the fragment currently on top of this tab.
		int size = Utils.stack.get(getString(R.string.main_tab_reports)).size();
		if (size > 0) {
			BaseFragment f = (BaseFragment) Utils.stack
					.get(getString(R.string.main_tab_reports)).get(size - 1);
			// Only the two fuel consumption result screens have their menu toggled. For example,
			// with the bar graph on top, showing the tab calls enableMenu and leaving it calls
			// disableMenu; any other top fragment is left alone.
			if (f instanceof AverageFuelConsumptionBarGraph
					|| f instanceof AverageFuelConsumptionShowResults) {
				if (isVisibleToUser)
					f.enableMenu();
				else
					f.disableMenu();
			}
		}
	}

	@Override
	public void onUpdate() {
		Log.d("CROWN", "onUpdate v reports");
	}
}
