/*
 * Callback for receiving the strings picked in a multi-select dialog, tagged by spinner.
 */
package com.prirovo.android.cartask.utils;

import java.util.ArrayList;

public interface MultiSelectInterface {
	
	public void selectedStringsFromMultiSelectDialog(int spinnerTag, ArrayList<String> selectedValues);
}
