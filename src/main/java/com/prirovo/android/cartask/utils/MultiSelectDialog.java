/*
 * Shows a modal dialog of checkboxes built from a list of strings and reports the checked strings
 * back through MultiSelectInterface. The constructor only stores its arguments in static fields;
 * multiSelectDialog must then be called to inflate the layout, add one checkbox per list entry and
 * show the dialog. The checkbox at index 0 acts as select-all: checking or clearing it sets every
 * box the same way, and clearing any other box clears it.
 */
package com.prirovo.android.cartask.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.prirovo.android.cartask.R;

import java.util.ArrayList;
import java.util.List;

public class MultiSelectDialog {
	/**
	 * These fields are static, so a later construction replaces the values that an open dialog's
	 * listeners read when clicked.
	 */
	private static List<String> selectedStrings;
	private static MultiSelectInterface multiSelectInterface;
	private static ArrayList<String> list;
	private static LinearLayout linearLayout;
	private static FragmentActivity fragmentActivity;
	private static int viewId;

	/**
	 * Constructor.
	 * 
	 * @param viewId the view id
	 * @param fragmentActivity the activity
	 * @param list the list to display
	 * @param selectedStrings the checked items
	 * @param multiSelectInterface the callback
	 */
	public MultiSelectDialog(final int viewId,
			final FragmentActivity fragmentActivity,
			final ArrayList<String> list,
			final List<String> selectedStrings,
			final MultiSelectInterface multiSelectInterface) {
		MultiSelectDialog.multiSelectInterface = multiSelectInterface;
		MultiSelectDialog.list = list;
		MultiSelectDialog.selectedStrings = selectedStrings;
		MultiSelectDialog.fragmentActivity = fragmentActivity;
		MultiSelectDialog.viewId = viewId;
	}

	/**
	 * Creates and shows the dialog.
	 */
	public void multiSelectDialog() {
		LayoutInflater inflater = (LayoutInflater) fragmentActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.multi_select,
				(ViewGroup) fragmentActivity
						.findViewById(R.id.multi_select_dialog), false);
		linearLayout = (LinearLayout) layout.findViewById(R.id.multi_select);
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				CheckBox checkBox = (CheckBox) v;
				// Checkbox ids equal list indices, so id 0 is the first entry, which drives all
				// the others. For example, with entries All, A and B, clearing B also clears All.
				if (checkBox.getId() == 0) {
					if (checkBox.isChecked()) {
						for (int i = 0; i < linearLayout.getChildCount(); i++) {
							((CheckBox) linearLayout.getChildAt(i)).
								setChecked(true);
						}
					} else {
						for (int i = 0; i < linearLayout.getChildCount(); i++) {
							CheckBox chBoxTmp = (CheckBox) linearLayout
									.getChildAt(i);
							chBoxTmp.setChecked(false);
						}
					}
				} else {
					if (!checkBox.isChecked()) {
						CheckBox checkBox_all = (CheckBox) linearLayout
								.getChildAt(0);
						checkBox_all.setChecked(false);
					}
				}
			}
		};
		for (int i = 0; i < list.size(); i++) {
			CheckBox checkBox = new CheckBox(fragmentActivity);
			checkBox.setText(list.get(i).toString());
			checkBox.setOnClickListener(onClickListener);
			// Using the index as the id, and adding each box at that same index, keeps the id,
			// child position and list position in step, which the click and OK handlers rely on.
			checkBox.setId(i);
			// A box is checked when its text equals any previously selected string; a duplicate in
			// either list only checks it again.
			for (String selectedString : selectedStrings) {
				if (list.get(i).toString().equals(selectedString)) {
					checkBox.setChecked(true);
				}
			}
			linearLayout.addView(checkBox, i);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(fragmentActivity);
		builder.setView(layout);
		builder.setPositiveButton(R.string.Ok,
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int which) {
						ArrayList<String> selectedStrings =
								new ArrayList<String>();
						for (int i = 0; i < linearLayout.getChildCount(); i++) {
							CheckBox chBox = (CheckBox) linearLayout
									.getChildAt(i);
							if (chBox.isChecked()) {
								selectedStrings.add(list.get(i).toString());
							}
						}
						// With nothing checked, no callback is made, so the caller never receives
						// an empty selection.
						if (selectedStrings.size() > 0) {
							multiSelectInterface.selectedStringsFromMultiSelectDialog(
									viewId, selectedStrings);
							dialog.dismiss();
						}
					}
				});
		AlertDialog dialog = builder.create();
		// Not cancelable, so the back key and outside taps cannot close it; the positive button is
		// the only button set.
		dialog.setCancelable(false);
		dialog.show();
	}
}
