/*
 * Callback with a single changeCarProfiles method that takes no arguments and returns nothing.
 */
package com.prirovo.android.cartask.utils;

public interface ChangeCarProfiles {

	public void changeCarProfiles();
	
}
