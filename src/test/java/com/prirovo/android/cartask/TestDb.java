package com.prirovo.android.cartask;

import android.content.Context;

import com.prirovo.android.cartask.database.adapters.ExpensesAdapter;
import com.prirovo.android.cartask.database.adapters.ProfilesAdapter;
import com.prirovo.android.cartask.database.helper.DatabaseHelper;
import com.prirovo.android.cartask.fragments.settings.Reminders;
import com.prirovo.android.cartask.models.Expense;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;

/**
 * Test helper: a fresh database for each test, and short ways to store cars and expenses.
 */
public final class TestDb {

    public static final int FUEL = 1, INSURANCE = 2, MAINTENANCE = 3, VIGNETTE = 4, FINE = 5;

    private TestDb() {
    }

    /**
     * A fresh process: Robolectric gives each test a new app but keeps the app's static fields, so
     * forget the database singleton and the Reminders mode.
     */
    public static void reset() throws Exception {
        Field field = DatabaseHelper.class.getDeclaredField("helperInstance");
        field.setAccessible(true);
        field.set(null, null);
        field = Reminders.class.getDeclaredField("activeReminders");
        field.setAccessible(true);
        field.set(null, false);
    }

    public static int car(Context context, String brand, String plate, boolean isDefault) throws Exception {
        return (int) new ProfilesAdapter(context).insertProfile(context, brand, isDefault ? 1 : 0,
                "Model", plate, "diesel", 0L);
    }

    public static long day(String date) throws Exception {
        return new SimpleDateFormat("MM/dd/yyyy").parse(date).getTime();
    }

    public static int expense(Context context, int carId, int typeId, String date, double mileage,
                              double fuelAmount, long priceInCents) throws Exception {
        Expense expense = new Expense();
        expense.setCarId(carId);
        expense.setExpensetypeId(typeId);
        expense.setDate(day(date));
        expense.setMileage(mileage);
        expense.setFuelAmount(fuelAmount);
        expense.setPrice(priceInCents);
        return (int) new ExpensesAdapter(context).insertExpense(expense);
    }
}
