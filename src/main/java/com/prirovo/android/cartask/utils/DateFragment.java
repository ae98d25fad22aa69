package com.prirovo.android.cartask.utils;

import android.content.Context;

/**
 * Callback for date picker
 */
public interface DateFragment {
	/**
	 * Called just after a date has been picked
	 */
	public void onDatePicked(int viewId, String date);
	
	/**
	 * Lets the picker obtain a Context from the callback object.
	 */
	public Context getContext();
	
}
