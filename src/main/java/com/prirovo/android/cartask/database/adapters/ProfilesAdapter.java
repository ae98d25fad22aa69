/*
 * Stores car profiles in the profiles table and resolves their fuel type through FuelTypesAdapter.
 * insertProfile and updateProfile take the fuel type as a name and look up its id, storing 0 when
 * the name is unknown; insert(Profile) takes the id directly. The read methods build Profile
 * objects for every row or for one id, or map a license plate to an id. setDefaultProfile clears
 * the default flag on every row and then sets it on one; the insert and update methods write
 * isDefault as given and do not clear it on other rows.
 */
package com.prirovo.android.cartask.database.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.prirovo.android.cartask.database.helper.BaseAdapter;
import com.prirovo.android.cartask.exception.InsertionException;
import com.prirovo.android.cartask.models.Profile;

import java.util.ArrayList;

public class ProfilesAdapter extends BaseAdapter {

    public ProfilesAdapter(Context context) {

        super(context);
    }

    public long insertProfile(
            Context context,
            String brand, int isDefault, String model,
            String licensePlate, String fueltype,
            long createdDate) throws InsertionException {

        long result = -1;
        long fuelID;
        ContentValues values;

        FuelTypesAdapter fuelTypesAdapter = new FuelTypesAdapter(context);

        // A fuel type name missing from fuelType yields id 0, which is stored without complaint.
        fuelID = fuelTypesAdapter.getFuelTypeIdByName(fueltype);

        values = new ContentValues();
        values.put("isDefault", isDefault);
        values.put("brand", brand);
        values.put("model", model);
        values.put("licensePlate", licensePlate);
        values.put("fuelTypeID", fuelID);

        result = super.insert("profiles", null, values);

        // A result of -1 is raised as InsertionException; insert(Profile) below returns the raw
        // result instead.
        if (result == -1)
            throw new InsertionException();

        return result;
    }

    /**
     * Stores the profile's fuel type id as it is, with no lookup by name.
     */
    public long insert(Profile profile) {

        ContentValues values;

        values = new ContentValues();
        values.put("isDefault", profile.getIsDefault());
        values.put("brand", profile.getBrand());
        values.put("createDate", profile.getCreated_date());
        values.put("fuelTypeID", profile.getFuelTypeId());
        values.put("licensePlate", profile.getLicensePlate());
        values.put("model", profile.getModel());

        return super.insert("profiles", null, values);
    }

    public ArrayList<Profile> getProfiles() {

        // Null, not an empty list, when there are no profiles.
        ArrayList<Profile> results = null;
        Profile profile;
        Cursor ct = super.fetchTableData("profiles", null);

        if (ct.moveToFirst()) {

            results = new ArrayList<>();

            while (!ct.isAfterLast()) {

                int id = ct.getInt(ct.getColumnIndex("_id"));
                int isdefault = ct.getInt(ct.getColumnIndex("isDefault"));
                String brand = ct.getString(ct.getColumnIndex("brand"));
                String model = ct.getString(ct.getColumnIndex("model"));
                String licensePlate = ct.getString(ct.getColumnIndex("licensePlate"));
                long createdDate = ct.getLong(ct.getColumnIndex("createDate"));
                int fuelTypeId = ct.getInt(ct.getColumnIndex("fuelTypeID"));

                profile = new Profile(id, isdefault, brand, model, licensePlate, createdDate, fuelTypeId);

                results.add(profile);

                ct.moveToNext();
            }
        }

        ct.close();

        return results;
    }

    public long deleteProfileById(long id) {

        return super.delete("profiles", id);
    }

    public Profile getProfileById(int profileID) {

        Profile profile = null;

        // The int id is concatenated, so the where clause is always a numeric comparison.
        Cursor ct = super.fetchRow(
                "profiles",
                null,
                "_id = " + profileID,
                null,
                null,
                null,
                null
        );

        if (ct.moveToFirst()) {

            int id = ct.getInt(ct.getColumnIndex("_id"));
            int isdefault = ct.getInt(ct.getColumnIndex("isDefault"));
            String brand = ct.getString(ct.getColumnIndex("brand"));
            String model = ct.getString(ct.getColumnIndex("model"));
            String licensePlate = ct.getString(ct.getColumnIndex("licensePlate"));
            long createdDate = ct.getLong(ct.getColumnIndex("createDate"));
            int fuelTypeId = ct.getInt(ct.getColumnIndex("fuelTypeID"));

            profile = new Profile(id, isdefault, brand, model, licensePlate, createdDate, fuelTypeId);

            ct.moveToNext();
        }
        ct.close();
        // Null when no profile has that id.
        return profile;
    }

    /**
     * Clears the flag on every row, because the update has no where clause.
     */
    public void clearDefaultValueForAllProfiles() {

        ContentValues cv = new ContentValues();
        cv.put("isDefault", 0);
        super.update("profiles", cv, null, null);
    }

    public int getProfileId(String licenseplate) {

        // A null plate becomes the text "null" through String.valueOf, so it matches only that
        // literal.
        Cursor ct = super.fetchRow(
                "profiles",
                new String[]{"_id"},
                "licensePlate = ?",
                new String[]{String.valueOf(licenseplate)},
                null,
                null,
                null
        );

        // -1 means no profile has this plate; if several profiles share it, the id from the first
        // returned row is used.
        int result = -1;

        if (ct.moveToFirst()) {

            result = ct.getInt(ct.getColumnIndex("_id"));
        }

        ct.close();
        return result;
    }

    public long updateProfile(
            Context context,
            int isDefault, String brand, String model,
            String licensePlate, String fuelType,
            long created_date, int id) {

        long result;

        // As in insertProfile, an unknown fuel type name stores id 0.
        FuelTypesAdapter fta = new FuelTypesAdapter(context);
        // Retrieve new fuel type ID
        long newFuelID = fta.getFuelTypeIdByName(fuelType);

        ContentValues cv = new ContentValues();
        cv.put("isDefault", isDefault);
        cv.put("brand", brand);
        cv.put("model", model);
        cv.put("licensePlate", licensePlate);
        cv.put("fuelTypeID", newFuelID);

        cv.put("createDate", created_date);
        // _id is written with its own value, so the row keeps its key.
        cv.put("_id", id);

        // The helper's result is returned as it is; elsewhere in these adapters a value above 0 is
        // read as success.
        result = super.update("profiles", cv, "_id = " + id, null);

        return result;
    }

    public long setDefaultProfile(int profileId) {

        // The reset runs across all rows first, so afterwards only profileId carries the flag; if
        // profileId does not exist, every profile ends up non-default.
        ContentValues cvReset = new ContentValues();
        cvReset.put("isDefault", 0);
        super.update("profiles", cvReset, null, null);

        // The same ContentValues object is reused, so it is cleared before the new value is put.
        cvReset.clear();
        cvReset.put("isDefault", 1);
        return super.update("profiles", cvReset, "_id = " + profileId, null);
    }
}
