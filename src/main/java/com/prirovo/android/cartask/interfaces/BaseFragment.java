/*
 * Base for fragments that keep the host ActionBarActivity from onAttach. For each tab name they
 * push, pop or clear entries in the shared Utils.stack, and show the action bar's Up arrow while a
 * stack holds more than one entry. It also offers helpers to remove a fragment and reset its tab,
 * show an OK-only help dialog, toggle the options menu, read screen density, and ask the widget
 * provider to refresh every placed widget.
 */
package com.prirovo.android.cartask.interfaces;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;

import com.prirovo.android.cartask.R;
import com.prirovo.android.cartask.utils.Utils;
import com.prirovo.android.cartask.widget.CarTaskWidgetProvider;

public abstract class BaseFragment extends Fragment {
	private ActionBarActivity activity;
	public static final int NO_RESOURCE = 0;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host is not an ActionBarActivity; the stored
		// field is used by the stack, Up-arrow and widget helpers.
		this.activity = (ActionBarActivity)activity;
	}
	
	public abstract void onUpdate();
	
	public void pushFragmentToStack (String tab, Fragment fragment) {
		Utils.stack.get(tab).push(fragment);
		// The Up check looks at the currently selected tab, which may differ from the tab just
		// pushed to; with the pushed tab selected, going from one entry to two turns Up on.
		String selectedTab = activity.getSupportActionBar().getSelectedTab().getText().toString();
		if (Utils.stack.get(selectedTab).size() > 1) {
			activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	public void popFragmentFromStack (String tab) {
		// An empty stack is left alone. Up is hidden only when exactly one entry remains: going
		// from 2 to 1 hides it, while 3 to 2 leaves it on.
		if ( Utils.stack.get(tab).size() > 0) {
			Utils.stack.get(tab).remove(Utils.stack.get(tab).size() - 1);
		} 
		
		if ( Utils.stack.get(tab).size() == 1) {
			activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		}
	}	

	public void clearFragmentsFromStack (String tab) {
		Utils.stack.get(tab).clear();
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	}	

	public void navigateToMainFragment(BaseFragment fragment, String tab) {
		//Detach/Remove fragment to be able to go back to the main Fragment 
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.remove(fragment);
		// commit() only schedules the removal; the tab's stack is cleared and Up hidden right
		// away, without waiting for it.
		ft.commit();	
		clearFragmentsFromStack(tab);
	}	

    public void createHelpAlertDialog(Context context, String strTitle, String strMessage) {
        AlertDialog.Builder aBuilder = new AlertDialog.Builder(context);
        aBuilder.setTitle(strTitle);
        aBuilder.setMessage(strMessage);
        // A null listener means OK only dismisses the dialog.
        aBuilder.setPositiveButton(R.string.Ok, null).show();
    }

	public void disableMenu() {
		setHasOptionsMenu(false);
		setMenuVisibility(false);   
	}

	public void enableMenu() {
		setHasOptionsMenu(true);
		setMenuVisibility(true);   	
	}

    public int getDpi() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // densityDpi is the density bucket value, for example 160 for medium and 320 for
        // extra-high density.
        int dpi = metrics.densityDpi;

        return dpi;
    }

    public void updateWidget() {
        Intent updateWidgetIntent = new Intent(getActivity(), CarTaskWidgetProvider.class);
        updateWidgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        ComponentName thisWidget = new ComponentName(getActivity(), CarTaskWidgetProvider.class);
        // Holds the IDs of every placed instance of this provider; it is empty when none are
        // placed, and the broadcast is still sent.
        int[] allWidgetIds = AppWidgetManager.getInstance(getActivity()).getAppWidgetIds(thisWidget);
        updateWidgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
                allWidgetIds);
        activity.sendBroadcast(updateWidgetIntent);
    }
}
