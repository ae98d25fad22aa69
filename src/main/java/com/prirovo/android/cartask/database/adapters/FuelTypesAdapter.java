/*
 * Read-only access to the fuelType table: list every fuel type name, or translate between a name
 * and its _id. Each method opens a cursor through BaseAdapter, walks it and closes it.
 */
package com.prirovo.android.cartask.database.adapters;

import android.content.Context;
import android.database.Cursor;

import com.prirovo.android.cartask.database.helper.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class FuelTypesAdapter extends BaseAdapter {

    public FuelTypesAdapter(Context context) {

        super(context);

    }

    public List<String> getFuelTypes() {

        Cursor ct;

        // Stays null when the table has no rows, so callers must handle null rather than an empty
        // list.
        List<String> fuelTypes = null;

        ct = super.fetchTableData("fuelType", null);

        if (ct.moveToFirst()) {

            fuelTypes = new ArrayList<>();

            while (!ct.isAfterLast()) {

                String type = ct.getString(ct.getColumnIndex("fuelType"));

                // The cursor advances before add, but type was already read, so each row's own
                // value is added.
                ct.moveToNext();

                fuelTypes.add(type);
            }
        }

        ct.close();
        return fuelTypes;
    }

    public long getFuelTypeIdByName(String fuelTypeName) {

        // 0 is returned when no row matches.
        long fuelTypeId = 0;

        // String.valueOf turns a null name into the text "null", so a null argument is searched
        // for as that literal instead of throwing.
        Cursor ct = super.fetchRow(
                "fuelType",
                null,
                "fuelType = ?",
                new String[]{String.valueOf(fuelTypeName)},
                null,
                null,
                null
        );

        if (ct.moveToFirst()) {

            // If several rows share the name, the loop keeps the id of the last one.
            while (!ct.isAfterLast()) {

                fuelTypeId = ct.getLong(ct.getColumnIndex("_id"));

                ct.moveToNext();
            }
        }
        ct.close();

        return fuelTypeId;
    }

    public String getFuelTypeNameById(int theFuelId) {

        String fuelTypeName = "";

        Cursor ct = super.fetchRow(
                "fuelType",
                null,
                "_id = ?",
                new String[]{String.valueOf(theFuelId)},
                null,
                null,
                null
        );

        if (ct.moveToFirst()) {

            // Loops over all matches and keeps the last name; the empty string is returned when
            // there is none.
            while (!ct.isAfterLast()) {

                fuelTypeName = ct.getString(ct.getColumnIndex("fuelType"));

                ct.moveToNext();
            }
        }
        ct.close();

        return fuelTypeName;
    }

}
