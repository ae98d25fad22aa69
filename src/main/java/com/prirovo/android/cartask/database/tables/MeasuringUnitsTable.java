/*
 * Names the measuring unit table: an autoincrement _id plus required distance and volume unit
 * texts, seeded with one default row.
 */
package com.prirovo.android.cartask.database.tables;

import com.prirovo.android.cartask.database.tables.defaults.SQLiteTable;

public class MeasuringUnitsTable implements SQLiteTable{
	public static final String TABLE_NAME = "measuringUnits";
	
	public static final String DISTANCE_UNIT = "distanceUnit";
	public static final String VOLUME_UNIT = "volumeUnit";
	public static final String CREATE_STATEMENT = "create table " + TABLE_NAME + "(" + ID + " integer primary key autoincrement, " +
			DISTANCE_UNIT + " text not null, " + VOLUME_UNIT + " text not null);";
}
