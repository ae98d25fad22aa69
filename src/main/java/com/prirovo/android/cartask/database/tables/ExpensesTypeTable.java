/*
 * Names the expense type table: an autoincrement _id and a required name text, seeded by the
 * helper.
 */
package com.prirovo.android.cartask.database.tables;

import com.prirovo.android.cartask.database.tables.defaults.SQLiteTable;

public class ExpensesTypeTable implements SQLiteTable{
	public static final String TABLE_NAME = "expensesTypes";
	public static final String NAME = "name";
	
	public static final String CREATE_STATEMENT = "create table " + TABLE_NAME + "(" + ID + " integer primary key autoincrement, " + 
	NAME + " text not null);";
}
