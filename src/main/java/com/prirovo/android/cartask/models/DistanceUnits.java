/*
 * Distance unit choices, stored by MeasuringUnit next to a volume unit.
 */
package com.prirovo.android.cartask.models;

public enum DistanceUnits {
	MILE,
	KILLOMETER
}
