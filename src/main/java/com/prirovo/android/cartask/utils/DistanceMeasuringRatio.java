/*
 * Converts distances between kilometres and miles by multiplying by the fixed factor held in each
 * constant.
 */
package com.prirovo.android.cartask.utils;

import com.prirovo.android.cartask.models.DistanceUnits;

public enum DistanceMeasuringRatio {

	// km / mi = 1.609344
	// mi / km = 0.621371192237334
	MILE_TO_KILLOMETER(1.6093439999999999), KILOMETER_TO_MILE(0.621371192237334);

	private double RATIO;

	private DistanceMeasuringRatio(double ratio) {
		RATIO = ratio;
	}

	public static double convert(double amount, DistanceMeasuringRatio ratio) {
		return ratio.RATIO * amount;
	}

	/**
	 * Equal units return the amount unchanged, and any from value other than KILLOMETER is treated
	 * as miles. For example, 100 km to miles gives 62.1371192237334.
	 */
	public static double convert(double amount, DistanceUnits from,
			DistanceUnits to) {
		if (!from.equals(to)) {
			if (from.equals(DistanceUnits.KILLOMETER)) {
				amount *= DistanceMeasuringRatio.KILOMETER_TO_MILE.RATIO;
			} else { // MILE
				amount *= DistanceMeasuringRatio.MILE_TO_KILLOMETER.RATIO;
			}
		}
		return amount;
	}
}
