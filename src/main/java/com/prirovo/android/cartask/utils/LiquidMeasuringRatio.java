/*
 * Converts liquid volumes between liters, US gallons and UK gallons. Each constant holds the
 * factor that multiplies an amount in its source unit into its target unit.
 */
package com.prirovo.android.cartask.utils;

import com.prirovo.android.cartask.models.VolumeUnits;

public enum LiquidMeasuringRatio {
	/** UK to LITER and opposite */
	UK_GALLON_TO_LITER(4.54609188), LITER_TO_UK_GALON(0.219969157),
	LITER_TO_US_GALON(0.264172052358148), US_GALLON_TO_LITER(3.785411784),
	US_GALLON_TO_UK_GALLON(0.83267384), UK_GALLON_TO_US_GALLON(1.20095042);

	private double RATIO;

	private LiquidMeasuringRatio(double ratio) {
		RATIO = ratio;
	}

	public static double convert(double amount, LiquidMeasuringRatio ratio) {
		return ratio.RATIO * amount;
	}

	/**
	 * Picks the factor from the pair of units; for example, 10 US gallons to liters returns
	 * 37.85411784. Equal units return the amount as given.
	 */
	public static double convert(double amount, VolumeUnits from, VolumeUnits to) {
		if (!from.equals(to)) {
			switch (from) {
				case US_GALLON:
					switch (to) {
						case UK_GALLON:
							amount *= LiquidMeasuringRatio.US_GALLON_TO_UK_GALLON.RATIO;
							return amount;

						case LITER:
							amount *= LiquidMeasuringRatio.US_GALLON_TO_LITER.RATIO;
							return amount;
					}
					// This break is reached only when the inner switch does not match the target
					// unit, and it leads to the zero result below.
					break;
				case UK_GALLON:
					switch (to) {
						case US_GALLON:
							amount *= LiquidMeasuringRatio.UK_GALLON_TO_US_GALLON.RATIO;
							return amount;

						case LITER:
							amount *= LiquidMeasuringRatio.UK_GALLON_TO_LITER.RATIO;
							return amount;
					}
					break;
				case LITER:
					switch (to) {
						case UK_GALLON:
							amount *= LiquidMeasuringRatio.LITER_TO_UK_GALON.RATIO;
							return amount;

						case US_GALLON:
							amount *= LiquidMeasuringRatio.LITER_TO_US_GALON.RATIO;
							return amount;
					}
					break;
			}
			// no known conversion between the two units
			amount = 0;
		}
		return amount;
	}
}
