/*
 * Names the car profile table and its create statement. Brand, model, license plate and fuel type
 * id are required. isDefault has no constraint or default. The fuel type id holds a fuelType row
 * id, and expenses point here through their carID.
 */
package com.prirovo.android.cartask.database.tables;

import com.prirovo.android.cartask.database.tables.defaults.SQLiteTable;

public class ProfilesTable implements SQLiteTable {
	public static final String TABLE_NAME = "profiles";

	public static final String IS_DEFAULT = "isDefault"; 
	public static final String BRAND = "brand";
	public static final String MODEL = "model";
	public static final String LICENSE_PLATE = "licensePlate";
	public static final String CREATED_DATE = "createDate";
    public static final String FUEL_TYPE_ID = "fuelTypeID";
    public static final String UPLOAD = "upload";
	
	
	/**
	 * createDate is declared with type number, which SQLite accepts and treats with numeric
	 * affinity.
	 */
	public static final String CREATE_STATEMENT = "create table " + TABLE_NAME + "(" + ID + " integer primary key autoincrement, "
                + IS_DEFAULT +" integer, " +
			BRAND + " text not null, " + MODEL + " text not null, " + LICENSE_PLATE + " text not null, " + CREATED_DATE + " number, "+ 	
			FUEL_TYPE_ID + " integer not null, " + UPLOAD + " tinyint);";
	
	
}
