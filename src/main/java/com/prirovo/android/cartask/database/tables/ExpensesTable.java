/*
 * Holds the expenses column names and the create statement. The key is the _id column from
 * SQLiteTable, declared autoincrement. carID and typeExpenseID hold row ids of profiles and
 * expensesTypes, but no foreign keys are declared. The join query relies on them.
 */
package com.prirovo.android.cartask.database.tables;

import com.prirovo.android.cartask.database.tables.defaults.SQLiteTable;

public class ExpensesTable implements SQLiteTable {
	public static final String TABLE_NAME = "expenses";
	public static final String CAR_ID = "carID";
	public static final String TYPE_EXPENSE_ID = "typeExpenseID";
	
	public static final String MILEAGE = "mileage";
	public static final String TILL_MILEAGE = "tillMileage";
	public static final String DATE = "date";
	public static final String TILL_DATE = "tillDate";
	public static final String DESCRIPTION = "description";
	public static final String PRICE = "price";
	public static final String UPLOAD = "upload";
	public static final String FUEL_AMOUNT = "fuelAmount";
	public static final String REMINDER = "reminder";
	/**
	 * Price is an integer and required. Reminder defaults to 1 when omitted. Dates are stored as
	 * integers.
	 */
	public static final String CREATE_STATEMENT = "create table " + TABLE_NAME + "(" + ID + " integer primary key autoincrement, " +
			CAR_ID + " integer not null, " + TYPE_EXPENSE_ID + " integer not null, " + MILEAGE + " real not null, " + TILL_MILEAGE + " real, " +
					DATE + " integer, " + DESCRIPTION + " text, " + PRICE + " integer not null, " + 
			TILL_DATE + " integer,"	+ UPLOAD + " tinyint, " + FUEL_AMOUNT + " real, " + REMINDER + " smallint default 1);";
}
