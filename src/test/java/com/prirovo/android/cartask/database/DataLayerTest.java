/*
 * Checks, against a real SQLite database under Robolectric, the rules that the profile, expense,
 * reminder and measuring-unit adapters keep. Each test starts from TestDb.reset, adds cars and
 * expenses through the TestDb helpers, then asks the adapters for results and compares them with
 * numbers worked out by hand. setUp rebuilds the context and the two adapters that every test
 * uses, while the tests that need reminder or unit adapters make them themselves. Expense id lists
 * are sorted before comparison, so no assertion rests on the order in which a query returns rows.
 */
package com.prirovo.android.cartask.database;

import android.content.ContentValues;
import android.content.Context;

import com.prirovo.android.cartask.TestDb;
import com.prirovo.android.cartask.database.adapters.ExpensesAdapter;
import com.prirovo.android.cartask.database.adapters.MeasuringUnitsAdapter;
import com.prirovo.android.cartask.database.adapters.ProfilesAdapter;
import com.prirovo.android.cartask.database.adapters.RemindersAdapter;
import com.prirovo.android.cartask.models.AverageFuelConsumption;
import com.prirovo.android.cartask.models.DistanceUnits;
import com.prirovo.android.cartask.models.Expense;
import com.prirovo.android.cartask.models.MeasuringUnit;
import com.prirovo.android.cartask.models.Profile;
import com.prirovo.android.cartask.models.VolumeUnits;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.prirovo.android.cartask.TestDb.FUEL;
import static com.prirovo.android.cartask.TestDb.INSURANCE;
import static com.prirovo.android.cartask.TestDb.MAINTENANCE;
import static com.prirovo.android.cartask.TestDb.car;
import static com.prirovo.android.cartask.TestDb.day;
import static com.prirovo.android.cartask.TestDb.expense;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules of the database adapters that the jobs rest on, on a real SQLite database. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private Context context;
    private ProfilesAdapter profiles;
    private ExpensesAdapter expenses;

    @Before
    public void setUp() throws Exception {
        // This runs before the adapters are built; the first test asserts that no profiles exist
        // right after it, so one test does not see another's rows.
        TestDb.reset();
        context = RuntimeEnvironment.getApplication();
        profiles = new ProfilesAdapter(context);
        expenses = new ExpensesAdapter(context);
    }

    /**
     * Turns expenses into their ids, sorted ascending, so assertions hold whatever order the
     * adapter returns; an empty list gives an empty list.
     */
    private static List<Integer> ids(List<Expense> list) {
        List<Integer> ids = new ArrayList<>();
        for (Expense e : list) {
            ids.add(e.getId());
        }
        Collections.sort(ids);
        return ids;
    }

    @Test
    public void profilesKeepOneDefaultAndDeleteWithTheirExpenses() throws Exception {
        // With no profiles the adapter gives null, not an empty list.
        assertNull(profiles.getProfiles());
        int audi = car(context, "Audi", "CA1111", true);
        int bmw = car(context, "BMW", "CA2222", false);
        expense(context, audi, FUEL, "01/10/2026", 1000, 40, 5000);
        expense(context, bmw, FUEL, "01/10/2026", 500, 30, 4000);

        // Making the BMW the default must clear the Audi flag set at creation, leaving exactly one
        // profile with isDefault 1.
        profiles.setDefaultProfile(bmw);
        int defaults = 0;
        for (Profile p : profiles.getProfiles()) {
            defaults += p.getIsDefault();
            assertEquals(p.getId() == bmw ? 1 : 0, p.getIsDefault());
        }
        assertEquals(1, defaults);

        // Deleting a profile returns the count of rows removed, and its expenses stay until
        // deleteExpensesByCarId, which gives true when it removed rows and false on a second call
        // that finds none.
        assertEquals(1, profiles.deleteProfileById(audi));
        assertTrue(expenses.deleteExpensesByCarId(audi));
        assertFalse(expenses.deleteExpensesByCarId(audi));
        assertEquals(1, profiles.getProfiles().size());
        assertFalse(expenses.isExpensesByCarId(audi));
        assertTrue(expenses.isExpensesByCarId(bmw));
    }

    @Test
    public void recordsByParamsFilterByCarTypeAndDates() throws Exception {
        int audi = car(context, "Audi", "CA1111", true);
        int bmw = car(context, "BMW", "CA2222", false);
        int a1 = expense(context, audi, FUEL, "01/10/2026", 1000, 40, 5000);
        int a2 = expense(context, audi, INSURANCE, "02/10/2026", 0, 0, 30000);
        int a3 = expense(context, audi, FUEL, "03/10/2026", 1500, 35, 4500);
        int b1 = expense(context, bmw, FUEL, "02/10/2026", 500, 30, 4000);

        // A car or type of 0 and an empty date string each mean no filter on that field.
        assertEquals(Arrays.asList(a1, a2, a3, b1), ids(expenses.getRecordsByParams(0, 0, "", "")));
        assertEquals(Arrays.asList(a1, a2, a3), ids(expenses.getRecordsByParams(audi, 0, "", "")));
        assertEquals(Arrays.asList(a1, a3, b1), ids(expenses.getRecordsByParams(0, FUEL, "", "")));
        // Bounds are inclusive: the 02/10 start keeps a2, dated 02/10, and the 02/10 end on the
        // next line keeps it too.
        assertEquals(Arrays.asList(a2, a3), ids(expenses.getRecordsByParams(audi, 0, "02/10/2026", "")));
        assertEquals(Arrays.asList(a1, a2), ids(expenses.getRecordsByParams(audi, 0, "", "02/10/2026")));
        // Dates read month first: the February range keeps only b1, since a1 and a3 fall in
        // January and March and a2 is not fuel.
        assertEquals(Arrays.asList(b1), ids(expenses.getRecordsByParams(0, FUEL, "02/01/2026", "02/28/2026")));
    }

    @Test
    public void averageFuelConsumptionInLitersAndInMilesPerGallon() throws Exception {
        int audi = car(context, "Audi", "CA1111", true);
        int bmw = car(context, "BMW", "CA2222", false);
        expense(context, audi, FUEL, "01/10/2026", 1000, 40, 5000);
        expense(context, audi, FUEL, "02/10/2026", 1500, 35, 4500);
        expense(context, audi, FUEL, "03/10/2026", 2000, 30, 4000);
        // A single fill-up spans no distance, so the second car has no average.
        expense(context, bmw, FUEL, "01/10/2026", 700, 20, 3000);

        // The numbers fit the Audi's first two fill-ups counted against its mileage span: 40 + 35
        // = 75 litres over 2000 - 1000 = 1000 km gives 7.5 per 100 km, and 5000 + 4500 = 9500 is
        // the price sum.
        List<AverageFuelConsumption> afc =
                expenses.getMultipleAverageFuelConsumption(context, Arrays.asList(audi, bmw), 0, 0);
        assertEquals(1, afc.size());
        assertEquals(audi, afc.get(0).getCarId());
        assertEquals(7.5, afc.get(0).getAverageFuelConsumption(), 0.001);
        assertEquals(1000, afc.get(0).getTraveledDistance(), 0.001);
        assertEquals(9500, afc.get(0).getPriceSum());

        ContentValues units = new ContentValues();
        units.put("distanceUnit", DistanceUnits.MILE.name());
        units.put("volumeUnit", VolumeUnits.US_GALLON.name());
        // This writes the unit row directly instead of through setUnits, so the stored mileages
        // and fuel amounts are not converted but are now read as miles and US gallons.
        expenses.update("measuringUnits", units, "_id = 1", null);
        // An empty car list still returns the Audi's average.
        afc = expenses.getMultipleAverageFuelConsumption(context, new ArrayList<Integer>(), 0, 0);
        // In miles per gallon the same data gives distance over fuel: 1000 / 75 = 13.33, where
        // litres gave fuel per 100 distance units.
        assertEquals(13.33, afc.get(0).getAverageFuelConsumption(), 0.001);
    }

    @Test
    public void priceReferenceSumsPerCarAndType() throws Exception {
        int audi = car(context, "Audi", "CA1111", true);
        int bmw = car(context, "BMW", "CA2222", false);
        expense(context, audi, FUEL, "01/10/2026", 1000, 40, 5000);
        expense(context, audi, FUEL, "02/10/2026", 1500, 35, 4500);
        expense(context, audi, INSURANCE, "02/10/2026", 0, 0, 30000);
        expense(context, bmw, FUEL, "02/10/2026", 500, 30, 4000);

        // Sums price per car and expense type over the given types and cars, with 0 for both dates
        // meaning no date limit: Audi fuel 5000 + 4500 = 9500, Audi insurance 30000 and BMW fuel
        // 4000 make three rows.
        List<Expense> sums = expenses.getPriceReference(0, 0,
                new ArrayList<>(Arrays.asList(FUEL, INSURANCE)), new ArrayList<>(Arrays.asList(audi, bmw)));
        assertEquals(3, sums.size());
        for (Expense e : sums) {
            long expected = e.getCarId() == bmw ? 4000 : e.getExpensetypeId() == FUEL ? 9500 : 30000;
            assertEquals(expected, e.getPrice());
        }

        // Starting from 1 February drops the January 5000 fill-up, leaving 4500 for the Audi's
        // fuel, while an end of 0 still sets no upper bound.
        sums = expenses.getPriceReference(day("02/01/2026"), 0,
                new ArrayList<>(Arrays.asList(FUEL)), new ArrayList<>(Arrays.asList(audi)));
        assertEquals(1, sums.size());
        assertEquals(4500, sums.get(0).getPrice());
    }

    @Test
    public void remindersAreDueByPastDateOrExceededMileage() throws Exception {
        int audi = car(context, "Audi", "CA1111", true);
        int bmw = car(context, "BMW", "CA2222", false);
        RemindersAdapter reminders = new RemindersAdapter(context);

        Expense service = new Expense();
        service.setCarId(audi);
        service.setExpensetypeId(MAINTENANCE);
        service.setMileage(10000);
        service.setTillMileage(5000);
        service.setReminder(1);
        // A maintenance reminder that is due by mileage, set at 10000 with a tillMileage of 5000.
        int serviceId = (int) expenses.insertExpense(service);

        Expense insurance = new Expense();
        insurance.setCarId(bmw);
        insurance.setExpensetypeId(INSURANCE);
        // Due one day (86400000 ms) from now, so not yet active.
        insurance.setTillDate(System.currentTimeMillis() + 86400000L);
        insurance.setReminder(1);
        int insuranceId = (int) expenses.insertExpense(insurance);

        // Neither reminder is due yet: the Audi has reached no more than 10000 and the insurance
        // date still lies ahead.
        assertTrue(reminders.getAllExpensesWithActiveReminders(reminders.getMaxMileageByCarID()).isEmpty());

        // A reading of 15001 passes 10000 + 5000 = 15000, which makes the service reminder active
        // while the insurance still waits.
        expense(context, audi, FUEL, "03/10/2026", 15001, 40, 5000);
        assertEquals(Arrays.asList(serviceId),
                ids(reminders.getAllExpensesWithActiveReminders(reminders.getMaxMileageByCarID())));

        ContentValues past = new ContentValues();
        // Moving the till date a day into the past makes the insurance reminder due as well.
        past.put("tillDate", System.currentTimeMillis() - 86400000L);
        expenses.update("expenses", past, "_id = " + insuranceId, null);
        assertEquals(Arrays.asList(serviceId, insuranceId),
                ids(reminders.getAllExpensesWithActiveReminders(reminders.getMaxMileageByCarID())));

        // Removing a reminder takes the expense off the active list even though its mileage still
        // qualifies.
        reminders.removeReminder(serviceId);
        assertEquals(Arrays.asList(insuranceId),
                ids(reminders.getAllExpensesWithActiveReminders(reminders.getMaxMileageByCarID())));
    }

    @Test
    public void setUnitsRewritesStoredMileageAndFuel() throws Exception {
        int audi = car(context, "Audi", "CA1111", true);
        int id = expense(context, audi, FUEL, "01/10/2026", 100, 10, 5000);
        MeasuringUnitsAdapter units = new MeasuringUnitsAdapter(context);

        MeasuringUnit milesAndGallons = new MeasuringUnit();
        milesAndGallons.setDistanseUnit(DistanceUnits.MILE);
        milesAndGallons.setVolumedUnit(VolumeUnits.US_GALLON);
        // Unlike the direct table update in the fuel test, setUnits rewrites stored rows: 100 km ×
        // 0.62137 = 62.137 miles and 10 L × 0.26417 = 2.6417 US gallons.
        assertTrue(units.setUnits(milesAndGallons));

        Expense stored = expenses.getRecordById(id);
        assertEquals(62.137, stored.getMileage(), 0.001);
        assertEquals(2.6417, stored.getFuelAmount(), 0.0001);
        assertEquals(DistanceUnits.MILE, units.getMeasuringUnits().getDistanseUnit());
        assertEquals(VolumeUnits.US_GALLON, units.getMeasuringUnits().getVolumedUnit());

        MeasuringUnit back = new MeasuringUnit();
        back.setDistanseUnit(DistanceUnits.KILLOMETER);
        back.setVolumedUnit(VolumeUnits.LITER);
        // Converting back gives 100 and 10 again within 0.001, so a round trip loses only
        // rounding.
        assertTrue(units.setUnits(back));
        stored = expenses.getRecordById(id);
        assertEquals(100, stored.getMileage(), 0.001);
        assertEquals(10, stored.getFuelAmount(), 0.001);
    }
}
