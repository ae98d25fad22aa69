/*
 * Builds the expenses tab. It inflates the tab layout, places a StartExpenses fragment in the
 * expenses_fragment slot under the expense_tab_start tag, and pushes that fragment onto the tab
 * stack under the main_tab_expenses key, so later navigation in this tab starts from it.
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
import com.prirovo.android.cartask.fragments.carexpensestab.StartExpenses;
import com.prirovo.android.cartask.interfaces.BaseFragment;

public class CarExpenses_tab2 extends BaseFragment {
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
		View view = inflater.inflate(R.layout.expenses_main_layout, container, false); 
	
		Fragment fragmentExpenses = new StartExpenses();
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction(); 
		ft.replace(R.id.expenses_fragment, fragmentExpenses, getString(R.string.expense_tab_start));
		ft.commit();	
		pushFragmentToStack(getString(R.string.main_tab_expenses),fragmentExpenses);
	
		// With no container the inflated view is discarded and null is returned, so nothing is
		// shown.
		return container == null ? null : view;		
	}

	@Override
	public void onUpdate() {
	}
}
