/*
 * Callback that MultiSelectDialogSpinner calls on the top reports fragment after OK.
 */
package com.prirovo.android.cartask.utils;

public interface MultiSpinnerFragment {

	public void onDialogClosed();
}
