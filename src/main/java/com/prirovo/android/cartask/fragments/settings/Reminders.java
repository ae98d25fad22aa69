/*
 * A fragment that lists reminders in a LinearLayout, showing either only the active ones from
 * Utils.checkActiveReminders or all of them from RemindersAdapter, and rebuilding the rows on each
 * switch. Two buttons toggle between the lists, and only one button is visible at a time. isActive
 * records which list is on screen, so saving reloads that same list, and the static
 * activeReminders flag decides which list onUpdate reloads. Saving deletes each reminder whose row
 * checkbox is unchecked, using the id text stored in that row. On a configuration change the
 * layout is inflated again and refreshed through onUpdate.
 */
package com.prirovo.android.cartask.fragments.settings;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirovo.android.cartask.R;
import com.prirovo.android.cartask.adapters.RemindersListAdapter;
import com.prirovo.android.cartask.database.adapters.RemindersAdapter;
import com.prirovo.android.cartask.interfaces.BaseFragment;
import com.prirovo.android.cartask.models.Expense;
import com.prirovo.android.cartask.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class Reminders extends BaseFragment{
	private RemindersListAdapter remListAdapter;
	private List<Expense> expensesArray_activeReminder;
	private List<Expense> expensesArray_allReminder;
	private Button show_all_reminder;
	private Button show_active_reminder;
	private boolean isActive;
	/**
	 * Static, so it is shared by all instances of this fragment; setActiveReminders lets other
	 * code choose the active list for the next onUpdate.
	 */
	private static boolean activeReminders = false;
	private RemindersAdapter remindersAdapter;
	private Button save_reminders;
	private LinearLayout remindersList;
	/**
	 * Kept from onCreateView because fillReminders inflates a scratch layout with them on every
	 * refill.
	 */
	private LayoutInflater inflater;
	private ViewGroup container;
	private TextView empty;
	
	@Override
	public View onCreateView(LayoutInflater newInflater, ViewGroup newContainer,
			Bundle savedInstanceState) {
		inflater = newInflater;
		container = newContainer;
		View view = inflater.inflate(R.layout.reminders, container, false);
		remindersAdapter = new RemindersAdapter(getActivity());
//		to initialize empty list with noActiveReminder text
		empty = (TextView) view.findViewById(R.id.emptyList);
		empty.setText(getResources().getString(R.string.no_active_reminders));
        show_all_reminder = (Button) view.findViewById(R.id.show_all_reminder);
        save_reminders = (Button) view.findViewById(R.id.save_reminders);
        show_active_reminder = (Button) view.findViewById(R.id.show_active_reminder);
        expensesArray_activeReminder = Utils.checkActiveReminders(getActivity());
        // The layout's LinearLayout must be stored before fillReminders, which clears and fills
        // this same object and returns it.
        remindersList = (LinearLayout) view.findViewById(R.id.remindersListLL);
        remindersList = fillReminders(expensesArray_activeReminder);
        isActive = true;
//		to initialize visibility of empty text
		checkEmptyList(expensesArray_activeReminder);
        // The active list is on screen, so only the button that switches to all reminders is
        // shown.
        show_active_reminder.setVisibility(View.GONE);
        show_all_reminder.setVisibility(View.VISIBLE);
		show_all_reminder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showAllReminders();
			}
		});
		show_active_reminder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Records the active view so that onUpdate reloads it.
				activeReminders = true;
				show_active_reminder.setVisibility(View.GONE);
				show_all_reminder.setVisibility(View.VISIBLE);
				expensesArray_activeReminder = Utils.checkActiveReminders(getActivity());
				isActive = true;
				remindersList = fillReminders(expensesArray_activeReminder);
//				to initialize visibility of empty text
				checkEmptyList(expensesArray_activeReminder);
				// Set after fillReminders, which writes reminders_empty for an empty list, so the
				// active view ends with no_active_reminders.
				empty.setText(getResources().getString(R.string.no_active_reminders));
			}
		});
		save_reminders.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				saveChangeReminder();
				updateWidget();
			}
		});
		// Returns null when there is no parent container, so nothing is attached in that case.
		return container == null ? null : view;
	}
	private void showAllReminders(){
		// Records the all-reminders view for onUpdate and swaps which button is visible.
		activeReminders = false;
		show_active_reminder.setVisibility(View.VISIBLE);
		show_all_reminder.setVisibility(View.GONE);
		expensesArray_allReminder = getAllReminders();
		isActive = false;
		remindersList = fillReminders(expensesArray_allReminder);
//		to initialize visibility of empty text
		checkEmptyList(expensesArray_allReminder);
		empty.setText(getResources().getString(R.string.reminders_empty));
	}
	private List<Expense> getAllReminders(){
		expensesArray_allReminder = new ArrayList<Expense>();
		expensesArray_allReminder = remindersAdapter.getAllReminders();
		return expensesArray_allReminder;
	}
	private void saveChangeReminder(){
		for(int i = 0; i < remindersList.getChildCount(); i++){
			// Each child is a row from RemindersListAdapter, a RelativeLayout holding the checkbox
			// and a TextView with the reminder id.
			RelativeLayout layout = (RelativeLayout) remindersList.getChildAt(i);
			CheckBox chBox = (CheckBox) layout.findViewById(R.id.checkReminder);
			if(!chBox.isChecked()){
				TextView tv = (TextView) layout.findViewById(RemindersListAdapter.CHECKREMINDER_ID);
				// The id is parsed from the row text; text that is not numeric throws
				// NumberFormatException.
				remindersAdapter.removeReminder(Integer.parseInt(tv.getText().toString().trim()));
			}
		}
		// Reloads whichever list is on screen so that deleted rows disappear.
		if(isActive){
			expensesArray_activeReminder = Utils.checkActiveReminders(getActivity());
			remindersList = fillReminders(expensesArray_activeReminder);
		}else{
			expensesArray_allReminder = getAllReminders();
			remindersList = fillReminders(expensesArray_allReminder);
		}
	}
	
	private void checkEmptyList(List<Expense> list){
		// Shows the empty text only when the given list has no items.
		if(list.isEmpty()) {
			empty.setVisibility(View.VISIBLE);		
		} else {
				empty.setVisibility(View.GONE);
			}
	}
	
	public static void setActiveReminders(){
		activeReminders = true;
	}	
	
	@Override
	public void onUpdate() {
		if (activeReminders) {
			// performClick reuses the active button's handler, which reloads the active list and
			// resets both buttons.
			show_active_reminder.performClick();
		} else {
			showAllReminders();
		}
	}
	
	public LinearLayout fillReminders(List<Expense> array){
		// Old rows are removed first, so each call replaces the list instead of adding to it.
		remindersList.removeAllViews();
		remindersList.setVisibility(View.VISIBLE);
		// This fresh copy of the layout only supplies a parent ViewGroup to getView, and it is
		// never attached.
		View view = inflater.inflate(R.layout.reminders, container, false);
		remListAdapter = new RemindersListAdapter(array, getActivity());
		if(array != null && !array.isEmpty()){
			for(Expense expense : array){
				View v = remListAdapter.getView(expense, null, (ViewGroup) view.findViewById(R.id.remindersListLL));
				remindersList.addView(v);
			}
		} else {
			// Null or empty input hides the list and shows reminders_empty; callers that want
			// other text overwrite it afterwards.
			empty.setText(R.string.reminders_empty);
			empty.setVisibility(View.VISIBLE);
			remindersList.setVisibility(View.GONE);
		}
		return remindersList;
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState){
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ViewGroup newView = (ViewGroup) getView();
        newView.removeAllViews();
        // The cleared root is passed as the container, so onCreateView returns the new view
        // instead of null; onUpdate then reloads the list that was showing.
        newView.addView(onCreateView(getLayoutInflater(null),(ViewGroup) getView(), null));
        onUpdate();
    }

}
