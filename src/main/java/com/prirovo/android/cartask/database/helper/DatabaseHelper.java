/*
 * Creates, seeds and upgrades the app's SQLite database through SQLiteOpenHelper, and hands out
 * one shared helper. onCreate runs the five table create statements in order. It then inserts one
 * measuring-unit row and the default fuel type and expense type names. onUpgrade drops the
 * expenses, profiles, expense type and fuel type tables, then calls onCreate again, so rows in
 * those tables are lost when the version rises. close is overridden with an empty body, so callers
 * cannot close the shared connection through it.
 */
package com.prirovo.android.cartask.database.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.prirovo.android.cartask.database.tables.ExpensesTable;
import com.prirovo.android.cartask.database.tables.ExpensesTypeTable;
import com.prirovo.android.cartask.database.tables.FuelTypesTable;
import com.prirovo.android.cartask.database.tables.MeasuringUnitsTable;
import com.prirovo.android.cartask.database.tables.ProfilesTable;
import com.prirovo.android.cartask.database.tables.defaults.ExpensesTypes;
import com.prirovo.android.cartask.database.tables.defaults.FuelTypes;
import com.prirovo.android.cartask.models.DistanceUnits;
import com.prirovo.android.cartask.models.VolumeUnits;

public class DatabaseHelper extends SQLiteOpenHelper {

	    public static final String DATABASE_NAME = "carTask.db";
	    /**
	     * The platform compares this with the version stored in the database file and calls
	     * onUpgrade when this number is higher.
	     */
	    public static final int DATABASE_VERSION = 1;
	    private static final String UPGRATE_LOGGER_STRING = "Upgrading database to version ";

	/*singleton implementation*/
    private static DatabaseHelper helperInstance = null;
    
    /**
     * Private, so instances come only from getInstance.
     */
    private DatabaseHelper(Context context)
    {
        super(context, DatabaseHelper.DATABASE_NAME,null,DatabaseHelper.DATABASE_VERSION);
    }

    /**
     * The helper is built on the first call with that call's context; every later call returns the
     * same object and ignores its context argument.
     */
    public static DatabaseHelper getInstance(final Context context)
    {
        if(helperInstance == null)
            helperInstance = new DatabaseHelper(context);
        return helperInstance;
    }

    @Override
    public synchronized void close()
    {
    }

    @Override
    public void onCreate(SQLiteDatabase db) 
    {
        db.execSQL(MeasuringUnitsTable.CREATE_STATEMENT);
        db.execSQL(ExpensesTable.CREATE_STATEMENT);
        db.execSQL(ProfilesTable.CREATE_STATEMENT);
        db.execSQL(ExpensesTypeTable.CREATE_STATEMENT);
        db.execSQL(FuelTypesTable.CREATE_STATEMENT);
        // Stores the enum constant names from name(), not display strings, giving one row that
        // holds the distance and volume units.
        ContentValues meas = new ContentValues();
        meas.put(MeasuringUnitsTable.DISTANCE_UNIT, DistanceUnits.KILLOMETER.name());
        meas.put(MeasuringUnitsTable.VOLUME_UNIT, VolumeUnits.LITER.name());
        db.insert(MeasuringUnitsTable.TABLE_NAME, null, meas);
        
        
        // One ContentValues is reused: each put replaces the single fuelType key, so each insert
        // writes exactly one row. On a fresh table the autoincrement ids follow this order: diesel
        // 1, gas 2, gasoline 3.
        ContentValues ft = new ContentValues();
        ft.put(FuelTypesTable.FUEL_TYPE, FuelTypes.DIESEL.getValue());
        db.insert(FuelTypesTable.TABLE_NAME, null, ft);
        ft.put(FuelTypesTable.FUEL_TYPE, FuelTypes.GAS.getValue());
        db.insert(FuelTypesTable.TABLE_NAME, null, ft);
        ft.put(FuelTypesTable.FUEL_TYPE, FuelTypes.GASOLINE.getValue());
        db.insert(FuelTypesTable.TABLE_NAME, null, ft);
        
        // The ids follow this insertion order, not the enum's declaration order: fuel 1, insurance
        // 2, maintenance 3, vignette 4, fine 5, parking 6, car wash 7.
        ContentValues expTypes = new ContentValues();
        expTypes.put(ExpensesTypeTable.NAME, ExpensesTypes.FUEL.getValue());
        db.insert(ExpensesTypeTable.TABLE_NAME, null, expTypes);
        expTypes.put(ExpensesTypeTable.NAME, ExpensesTypes.INSURANCE.getValue());
        db.insert(ExpensesTypeTable.TABLE_NAME, null, expTypes);
        expTypes.put(ExpensesTypeTable.NAME, ExpensesTypes.MAINTENANCE.getValue());
        db.insert(ExpensesTypeTable.TABLE_NAME, null, expTypes);
        expTypes.put(ExpensesTypeTable.NAME, ExpensesTypes.VIGNETTE.getValue());
        db.insert(ExpensesTypeTable.TABLE_NAME, null, expTypes);
        expTypes.put(ExpensesTypeTable.NAME, ExpensesTypes.FINE.getValue());
        db.insert(ExpensesTypeTable.TABLE_NAME, null, expTypes);
        expTypes.put(ExpensesTypeTable.NAME, ExpensesTypes.PARKING.getValue());
        db.insert(ExpensesTypeTable.TABLE_NAME, null, expTypes);
        expTypes.put(ExpensesTypeTable.NAME, ExpensesTypes.CAR_WASH.getValue());
        db.insert(ExpensesTypeTable.TABLE_NAME, null, expTypes);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
    {
        Log.w(DatabaseHelper.class.getName(), UPGRATE_LOGGER_STRING + newVersion);
        db.execSQL("DROP TABLE IF EXISTS " + ExpensesTable.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + ProfilesTable.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + ExpensesTypeTable.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + FuelTypesTable.TABLE_NAME);
        onCreate(db);
    }
}
