/*
 * Callback with a single changeTab method that takes no arguments and returns nothing.
 */
package com.prirovo.android.cartask.utils;

public interface ActiveReminder {

	public void changeTab();
	
}
