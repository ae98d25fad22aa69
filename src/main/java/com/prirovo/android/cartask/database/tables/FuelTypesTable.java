/*
 * Names the fuel type table, whose table and column are both fuelType, so queries qualify it as
 * fuelType.fuelType.
 */
package com.prirovo.android.cartask.database.tables;

import com.prirovo.android.cartask.database.tables.defaults.SQLiteTable;

public class FuelTypesTable implements SQLiteTable {
	public static final String TABLE_NAME = "fuelType";
	public static final String FUEL_TYPE = "fuelType";
	
	public static final String CREATE_STATEMENT = "create table " + TABLE_NAME + "(" + ID + " integer primary key autoincrement, " + FUEL_TYPE
			+ " text not null);";
}
