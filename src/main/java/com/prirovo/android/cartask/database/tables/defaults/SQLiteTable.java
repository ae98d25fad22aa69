/*
 * Supplies the shared _id primary key column name for every table class.
 */
package com.prirovo.android.cartask.database.tables.defaults;

public interface SQLiteTable {
	public static final String ID ="_id";
}
