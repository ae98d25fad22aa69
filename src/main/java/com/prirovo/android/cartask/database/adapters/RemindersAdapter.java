/*
 * Finds expenses whose reminders are due. getMaxMileageByCarID collects the highest recorded
 * mileage per car. getAllExpensesWithActiveReminders uses that map to select, for each car, active
 * reminders whose mileage plus tillMileage is below that maximum, and then adds active reminders
 * whose tillDate has passed. All queries join profiles, expensesTypes and fuelType, so that
 * getExpensesArrayLists can build complete Expense objects from the rows. removeReminder turns a
 * reminder off by setting its flag to 0.
 */
package com.prirovo.android.cartask.database.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.SparseIntArray;

import com.prirovo.android.cartask.database.helper.BaseAdapter;
import com.prirovo.android.cartask.models.Expense;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RemindersAdapter extends BaseAdapter {

    public RemindersAdapter(Context context) {

        super(context);
    }

    public SparseIntArray getMaxMileageByCarID() {

        SparseIntArray maxArray = new SparseIntArray();

        // Cars with no expenses are absent from the map; max(mileage) is read with getInt, so only
        // its whole-number part is kept.
        String sql = " SELECT carID,  max(mileage) as mileage "
                + " FROM expenses"
                + " GROUP BY carID";

        Cursor ct = super.rawQuery(sql, null);

        if (ct.moveToFirst()) {

            while (!ct.isAfterLast()) {

                int carId = ct.getInt(ct.getColumnIndex("carID"));
                int mileage = ct.getInt(ct.getColumnIndex("mileage"));

                maxArray.put(carId, mileage);
                ct.moveToNext();
            }
        }

        ct.close();

        return maxArray;
    }

    /**
     * Expects the map from getMaxMileageByCarID; with an empty map, only date-based reminders are
     * returned.
     */
    public List<Expense> getAllExpensesWithActiveReminders(SparseIntArray maxMileageByCarID) {

        List<Expense> expenses = new ArrayList<>();

        // Remind by Mileage
        // Reminder = 1 (active reminders). Show all active reminders whose mileage + tillMileage
        // is below the maximum recorded mileage for this carId.
        for (int j = 0; j < maxMileageByCarID.size(); j++) {

            // Example: carID 3 with a maximum mileage of 15000 selects a reminder recorded at
            // 10000 with tillMileage 4000 (14000 < 15000), but not one with tillMileage 6000, and
            // not one that reaches exactly 15000, because the comparison is strict.
            String loadInfoByMileage = "SELECT expenses.*,"
                    + " profiles.brand as brand,"
                    + " profiles.model as model,"
                    + " profiles.licensePlate as licensePlate,"
                    + " expensesTypes.name as name,"
                    + "fuelType.fuelType as fuelType"
                    + " FROM expenses LEFT JOIN profiles ON expenses.carID = profiles._id"
                    + " LEFT JOIN expensesTypes ON expenses.typeExpenseID = expensesTypes._id"
                    + " LEFT JOIN fuelType ON profiles.fuelTypeID = fuelType._id"
                    + " WHERE carID = " + maxMileageByCarID.keyAt(j)
                    + " and tillMileage > 0"
                    + " and reminder = 1"
                    + " and (tillMileage + mileage) < "
                    + maxMileageByCarID.get(maxMileageByCarID.keyAt(j));

            // One query runs per car; each cursor is closed inside getExpensesArrayLists.
            Cursor ct = super.rawQuery(loadInfoByMileage, null);

            getExpensesArrayLists(ct, expenses);
        }

        // Remind by Time
        // Reminder = 1 (active reminders). If the current date is after the expense tillDate
        List<Expense> expensesDates = new ArrayList<>();

        // tillDate is compared against Date.getTime(), so it must be stored in milliseconds since
        // the epoch for this comparison to hold.
        String loadInfoByDate = "SELECT expenses.*,"
                + " profiles.brand as brand,"
                + " profiles.model as model,"
                + " profiles.licensePlate as licensePlate,"
                + " expensesTypes.name as name,"
                + "fuelType.fuelType as fuelType"
                + " FROM expenses LEFT JOIN profiles ON expenses.carID = profiles._id"
                + " LEFT JOIN expensesTypes ON expenses.typeExpenseID = expensesTypes._id"
                + " LEFT JOIN fuelType ON profiles.fuelTypeID = fuelType._id"
                + " WHERE tillDate > 0"
                + " and reminder = 1"
                + " and tillDate < " + new Date().getTime();

        Cursor ct = super.rawQuery(loadInfoByDate, null);

        getExpensesArrayLists(ct, expensesDates);

        // Added to the main ArrayList
        for (Expense e : expensesDates) {

            // contains uses Expense.equals, so whether an expense that is due by both mileage and
            // date appears once depends on how Expense defines equality.
            if (!expenses.contains(e))
                expenses.add(e);
        }

        // Reminders due by mileage come first, followed by those due only by date.
        return expenses;
    }


    /**
     * Load all reminders that have been saved in the database
     *
     * @return list of expenses with an active reminder
     */
    public List<Expense> getAllReminders() {

        List<Expense> expenses = new ArrayList<>();

        // This query has no mileage or date condition, so it returns active reminders whether or
        // not they are due.
        String loadInfoByDate = "SELECT expenses.*,"
                + " profiles.brand as brand,"
                + " profiles.model as model,"
                + " profiles.licensePlate as licensePlate,"
                + " expensesTypes.name as name,"
                + "fuelType.fuelType as fuelType"
                + " FROM expenses LEFT JOIN profiles ON expenses.carID = profiles._id"
                + " LEFT JOIN expensesTypes ON expenses.typeExpenseID = expensesTypes._id"
                + " LEFT JOIN fuelType ON profiles.fuelTypeID = fuelType._id"
                + " WHERE reminder = 1";

        Cursor ct = super.rawQuery(loadInfoByDate, null);

        getExpensesArrayLists(ct, expenses);

        return expenses;
    }

    /**
     * Appends one Expense per row to the given list, returns that same list, and closes the
     * cursor, so callers must not use the cursor afterwards. The column names come from the
     * aliases in the queries above.
     */
    private List<Expense> getExpensesArrayLists(Cursor ct, List<Expense> expenses) {

        if (ct.moveToFirst()) {

            while (!ct.isAfterLast()) {

                int id = ct.getInt(ct.getColumnIndex("_id"));
                String brand = ct.getString(ct.getColumnIndex("brand"));
                String model = ct.getString(ct.getColumnIndex("model"));
                String licenceplate = ct.getString(ct.getColumnIndex("licensePlate"));
                // mileage, price and fuelAmount are read with getInt, so any fractional part that
                // is stored is dropped.
                int mileage = ct.getInt(ct.getColumnIndex("mileage"));
                int tillMileage = ct.getInt(ct.getColumnIndex("tillMileage"));
                int price = ct.getInt(ct.getColumnIndex("price"));
                String expensetype = ct.getString(ct.getColumnIndex("name"));
                String description = ct.getString(ct.getColumnIndex("description"));
                long date = ct.getLong(ct.getColumnIndex("date"));
                long tillDate = ct.getLong(ct.getColumnIndex("tillDate"));
                int reminder = ct.getInt(ct.getColumnIndex("reminder"));
                int fuelAmount = ct.getInt(ct.getColumnIndex("fuelAmount"));
                // interval reads tillMileage again, so it always equals tillMileage.
                int interval = ct.getInt(ct.getColumnIndex("tillMileage"));
                int carId = ct.getInt(ct.getColumnIndex("carID"));
                int expensetypeId = ct.getInt(ct.getColumnIndex("typeExpenseID"));
                String fuelType = ct.getString(ct.getColumnIndex("fuelType"));

                Expense expense = new Expense(
                        id, brand, model, licenceplate, expensetype,
                        mileage, tillMileage, date, tillDate,
                        description, reminder, interval, price, fuelAmount,
                        carId, expensetypeId, fuelType);

                expenses.add(expense);

                ct.moveToNext();
            }
        }

        ct.close();

        return expenses;
    }

    public long removeReminder(int expensesID) {

        ContentValues cv = new ContentValues();
        cv.put("reminder", 0);

        // Setting reminder to 0 takes the expense out of both due queries and out of
        // getAllReminders without deleting it.
        return super.update("expenses", cv, "_id = " + expensesID, null);
    }

}
