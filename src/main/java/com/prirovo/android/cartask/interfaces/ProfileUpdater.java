/*
 * Callback reporting a profile's id, brand, model, types and which change happened.
 */
package com.prirovo.android.cartask.interfaces;

import java.util.List;

public interface ProfileUpdater {
	
	public void onUpdate(Integer id, String brand, String model, List<String> typeToAdd, ActionPerformed profileValue);
	
}
