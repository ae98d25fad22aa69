package com.prirovo.android.cartask.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirovo.android.cartask.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Button that opens a checkbox dialog where exactly one item stays chosen. There is no "all"
 * entry, so indexes match the caller's list.
 */
public class SingleSelectDialogSpinner extends Button {

	/* Class Variables */
	private String[] _items = null;
	private boolean[] _selection = null;

	private LinearLayout dialogFragmentLayout; // Layout inside the dialog that holds the checkboxes
	private boolean tabletSize;
	/**
	 * -1 while nothing is selected, as after init with defaultSelection -1.
	 */
	private int selectionId = -1;
	private OnItemSelectListener itemSelectListener;
	/**
	 * showDialog casts this to Activity, so the view must be created with an Activity context.
	 */
	private Context context;
	private boolean isDialogShown = false;
	private String defaultString;
	
	public interface OnItemSelectListener {
		public void onItemSelected(String item);
	}

	public SingleSelectDialogSpinner(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public void setOnItemSelectedListener (OnItemSelectListener itemSelectListener)
	{
		this.itemSelectListener = itemSelectListener;
	}

	public SingleSelectDialogSpinner(Context context) {
		this(context, null);
	}

	public SingleSelectDialogSpinner(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void init(ArrayList<String> items, FragmentActivity fragmentActivity,
			int defaultSelection) {
		// single selection with or without a default selection
		setItems(items);
		if (defaultSelection > -1) {
			_selection[defaultSelection] = true;
			selectionId = defaultSelection;
		}
		updateText();

		// Set listener to show list in dialog
		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isDialogShown) {
					showDialog();
				}
			}
		});

		// This also calls the listener, so a registered listener hears the initial value.
		if (selectionId > -1) {
			setSelection(selectionId);
		}
	}
	
	public void init(ArrayList<String> items, FragmentActivity fragmentActivity,
			String defaultString) {
		// no selection
		this.defaultString = defaultString;
		init(items, fragmentActivity, -1);
	}

	public int getItemsCount() {
		return _items.length;
	}
	
	// Set from a list of Strings
	private void setItems(List<String> items) {
		_items = items.toArray(new String[items.size()]);
		_selection = new boolean[_items.length];
		Arrays.fill(_selection, false);
	}
	
	private void updateText() {
		setText(buildButtonText());
	}
	
	/**
	 * If several flags are set, the last one wins. If none is set, defaultString is shown.
	 */
	private String buildButtonText() {
		boolean foundOne = false;
		String s = "";

		for (int i = 0; i < _items.length; ++i) {
			if (_selection[i]) {
				foundOne = true;
				s =_items[i];
			}
		}

		if (!foundOne) {
			s = defaultString;
		}

		return s;
	}
	
	/** Custom Items Dialog Box */
	private void showDialog() {
		isDialogShown = true;
		tabletSize = context.getResources()
				.getBoolean(R.bool.isTablet);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Get the view layout
		View layout = inflater.inflate(R.layout.multi_select,
				(ViewGroup) ((Activity) context).findViewById(R.id.multi_select_dialog), false);

		// Find the layout that will contain the checkboxes
		dialogFragmentLayout = (LinearLayout) layout
				.findViewById(R.id.multi_select);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(false);
		builder.setView(layout);

		// Set up the buttons
		builder.setPositiveButton(R.string.Ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The selection was already applied on each tap, so OK only closes the
						// dialog and clears the guard.
						dialog.cancel();
						isDialogShown = false;
					}
				});

		AlertDialog dialog = builder.create();
		// The rows are added after show(), into the layout the dialog already holds.
		dialog.show();
		
		// Add a checkbox to the dialog for every item
		for (int i = 0; i < _items.length; ++i) {
			LinearLayout spinnerItemLayout = (LinearLayout) inflater.inflate(
					R.layout.spinner_checkbox_item, null, false);
			final CheckBox checkBox = (CheckBox) spinnerItemLayout.findViewById(R.id.spinnerCheckBox);
			TextView checkBoxText = (TextView) spinnerItemLayout.findViewById(R.id.spinnerTextView);

			checkBoxText.setText(_items[i]);
			checkBox.setId(i);
			if(i == selectionId) {
				checkBox.setChecked(true);
			}
			
			checkBox.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The previous box is unchecked first, then the new index is recorded, the
					// text updated and the listener told.
					if (checkBox.isChecked()) {
						clearSelection(); // Unselect all values first
						_selection[checkBox.getId()] = true;
						updateText(); // Update the spinner to display selected text
						selectionId = checkBox.getId();
						if (itemSelectListener != null) {
							itemSelectListener.onItemSelected(_items[selectionId]);
						}
					}
					else {
						// Tapping the checked box toggles it off, so it is re-checked to keep
						// exactly one box checked.
						checkBox.setChecked(true); // is not possible to unselect choices, only the actual value
					}
				}
			});
			
			if (tabletSize) {
				checkBoxText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
						R.dimen.text_default));
			}

			dialogFragmentLayout.addView(spinnerItemLayout, i);
		}
	}
	
	public String getSelectedItem() {
		return _items[selectionId];
	}
	
	public int getSelectedItemPosition() {
		return selectionId;
	}
	
	/**
	 * position must be within _items. The listener is told even when this is called from code.
	 */
	public void setSelection(int position) {
		Arrays.fill(_selection, false); // First set all values of the array to false
		selectionId = position;
		_selection[position] = true;
		updateText();
		if (itemSelectListener != null) {
			itemSelectListener.onItemSelected(_items[selectionId]);
		}
	}
	
	/**
	 * Compares against the trimmed text. Every match calls setSelection, so with duplicates the
	 * last match wins and the listener fires once per match.
	 */
	public void setSelection(String selection) {
		for (int i=0; i < _items.length; i++) {
			if (_items[i].equals(selection.toString().trim())) {
				setSelection(i);
			}
		}
	}
	
	/**
	 * Does nothing until a dialog has been built, or while nothing is selected. It finds the
	 * checked box through selectionId, relying on child index being equal to id.
	 */
	private void clearSelection() {
		if (dialogFragmentLayout != null && selectionId > -1) {
			Arrays.fill(_selection, false);
			CheckBox chBox = (CheckBox) dialogFragmentLayout
					.getChildAt(selectionId)
					.findViewById(selectionId);
			chBox.setChecked(false);
		}
	}
}
