/*
 * Keeps the unit settings in measuringUnits and rewrites stored expense values whenever a unit
 * changes. getMeasuringUnits reads the first settings row into enums. setVolumeUnit and
 * setDistanceUnit each read the current unit, convert every expense's fuelAmount, or mileage and
 * tillMileage, from that unit to the new one row by row, and then record the new unit in the row
 * with _id 1. Because the conversion starts from the stored current unit, the expense rewrite must
 * come before the settings update, and each row is written by a separate update call.
 */
package com.prirovo.android.cartask.database.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.prirovo.android.cartask.database.helper.BaseAdapter;
import com.prirovo.android.cartask.models.DistanceUnits;
import com.prirovo.android.cartask.models.MeasuringUnit;
import com.prirovo.android.cartask.models.VolumeUnits;
import com.prirovo.android.cartask.utils.DistanceMeasuringRatio;
import com.prirovo.android.cartask.utils.LiquidMeasuringRatio;

import java.text.DecimalFormat;

public class MeasuringUnitsAdapter extends BaseAdapter {

    private final DecimalFormat DF = new DecimalFormat("#.##");

    public MeasuringUnitsAdapter(Context context) {

        super(context);
    }

    public MeasuringUnit getMeasuringUnits() {

        MeasuringUnit measuringUnit = null;

        Cursor ct = super.fetchTableData("measuringUnits", null);

        if (ct.moveToFirst()) {

            String distanceUnit = ct.getString(ct.getColumnIndex("distanceUnit"));
            measuringUnit = new MeasuringUnit();
            // valueOf throws IllegalArgumentException unless the stored text exactly matches a
            // DistanceUnits constant name, which is the form the setters write with name().
            measuringUnit.setDistanseUnit(DistanceUnits.valueOf(distanceUnit));

            String volumeUnit = ct.getString(ct.getColumnIndex("volumeUnit"));
            measuringUnit.setVolumedUnit(VolumeUnits.valueOf(volumeUnit));
        }

        ct.close();
        // Null when the table is empty.
        return measuringUnit;
    }

    public boolean setVolumeUnit(VolumeUnits toVolumeUnit) {

        // Throws NullPointerException if measuringUnits has no row, because the result is
        // dereferenced directly.
        MeasuringUnit measuringUnit = getMeasuringUnits();
        VolumeUnits fromMeasuringUnit = measuringUnit.getVolumedUnit();

        // Get the current used volume units, and update every single volume unit in the expenses table :: fuel amount of all expenses.
        Cursor ct = super.fetchRow(
                "expenses",
                new String[]{"fuelAmount", "_id"},
                null,
                null,
                null,
                null,
                null
        );

        if (ct.moveToFirst()) {

            while (!ct.isAfterLast()) {

                double fuelAmountFromDatabase = ct.getDouble(ct.getColumnIndex("fuelAmount"));
                int rowId = ct.getInt(ct.getColumnIndex("_id"));
                ContentValues cv = new ContentValues();
                String conditionValue = "_id = " + rowId;
                // The source unit is read once before the loop, so every row is converted from the
                // same unit.
                Double volumeValue = LiquidMeasuringRatio.convert(fuelAmountFromDatabase, fromMeasuringUnit, toVolumeUnit);
                cv.put("fuelAmount", volumeValue);
                // Each row is updated by its own call while the cursor over expenses is still
                // open.
                super.update("expenses", cv, conditionValue, null);
                ct.moveToNext();
            }
        }
        ct.close();

        // Update the measuring units
        ContentValues cv = new ContentValues();
        cv.put("volumeUnit", toVolumeUnit.name());
        // Only the settings row with _id 1 is updated; if that row is missing, false is returned
        // even though the expenses have already been converted.
        return super.update("measuringUnits", cv, "_id = 1", null) > 0;
    }

    /**
     * Rewrites every expense's mileage and tillMileage into the target unit, then stores the
     * target unit in the settings row. Returns true only if that settings row was updated. Throws
     * NullPointerException when measuringUnits is empty.
     */
    public boolean setDistanceUnit(DistanceUnits toDistanceUnit) {

        MeasuringUnit measuringUnit = getMeasuringUnits();
        DistanceUnits fromMeasuringUnit = measuringUnit.getDistanseUnit();

        // Get the current used distance units, and update every single distance unit in the expenses table :: mileage of all expenses.
        Cursor ct = super.fetchRow(
                "expenses",
                new String[]{"mileage", "tillMileage", "_id"},
                null,
                null,
                null,
                null,
                null
        );

        if (ct.moveToFirst()) {

            while (!ct.isAfterLast()) {

                double mileageFromDatabase = ct.getDouble(ct.getColumnIndex("mileage"));
                int rowId = ct.getInt(ct.getColumnIndex("_id"));
                ContentValues cv = new ContentValues();
                String conditionValue = "_id = " + rowId;
                Double distanceValue = DistanceMeasuringRatio.convert(mileageFromDatabase, fromMeasuringUnit, toDistanceUnit);
                cv.put("mileage", distanceValue);
                // tillMileage is converted with the same units as mileage, so the reminder
                // threshold mileage + tillMileage stays in a single unit.
                cv.put("tillMileage", DistanceMeasuringRatio.convert(ct.getDouble(ct.getColumnIndex("tillMileage")), fromMeasuringUnit, toDistanceUnit));
                super.update("expenses", cv, conditionValue, null);
                ct.moveToNext();
            }
        }
        ct.close();

        // Update the measuring units
        ContentValues cv = new ContentValues();
        cv.put("distanceUnit", toDistanceUnit.name());
        // This is the same _id 1 row that setVolumeUnit writes; both units share one settings row.
        return super.update("measuringUnits", cv, "_id = 1", null) > 0;
    }

    public boolean setUnits(MeasuringUnit measuringUnit) {

        // && short-circuits, so if the distance update reports false the volume unit is never
        // changed. Each setter rewrites the expenses even when the requested unit matches the
        // current one.
        return setDistanceUnit(measuringUnit.getDistanseUnit()) &&
                setVolumeUnit(measuringUnit.getVolumedUnit());
    }
}
