/*
 * Volume unit choices, two gallon kinds and the liter, stored by MeasuringUnit.
 */
package com.prirovo.android.cartask.models;

public enum VolumeUnits {
	UK_GALLON, 
	US_GALLON,
	LITER
}
