/*
 * Represents one expense record for a car as a Parcelable for passing between components: its
 * type, mileage and date with their till values, description, reminder and interval, price and
 * fuel data. Identity is the id alone, since equals and hashCode both use only it. The full
 * constructor, the Parcel constructor and writeToParcel all handle the same seventeen values in
 * the same order. The upload field is set only through its setter and is neither a constructor
 * parameter nor written to the parcel.
 */
package com.prirovo.android.cartask.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Expense implements Parcelable {

	private int id;
	/**
	 * Neither constructor sets this field and it is not parceled, so an instance built by a
	 * constructor or rebuilt from a parcel has upload 0 until setUpload is called.
	 */
	private int upload;
	private String brand;
	private String model;
	private String licenceplate;
	private String expensetype;		
	private double mileage;
    private double tillMileage;
	private long date;
    private long tillDate;
	private String description;
	private int reminder;
	private int interval;
	private long price;
	private double fuelAmount;	
	private int carId;
	private int expensetypeId;
	private String fuelType;
	
	@Override
	public boolean equals (Object object) {
        boolean result = false;
        
        // Two Expense objects with the same id are equal even if every other field differs; since
        // new Expense() leaves id at 0, all such instances equal each other.
        if (object instanceof Expense) {
        	result = id == ((Expense) object).getId();
        } else {
            // Object.equals is identity, and a non-Expense argument, including null, can never be
            // this object, so this branch always yields false.
            result = super.equals(object);
        }
        
        return result;
	}
	
	@Override
    public int hashCode() {
        // This matches equals by hashing only the id. An Expense held in a HashSet or used as a
        // HashMap key is stranded if its id changes, so remove it before calling setId and add it
        // again afterwards.
        return id;
    }  

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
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
	public String getLicenceplate() {
		return licenceplate;
	}
	public void setLicenceplate(String licenceplate) {
		this.licenceplate = licenceplate;
	}
	public String getExpensetype() {
		return expensetype;
	}
	public void setExpensetype(String expensetype) {
		this.expensetype = expensetype;
	}
	
	public double getMileage() {
		return mileage;
	}
	public void setMileage(double mileage) {
		this.mileage = mileage;
	}

    public double getTillMileage() {
        return tillMileage;
    }
    public void setTillMileage(double tillMileage) {
        this.tillMileage = tillMileage;
    }

	public long getDate() {
		return date;
	}
	public void setDate(long date) {
		this.date = date;
	}

    public long getTillDate() {
        return tillDate;
    }
    public void setTillDate(long tillDate) {
        this.tillDate = tillDate;
    }

	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public int getReminder() {
		return reminder;
	}
	public void setReminder(int reminder) {
		this.reminder = reminder;
	}

	public int getInterval() {
		return interval;
	}
	
	public void setInterval(int interval) {
		this.interval = interval;
	}	
	
	public long getPrice() {
		return price;
	}
	public void setPrice(long price) {
		this.price = price;
	}
	
	public double getFuelAmount() {
		return fuelAmount;
	}
	
	public void setFuelAmount(double fuelAmount) {
		this.fuelAmount = fuelAmount;
	}
	
	public int getCarId() {
		return carId;
	}
	public void setCarId(int carId) {
		this.carId = carId;
	}

	public int getExpensetypeId() {
		return expensetypeId;
	}
	public void setExpensetypeId(int expensetypeId) {
		this.expensetypeId = expensetypeId;
	}

	public void setUpload(int upload) {
		this.upload = upload;
	}

	public int getUpload() {
		return upload;
	}

	public String getFuelType() {
		return fuelType;
	}

	public void setFuelType(String fuelType) {
		this.fuelType = fuelType;
	}

	/**
	 * Parameter order is the same as the parcel order; upload is not a parameter and stays 0.
	 */
	public Expense(int id, String brand, String model, String licenceplate,
			String expensetype, double mileage, double tillMileage, long date, long tillDate, String description, int reminder, int interval, long price, double fuelAmount, int carId, int expensetypeId, String fuelType) {
		super();
		this.id = id;
		this.brand = brand;
		this.model = model;
		this.licenceplate = licenceplate;
		this.expensetype = expensetype;
		this.mileage = mileage;
        this.tillMileage = tillMileage;
		this.date = date;
        this.tillDate = tillDate;
		this.description = description;
		this.reminder = reminder;
		this.interval = interval;
		this.price = price;
		this.fuelAmount = fuelAmount;
		this.carId = carId;
		this.expensetypeId = expensetypeId;
		this.fuelType = fuelType;
	}


	/**
	 * Every number, including id, starts at 0 and every string at null; the setters fill in the
	 * rest.
	 */
	public Expense() {
		super();
	}

	
	
	
	/** Static field used to regenerate object, individually or as array */
    public static final Creator<Expense> CREATOR = new Creator<Expense>() { 
        public Expense createFromParcel(Parcel source) 
        { 
              return new Expense(source); 
        } 
        public Expense[] newArray(int size) 
        { 
              return new Expense[size]; 
        }
    };
    
	
	/**
	 * Reads the seventeen values in writeToParcel's order. Parcels are positional, so inserting or
	 * moving a field on one side only makes every later read pick up the wrong bytes, for example
	 * a string read where a double was written.
	 */
	public Expense(Parcel in) {
		id = in.readInt();
		brand = in.readString();
		model = in.readString();
		licenceplate = in.readString();
		expensetype = in.readString();
		mileage = in.readDouble();
        tillMileage = in.readDouble();
		date = in.readLong();
        tillDate = in.readLong();
		description = in.readString();
		reminder = in.readInt();
		interval = in.readInt();
		price	= in.readLong();
		fuelAmount = in.readDouble();
		carId = in.readInt();
		expensetypeId = in.readInt();
		fuelType = in.readString();
	}


	@Override
	public int describeContents() {
		// Zero means no file descriptors are written.
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order defines the parcel layout; keep it in step with the Parcel constructor and
		// the full constructor.
		dest.writeInt(id);
		dest.writeString(brand);
		dest.writeString(model);
		dest.writeString(licenceplate);
		dest.writeString(expensetype);
		dest.writeDouble(mileage);
        dest.writeDouble(tillMileage);
		dest.writeLong(date);
        dest.writeLong(tillDate);
		dest.writeString(description);
		dest.writeInt(reminder);
		dest.writeInt(interval);
		dest.writeLong(price);
		dest.writeDouble(fuelAmount);
		dest.writeInt(carId);
		dest.writeInt(expensetypeId);
		dest.writeString(fuelType);		
	}
	
}
