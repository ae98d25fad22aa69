/*
 * Pairs a DistanceUnits value with a VolumeUnits value; both stay null until their setters are
 * called.
 */
package com.prirovo.android.cartask.models;

public class MeasuringUnit {

	private DistanceUnits distanceUnit;
	private VolumeUnits volumedUnit;
	
	public VolumeUnits getVolumedUnit() {
		return volumedUnit;
	}
	public void setVolumedUnit(VolumeUnits volumedUnit) {
		this.volumedUnit = volumedUnit;
	}
	public DistanceUnits getDistanseUnit() {
		return distanceUnit;
	}
	public void setDistanseUnit(DistanceUnits distanseUnit) {
		this.distanceUnit = distanseUnit;
	}
}
