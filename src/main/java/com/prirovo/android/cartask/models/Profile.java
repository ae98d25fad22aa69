/*
 * Holds one car profile as seven fields that are set once and only read, and lets Android carry it
 * between components in a Parcel. writeToParcel writes the fields in declaration order. The Parcel
 * constructor reads them back through the main constructor in that same order. CREATOR is the
 * static hook Android looks up to rebuild single instances and arrays.
 */
package com.prirovo.android.cartask.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the profiles table: a car of the driver.
 */
public class Profile implements Parcelable {

    private int id;
    private int isDefault;
    private String brand;
    private String model;
    private String licensePlate;
    /**
     * The creation time is a long, written with writeLong and read with readLong; the constructor
     * parameter is named createdDate while the field and getter keep the underscore.
     */
    private long created_date;
    private int fuelTypeId;

    public Profile(int id, int isDefault, String brand, String model,
                   String licensePlate, long createdDate, int fuelTypeId) {

        this.id = id;
        this.isDefault = isDefault;
        this.brand = brand;
        this.model = model;
        this.licensePlate = licensePlate;
        this.created_date = createdDate;
        this.fuelTypeId = fuelTypeId;
    }

    /**
     * Field order and types must mirror writeToParcel exactly.
     */
    public Profile(Parcel in) {

        // Java evaluates arguments left to right, so the reads consume the parcel in the order id,
        // isDefault, brand, model, licensePlate, created date, fuelTypeId. That is the order
        // writeToParcel writes them in.
        this(in.readInt(), in.readInt(), in.readString(), in.readString(),
                in.readString(), in.readLong(), in.readInt());
    }

    public int getId() {
        return id;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public String getBrand() {
        return brand;
    }

    public String getModel() {
        return model;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public long getCreated_date() {
        return created_date;
    }

    public int getFuelTypeId() {
        return fuelTypeId;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(id);
        dest.writeInt(isDefault);
        dest.writeString(brand);
        dest.writeString(model);
        dest.writeString(licensePlate);
        dest.writeLong(created_date);
        dest.writeInt(fuelTypeId);
    }

    public static final Creator<Profile> CREATOR = new Creator<Profile>() {
        public Profile createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor, so reading stays in one place.
            return new Profile(source);
        }

        public Profile[] newArray(int size) {
            return new Profile[size];
        }
    };
}
