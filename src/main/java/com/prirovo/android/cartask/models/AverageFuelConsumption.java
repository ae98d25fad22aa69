/*
 * Carries per-car fuel figures as a Parcelable, so they can travel in Intents and Bundles:
 * identity, mileage range, price sum, fuel amount, average consumption and traveled distance.
 * Values are only stored and returned; nothing here computes the average from the other fields.
 * The Parcel constructor reads the fields in exactly the order writeToParcel writes them.
 */
package com.prirovo.android.cartask.models;

import android.os.Parcel;
import android.os.Parcelable;

public class AverageFuelConsumption implements Parcelable {
	private int carId;
	private String brand;
	private String model;
	private String licensePlate;
	private int maxMileage;
	private int minMileage;
	private long priceSum;
	private float fuelAmount;
	private float averageFuelConsumption;
	private double traveledDistance;
	private String fuelType;
	
	public float getFuelAmount() {
		return fuelAmount;
	}
	public void setFuelAmount(float fuelAmount) {
		this.fuelAmount = fuelAmount;
	}
	public String getFuelType() {
		return fuelType;
	}
	public void setFuelType(String fuelType) {
		this.fuelType = fuelType;
	}
	public String getBrand() {
		return brand;
	}
	public void setBrand(String brand) {
		this.brand = brand;
	}
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public String getLicensePlate() {
		return licensePlate;
	}
	public void setLicensePlate(String licensePlate) {
		this.licensePlate = licensePlate;
	}
	public long getPriceSum() {
		return priceSum;
	}
	public void setPriceSum(long priceSum) {
		this.priceSum = priceSum;
	}
	public float getAverageFuelConsumption() {
		return averageFuelConsumption;
	}
	public void setAverageFuelConsumption(float averageFuelConsumption) {
		this.averageFuelConsumption = averageFuelConsumption;
	}
	public int getMinMileage() {
		return minMileage;
	}
	public void setMinMileage(int minMileage) {
		this.minMileage = minMileage;
	}
	public int getMaxMileage() {
		return maxMileage;
	}
	public int getCarId() {
		return carId;
	}
	public void setCarId(int carId) {
		this.carId = carId;
	}
	public void setMaxMileage(int maxMileage) {
		this.maxMileage = maxMileage;
	}
	
	public double getTraveledDistance() {
		return traveledDistance;
	}
	public void setTraveledDistance(double traveledDistance) {
		this.traveledDistance = traveledDistance;
	}
	
	/** Static field used to regenerate object, individually or as array */
    public static final Creator<AverageFuelConsumption> CREATOR = new Creator<AverageFuelConsumption>() { 
        // Rebuilds one instance through the Parcel constructor.
        public AverageFuelConsumption createFromParcel(Parcel source) 
        { 
              return new AverageFuelConsumption(source); 
        } 
        // Returns an array of nulls of the requested length for the framework to fill.
        public AverageFuelConsumption[] newArray(int size) 
        { 
              return new AverageFuelConsumption[size]; 
        }
    };
    
    /**
     * Used together with the setters; numbers start at zero and strings at null.
     */
    public AverageFuelConsumption() {}
    
    /**
     * Parcels are positional, so this order must match writeToParcel exactly: int carId,
     * maxMileage, minMileage, float average, three strings, long priceSum, fuelType, double
     * distance, float fuelAmount. Otherwise every later field reads shifted bytes.
     */
    public AverageFuelConsumption(Parcel in) {
    	carId = in.readInt();
		maxMileage = in.readInt();
		minMileage = in.readInt();
		averageFuelConsumption = in.readFloat();
		brand = in.readString();
		model = in.readString();
		licensePlate = in.readString();
		priceSum = in.readLong();
		fuelType = in.readString();
		traveledDistance = in.readDouble();		
		fuelAmount = in.readFloat();		
	}
    
	@Override
	public int describeContents() {
		// Zero means the flattened content holds no file descriptors.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order differs from the field declarations; change it and the Parcel constructor
		// together, adding any new field at the same position in both.
		dest.writeInt(carId);
		dest.writeInt(maxMileage);
		dest.writeInt(minMileage);
		dest.writeFloat(averageFuelConsumption);
		dest.writeString(brand);
		dest.writeString(model);
		dest.writeString(licensePlate);
		dest.writeLong(priceSum);
		dest.writeString(fuelType);
		dest.writeDouble(traveledDistance);
		dest.writeFloat(fuelAmount);
	}
}
