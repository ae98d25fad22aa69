/*
 * Button that opens a non-cancellable dialog of checkboxes for picking several strings. An extra
 * All entry sits at index 0 of _items, and _selection runs parallel to _items. init must run
 * before a click: it loads the items, applies any default, sets the button text and installs the
 * handler that builds the dialog. In the dialog, ticking All ticks every box. OK copies the box
 * states into _selection, rebuilds the text through buildButtonText and notifies the fragment on
 * top of the reports tab. The setters, selectAll and clearSelection change _selection directly and
 * refresh the text.
 */
package com.prirovo.android.cartask.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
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
import java.util.LinkedList;
import java.util.List;

public class MultiSelectDialogSpinner extends Button {

	/* Class Variables */
	private String[] _items = null;
	private boolean[] _selection = null;
	/**
	 * Label of the extra first entry; setItems inserts it at index 0, so every index of _items and
	 * _selection is one more than in the caller's list.
	 */
	private final String ALL = getResources().getString(R.string.all);

	private FragmentActivity fragmentActivity;
	private LinearLayout dialogFragmentLayout;
	private boolean tabletSize;
	/**
	 * Set by selectAll and by ticking the All box; cleared by clearSelection, setItems and
	 * unticking any box; read by buildButtonText and addItem.
	 */
	private boolean allChecked;
	/**
	 * Stays true from showDialog until OK, so clicks on the button while the dialog is up open no
	 * second one.
	 */
	private boolean isDialogShown = false;
	private String defaultString;

	public MultiSelectDialogSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MultiSelectDialogSpinner(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public MultiSelectDialogSpinner(Context context) {
		this(context, null);
	}

	public void init(ArrayList<String> items, FragmentActivity fragmentActivity,
			int defaultSelection, String defaultText) {
		// multi-selection with or without a default selection
		setItems(items);
		// defaultSelection indexes _items after All was prepended: 0 ticks All, 1 ticks the
		// caller's first item.
		if (defaultSelection > -1) {
			_selection[defaultSelection] = true;
		}
		defaultString = defaultText;
		updateText();

		// Set the activity that hosts the dialog
		setFragmentActivity(fragmentActivity);

		// Set listener to show list in dialog
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isDialogShown) {
					showDialog();
				}
			}
		});
	}

	public void init(ArrayList<String> items, FragmentActivity fragmentActivity,
			String defaultString) {
		// no selection
		init(items, fragmentActivity, -1, defaultString);
	}

	/** Custom Items Dialog Box */
	private void showDialog() {
		isDialogShown = true;
		tabletSize = getFragmentActivity().getApplication().getResources()
				.getBoolean(R.bool.isTablet);
		LayoutInflater inflater = (LayoutInflater) getFragmentActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Get the view layout
		View layout = inflater.inflate(R.layout.multi_select,
				(ViewGroup) getFragmentActivity().findViewById(
						R.id.multi_select_dialog), false);

		// Find the layout that will contain the checkboxes
		dialogFragmentLayout = (LinearLayout) layout
				.findViewById(R.id.multi_select);

		// One listener serves every checkbox; it relies on each box's id equalling its row index,
		// with id 0 being the All row.
		OnClickListener onClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox checkBox = (CheckBox) v;
				if (checkBox.getId() == 0) {
					if (checkBox.isChecked()) {
						allChecked = true;
						// Ticking All updates _selection and the button text at once, before OK is
						// pressed.
						selectAll();
						// Set all the checkbox to checked
						for (int i = 0; i < dialogFragmentLayout
								.getChildCount(); i++) {
							CheckBox chBoxTmp = (CheckBox) dialogFragmentLayout
									.getChildAt(i)
									.findViewById(i);
							chBoxTmp.setChecked(true);
						}
					} else {
						clearSelection();
						allChecked = false;
						// Set all the checkbox to unchecked
						for (int i = 0; i < dialogFragmentLayout
								.getChildCount(); i++) {
							CheckBox chBoxTmp = (CheckBox) dialogFragmentLayout
									.getChildAt(i)
									.findViewById(i);
							chBoxTmp.setChecked(false);
						}
					}
				} else {
					// Unticking an ordinary row only clears the All box and its flags; the row's
					// own state reaches _selection when OK copies the boxes.
					if (!checkBox.isChecked()) {
						CheckBox checkBox_all = (CheckBox) dialogFragmentLayout
								.getChildAt(0).findViewById(0);
						checkBox_all.setChecked(false);
						_selection[0] = false; // Option ALL to false  
						allChecked = false; // Flag that control if all elements were selected
					}
				}
			}
		};

		for (int i = 0; i < _items.length; i++) {
			LinearLayout spinnerItemLayout = (LinearLayout) inflater.inflate(
					R.layout.spinner_checkbox_item, null, false);
			CheckBox checkBox = (CheckBox) spinnerItemLayout
					.findViewById(R.id.spinnerCheckBox);
			TextView checkBoxText = (TextView) spinnerItemLayout
					.findViewById(R.id.spinnerTextView);

			checkBoxText.setText(_items[i]);
			checkBox.setOnClickListener(onClickListener);
			// The id equals the row index, so findViewById(i) on child i finds this box again in
			// the listeners.
			checkBox.setId(i);
			checkBox.setChecked(_selection[i]);
			checkBox.setButtonDrawable(R.drawable.checkbox_style);

			if (tabletSize) {
				checkBoxText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
						R.dimen.text_default));
			}

			dialogFragmentLayout.addView(spinnerItemLayout, i);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(
				getFragmentActivity());
		builder.setView(layout);
		// Set up the buttons
		builder.setPositiveButton(R.string.Ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// One child was added per item at index i, so child i maps to
						// _selection[i].
						for (int i = 0; i < dialogFragmentLayout
								.getChildCount(); i++) {
							CheckBox chBox = (CheckBox) dialogFragmentLayout
									.getChildAt(i)
									.findViewById(i);
							_selection[i] = chBox.isChecked();
						}
						updateText();

						Fragment fragment = null;
						// The stack is looked up by the reports tab's string and its last element
						// is taken; fragments of other types get no callback.
						fragment = Utils.stack.get(
								fragmentActivity.getString(R.string.main_tab_reports))
								.lastElement();
						if (fragment != null) {
							if (fragment instanceof MultiSpinnerFragment) {
								MultiSpinnerFragment multiSpinnerFragment = (MultiSpinnerFragment) fragment;
								multiSpinnerFragment.onDialogClosed();
							}
						}

						isDialogShown = false;
					}
				});

		AlertDialog dialog = builder.create();
		// With cancelling off, OK is the only way to close the dialog, and it is the only place
		// isDialogShown goes back to false.
		dialog.setCancelable(false);
		dialog.show();
	}

	private void updateText() {
		setText(buildButtonText());
	}
	
	public void updateSpinnerText() {
		updateText();
	}

	public int getItemsCount() {
		return _items.length;
	}

	/* ******* GETTERS AND SETTERS ******* */
	
	public FragmentActivity getFragmentActivity() {
		return fragmentActivity;
	}

	public void setFragmentActivity(FragmentActivity fragmentActivity) {
		this.fragmentActivity = fragmentActivity;
	}

	/* ******* ITEM OPTIONS ******* */

	// Set from an array of Strings
	public void setItems(String[] items) {
		// One slot more than the input: index 0 holds the All label, e.g. {"A","B"} gives {All, A,
		// B}.
		_items = new String[items.length + 1];
		_items[0] = getResources().getString(R.string.all);
		for (int i = 1; i < _items.length; i++) {
			_items[i] = items[i - 1];
		}
		_selection = new boolean[_items.length];
		Arrays.fill(_selection, false);
		allChecked = false;
	}

	// Set from a list of Strings
	public void setItems(List<String> items) {
		// Inserts ALL into the caller's own list, so that list is one longer after the call.
		items.add(0, ALL);
		_items = items.toArray(new String[items.size()]);
		_selection = new boolean[_items.length];
		Arrays.fill(_selection, false);
		allChecked = false;
	}

	// adds one item
	public void addItem(String item) {
		// Create a new String Array
		List<String> itemsList = new ArrayList<String>(Arrays.asList(_items));
		itemsList.add(item);
		// Change the old one
		_items = itemsList.toArray(new String[itemsList.size()]);
		// Change _selection array
		boolean[] newSelection = new boolean[_items.length];
		// Without all selected, old choices are copied and the new last entry stays false; with
		// all selected, the grown array is filled true.
		if (!allChecked) {
			for (int i = 0; i < _selection.length; i++) {
				newSelection[i] = _selection[i];
			}
			_selection = newSelection;
		} else {
			_selection = newSelection;
			selectAll();
		}
	}

	public List<String> getSelectedItems() {
		List<String> selection = new LinkedList<String>();
		// Starts at 1 to leave out the All entry.
		for (int i = 1; i < _items.length; ++i) {
			if (_selection[i]) {
				selection.add(_items[i]);
			}
		}
		return selection;
	}

	public List<Integer> getSelectedItemsIndicies() {
		List<Integer> selection = new LinkedList<Integer>();
		// Indices are positions in _items, one more than in the caller's list; All at 0 is never
		// returned.
		for (int i = 1; i < _items.length; ++i) {
			if (_selection[i]) {
				selection.add(i);
			}
		}
		return selection;
	}

	private String buildButtonText() {
		StringBuilder sb = new StringBuilder();
		boolean foundOne = false;
		String s = "";

		// Example with items {All, A, B, C}: all true gives "All " plus defaultString; only All
		// ticked gives defaultString; A and C ticked gives "A, C"; none gives defaultString.
		if (allChecked || isAllChecked()) {
			sb.append(ALL);
			sb.append(" ");
			sb.append(defaultString);
			s = sb.toString();
			return s;
		}

		if (_selection[0]) {
			return defaultString; // if select_all option, dont show the elements selected, only the default text
		}

		for (int i = 1; i < _items.length; ++i) {
			if (_selection[i]) {
				if (foundOne) {
					sb.append(", ");
				}
				foundOne = true;

				sb.append(_items[i]);
			}
		}
		s = sb.toString();

		if (!foundOne) {
			s = defaultString; // Default string passed in the init function
		}

		return s;
	}

	public void clearSelection() {
		Arrays.fill(_selection, false);
		allChecked = false;
		updateText();
	}

	public void selectAll() {
		Arrays.fill(_selection, true);
		allChecked = true;
		updateText();
	}

	public boolean[] getSelection() {
		return _selection;
	}

	/**
	 * Stores the given array itself, as getSelection hands out the internal one, so writes through
	 * either reach this spinner; buildButtonText reads it at every index of _items.
	 */
	public void setSelection(boolean[] _selection) {
		this._selection = _selection;
		updateText();
	}

	/**
	 * Adds to the current selection without clearing it; every entry equal to a given string is
	 * ticked, duplicates included.
	 */
	public void setSelection(List<String> selection) {
		for (String sel : selection) {
			for (int j = 0; j < _items.length; ++j) {
				if (_items[j].equals(sel)) {
					_selection[j] = true;
				}
			}
		}
		updateText();
	}

	/**
	 * Indices are positions in _items, where 0 is the All entry; an index out of range throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setIndexesSelection(List<Integer> _indexSelection) {
		// first change all selection values to false
		Arrays.fill(_selection, false);
		allChecked = false;
		for (int i = 0; i < _indexSelection.size(); i++) {
			_selection[_indexSelection.get(i)] = true;
		}
		updateText();
	}

	/**
	 * True only when every slot, All included, is true.
	 */
	private boolean isAllChecked() {
		boolean checkAll = true;
		boolean[] selection = getSelection();
		for (int i = 0; i < selection.length; i++) {
			if (selection[i] == false) {
				checkAll = false;
				return checkAll;
			}
		}
		return checkAll;
	}
}
