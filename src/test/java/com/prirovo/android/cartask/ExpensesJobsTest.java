/*
 * Exercises the Expenses tab end to end under Robolectric. Each test resets the database, seeds
 * two cars through TestDb (the flag is true for Audi and false for BMW), starts CarsTaskActivity
 * and opens tab 1. It then drives whatever fragment is on top of that tab's stack with clicks,
 * typed keys, spinner choices and date picks. Results are checked in three places: the top
 * fragment's views, the latest dialog or toast, and raw SQL on the app database. Every view helper
 * goes through top(), so a test must start the activity before using one. After any navigation the
 * helpers follow the new screen.
 */
package com.prirovo.android.cartask;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.prirovo.android.cartask.adapters.ExpenseArrayAdapter;
import com.prirovo.android.cartask.database.helper.DatabaseHelper;
import com.prirovo.android.cartask.fragments.carexpensestab.EditExpense;
import com.prirovo.android.cartask.fragments.carexpensestab.NewExpense;
import com.prirovo.android.cartask.fragments.carexpensestab.StartExpenses;
import com.prirovo.android.cartask.models.Expense;
import com.prirovo.android.cartask.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.prirovo.android.cartask.TestDb.FINE;
import static com.prirovo.android.cartask.TestDb.FUEL;
import static com.prirovo.android.cartask.TestDb.MAINTENANCE;
import static com.prirovo.android.cartask.TestDb.day;
import static com.prirovo.android.cartask.TestDb.expense;
import static com.prirovo.android.cartask.TestUi.clickDialog;
import static com.prirovo.android.cartask.TestUi.idle;
import static com.prirovo.android.cartask.TestUi.latestDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Expenses tab, driven through the real fragments of CarsTaskActivity. */
@RunWith(RobolectricTestRunner.class)
public class ExpensesJobsTest {

    private Context context;
    private CarsTaskActivity activity;
    /**
     * Row ids of the two seeded cars as returned by TestDb.car; the carID assertions on the
     * database compare against them.
     */
    private int audi, bmw;

    @Before
    public void setUp() throws Exception {
        // Runs before each test so that rows written by an earlier test are not seen by this one.
        TestDb.reset();
        context = RuntimeEnvironment.getApplication();
        audi = TestDb.car(context, "Audi", "CA1111", true);
        bmw = TestDb.car(context, "BMW", "CB2222", false);
    }

    /**
     * May be called more than once in a test; the first test calls it again after inserting rows
     * so the home is built anew from the database.
     */
    private void start() {
        activity = TestUi.startMain();
        TestUi.openTab(activity, 1);
    }

    private Fragment top() {
        // The tab keeps its own fragment stack in Utils.stack, keyed by the tab's title string;
        // peek returns the shown fragment without removing it.
        return Utils.stack.get(context.getString(R.string.main_tab_expenses)).peek();
    }

    private View view(int id) {
        // Ids are looked up inside the top fragment's view, so one id such as R.id.price resolves
        // to whichever form is on top at that moment.
        return top().getView().findViewById(id);
    }

    private void click(int id) {
        TestUi.click(view(id));
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Types key by key, so the field's input filters see each key as a user's would. */
    private void type(int id, String keys) {
        EditText field = (EditText) view(id);
        // Clearing first makes the result only the typed keys. Each append runs the field's input
        // filters on one character, so "19.995" stops at "19.99" because the fifth key would be a
        // third decimal.
        field.setText("");
        for (char key : keys.toCharArray()) {
            field.append(String.valueOf(key));
        }
        idle();
    }

    private void choose(int spinnerId, String item) {
        TestUi.choose(view(spinnerId), item);
    }

    private void pickDate(int calendarId, String date) {
        // The text is month/day/year: "12/31/2099" splits into 12, 31 and 2099, and
        // TestUi.pickDate receives them as year 2099, month 12, day 31.
        String[] mdy = date.split("/");
        TestUi.pickDate(view(calendarId), Integer.parseInt(mdy[2]), Integer.parseInt(mdy[0]), Integer.parseInt(mdy[1]));
    }

    private String alertMessage() {
        // Reads the message through the dialog's Robolectric shadow; String.valueOf turns a null
        // message into the text "null" instead of throwing.
        return String.valueOf(shadowOf((AlertDialog) latestDialog()).getMessage());
    }

    private void assertAlert(int message) {
        // After the message matches, the positive button dismisses the alert so the form can be
        // filled again for the next step.
        assertEquals(context.getString(message), alertMessage());
        clickDialog(BUTTON_POSITIVE);
    }

    /** The rows of the Expenses home, without their separators. */
    private List<View> homeRows() {
        ViewGroup list = (ViewGroup) view(R.id.expenses_result_ll);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only data rows contain a column1_brand view; separators and any other children lack
            // it and are skipped.
            if (list.getChildAt(i).findViewById(R.id.column1_brand) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    private List<String> column(int columnId) {
        List<String> texts = new ArrayList<>();
        for (View row : homeRows()) {
            texts.add(((TextView) row.findViewById(columnId)).getText().toString());
        }
        return texts;
    }

    private int sortIcon(int imageId) {
        // Reports the drawable resource the header icon was created from, so tests compare
        // resource ids rather than images.
        return shadowOf(((ImageView) view(imageId)).getDrawable()).getCreatedFromResId();
    }

    private List<String> db(String sql, String... args) {
        // Runs raw SQL on the app's own database and flattens each row into "col|col|..."; a SQL
        // NULL appears as the text "null", since getString returns null and StringBuilder appends
        // it as such.
        Cursor c = DatabaseHelper.getInstance(context).getReadableDatabase().rawQuery(sql, args);
        List<String> rows = new ArrayList<>();
        while (c.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++) {
                row.append(i > 0 ? "|" : "").append(c.getString(i));
            }
            rows.add(row.toString());
        }
        c.close();
        return rows;
    }

    /** The names of the optional and required fields that the form shows now. */
    private String shownFields() {
        // ids and names are parallel arrays: names[i] is reported when the view ids[i] is VISIBLE;
        // INVISIBLE and GONE both count as hidden.
        int[] ids = {R.id.mileage2, R.id.liters, R.id.price, R.id.till_expense_date, R.id.tillMileage2,
                R.id.check_box_reminder};
        String[] names = {"mileage", "liters", "price", "till", "tillMileage", "reminder"};
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            if (view(ids[i]).getVisibility() == View.VISIBLE) {
                // Names join in array order with single spaces, so "mileage liters price" means
                // mileage2, liters and price are visible and the other three are hidden.
                shown.append(shown.length() > 0 ? " " : "").append(names[i]);
            }
        }
        return shown.toString();
    }

    private String today() {
        // Uses the default time zone and the MM/dd/yyyy pattern, the same text a new expense form
        // shows as its from date.
        return new SimpleDateFormat("MM/dd/yyyy").format(new Date());
    }

    /** The rows of the Find result table, each as "car|type|price|date". */
    private List<String> findRows() {
        ViewGroup table = (ViewGroup) view(R.id.table_layout);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            // Only TableRow children are results; from each, the first four cells are read as car,
            // type, price and date.
            if (table.getChildAt(i) instanceof TableRow) {
                TableRow row = (TableRow) table.getChildAt(i);
                StringBuilder text = new StringBuilder();
                for (int c = 0; c < 4; c++) {
                    text.append(c > 0 ? "|" : "").append(((TextView) row.getChildAt(c)).getText());
                }
                rows.add(text.toString());
            }
        }
        return rows;
    }

    /** Opens a multi-select spinner and returns the items its dialog lists. */
    private List<String> multiItems(View spinner) {
        TestUi.click(spinner);
        // Items are read from the latest dialog, which the spinner click just opened, and the
        // dialog is then confirmed so no dialog stays open.
        ViewGroup list = latestDialog().findViewById(R.id.multi_select);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            items.add(((TextView) list.getChildAt(i).findViewById(R.id.spinnerTextView)).getText().toString());
        }
        clickDialog(BUTTON_POSITIVE);
        return items;
    }

    private void addType(String name) {
        // Uses the add_type button of the form on top; the toast left after confirming shows
        // whether the name was refused or added.
        click(R.id.add_type);
        ((EditText) latestDialog().findViewById(R.id.dialog_fueltypeedit)).setText(name);
        clickDialog(BUTTON_POSITIVE);
    }

    /**
     * Checks that the home shows at most ten rows, most recently inserted first, and that each
     * header toggles ascending and descending with its own icon.
     */
    @Test
    public void homeListsTheLastTenNewestFirstAndSortsByTheHeaders() throws Exception {
        expense(context, audi, FUEL, "03/01/2023", 1000, 40, 5000);
        start();
        // One row uses the singular title; with ten, the plural string is formatted with the
        // count.
        assertEquals(context.getString(R.string.single_expense), text(R.id.expenses_title));
        assertEquals(1, homeRows().size());

        // Ten more, months apart, on both cars: the first one drops out of the last ten.
        String[] dates = {"01/15/2023", "11/20/2023", "05/02/2023", "08/09/2023", "02/25/2023",
                "10/01/2023", "07/30/2023", "04/12/2023", "12/24/2023", "06/18/2023"};
        long[] prices = {900, 12000, 3050, 450, 7000, 800, 15000, 2500, 600, 9900};
        for (int i = 0; i < dates.length; i++) {
            // Even indices go to Audi as fuel and odd ones to BMW as fine, with mileage 2000 + i
            // and 30 liters. Prices are cents, so 900 shows as "9.00".
            expense(context, i % 2 == 0 ? audi : bmw, i % 2 == 0 ? FUEL : FINE, dates[i], 2000 + i, 30, prices[i]);
        }
        start();
        assertEquals(String.format(context.getString(R.string.multiple_expenses), 10), text(R.id.expenses_title));
        List<String> shown = column(R.id.column4_date);
        assertEquals(10, shown.size());
        // Order follows insertion, not date: 06/18/2023 was inserted last and shows first, and
        // 01/15/2023, the first of the ten, shows tenth.
        assertEquals("06/18/2023", shown.get(0));
        assertEquals("01/15/2023", shown.get(9));

        // A header tap reorders the rows on the screen.
        // Dates months apart sort right (the (int)(a - b) comparator gave a wrong order).
        click(R.id.date_header_layout);
        // Sorting the MM/dd/yyyy texts gives date order here only because every date is in 2023;
        // across years, text order and date order would differ.
        List<String> sorted = new ArrayList<>(shown);
        Collections.sort(sorted);
        assertEquals(sorted, column(R.id.column4_date));
        // The first tap sorts ascending with the "bottom" icon; the second sorts descending with
        // the "top" icon.
        assertEquals(R.drawable.table_sort_bottom_15, sortIcon(R.id.dateImageSort));
        click(R.id.date_header_layout);
        Collections.reverse(sorted);
        assertEquals(sorted, column(R.id.column4_date));
        assertEquals(R.drawable.table_sort_top_15, sortIcon(R.id.dateImageSort));

        click(R.id.price_header_layout);
        // Ascending cents: 450 shows as "4.50" up to 15000 as "150.00". A second tap puts "150.00"
        // first.
        assertEquals(Arrays.asList("4.50", "6.00", "8.00", "9.00", "25.00", "30.50", "70.00", "99.00",
                "120.00", "150.00"), column(R.id.column3_price));
        assertEquals(R.drawable.table_sort_bottom_15, sortIcon(R.id.priceImageSort));
        // Only the active header keeps a direction icon; the date header goes back to the default
        // icon once price takes over.
        assertEquals(R.drawable.table_sort_default_10, sortIcon(R.id.dateImageSort));
        click(R.id.price_header_layout);
        assertEquals("150.00", column(R.id.column3_price).get(0));

        click(R.id.vehicle_header_layout);
        // Vehicle sort puts the five Audi rows, the even indices, before the five BMW rows; each
        // row shows the brand with "Model".
        assertEquals("Audi - Model", column(R.id.column1_brand).get(0));
        assertEquals("BMW - Model", column(R.id.column1_brand).get(9));
        click(R.id.vehicle_header_layout);
        assertEquals("BMW - Model", column(R.id.column1_brand).get(0));
        assertEquals(R.drawable.table_sort_top_15, sortIcon(R.id.vehicleImageSort));

        click(R.id.expense_type_header_layout);
        // "fine" sorts before "fuel" ascending; the second tap reverses that.
        assertEquals("fine", column(R.id.column2_expense_type).get(0));
        click(R.id.expense_type_header_layout);
        assertEquals("fuel", column(R.id.column2_expense_type).get(0));

        // Tapping a row opens that expense for editing.
        TestUi.click(homeRows().get(0));
        // After the descending type sort, row 0 is a fuel row. It opens in NewExpense with save
        // shown, the edit mode of the same form.
        assertTrue(top() instanceof NewExpense);
        assertEquals("fuel", ((TextView) view(R.id.expenses_type_spinner)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.save).getVisibility());
    }

    @Test
    public void rowsOfADeletedCarLeaveTheHome() throws Exception {
        expense(context, audi, FUEL, "01/10/2023", 1000, 40, 5000);
        expense(context, bmw, FINE, "02/10/2023", 0, 0, 2000);
        start();
        assertEquals(2, homeRows().size());

        // In the Profiles tab, delete BMW (it has an expense) after the confirmation.
        TestUi.openTab(activity, 0);
        // Child 1 of the profiles list is expected to be BMW; the plate check guards that before
        // the delete.
        View bmwRow = ((ViewGroup) activity.findViewById(R.id.profile_elements_ll)).getChildAt(1);
        assertEquals("CB2222", ((TextView) bmwRow.findViewById(R.id.profileLicensePlate)).getText().toString());
        TestUi.click(bmwRow);
        TestUi.click(activity.findViewById(R.id.deleteProfile));
        assertEquals(context.getString(R.string.profile_delete_1), TestUi.dialogTitle());
        clickDialog(BUTTON_POSITIVE);

        // Back in the Expenses tab, onUpdate rebuilds the rows, so BMW's row is gone and
        // the remaining row opens without a crash.
        TestUi.openTab(activity, 1);
        // Going back to tab 1 rebuilds the rows from the database, so only Audi remains and the
        // title goes back to singular.
        assertEquals(Arrays.asList("Audi - Model"), column(R.id.column1_brand));
        assertEquals(context.getString(R.string.single_expense), text(R.id.expenses_title));
        TestUi.click(homeRows().get(0));
        // The remaining Audi row was stored as 5000 cents and shows as "50.00" in the form.
        assertEquals("50.00", text(R.id.price));
    }

    @Test
    public void addsAnExpenseOfEachKindWithItsFieldsAndChecks() throws Exception {
        // Audi's earlier maintenance at 8000 km is what makes the later fuel entry at 5000 km need
        // a confirmation.
        expense(context, audi, MAINTENANCE, "01/10/2023", 8000, 0, 10000);
        start();
        click(R.id.expenseAdd);
        assertEquals(today(), text(R.id.from_expense_date));

        // Fuel: every required field, left empty, is named; a third decimal and a second '.' are refused.
        choose(R.id.expenses_type_spinner, "fuel");
        assertEquals("mileage liters price", shownFields());
        click(R.id.submit);
        // Validation reports the first missing field in the order mileage, price, liters; each
        // assertAlert dismisses one alert before the next field is filled.
        assertAlert(R.string.enter_mileage);
        type(R.id.mileage2, "5000");
        click(R.id.submit);
        assertAlert(R.string.enter_price);
        type(R.id.price, "19.995");
        // "19.99" is stored as 1999 cents (Utils.convertPrice once truncated it to 1998).
        assertEquals("19.99", text(R.id.price));
        click(R.id.submit);
        assertAlert(R.string.enter_fuelamount);
        // Trace: "3", "3." and "3.5" pass; "3.5." is refused as a second '.', then "3.55" passes.
        type(R.id.liters, "3.5.5");
        assertEquals("3.55", text(R.id.liters));

        // 5000 is below the 8000 stored for Audi: "no" keeps the form, "yes" saves.
        click(R.id.submit);
        // The message is read without dismissing, so the negative button can be pressed on this
        // same dialog.
        assertEquals(context.getString(R.string.mileage_cant_be_less), alertMessage());
        clickDialog(BUTTON_NEGATIVE);
        assertTrue(top() instanceof NewExpense);
        click(R.id.submit);
        clickDialog(BUTTON_POSITIVE);
        assertEquals(context.getString(R.string.record_added), TestUi.toast());
        assertTrue(top() instanceof StartExpenses);

        // Insurance for BMW: a till date before the from date is refused; the reminder is stored.
        click(R.id.expenseAdd);
        // Car spinner items read brand-model-plate.
        choose(R.id.profile_spinner, "BMW-Model-CB2222");
        choose(R.id.expenses_type_spinner, "insurance");
        assertEquals("price till reminder", shownFields());
        type(R.id.price, "300");
        // 01/01/2020 is before the from date, which is today, so range_date is raised; 12/31/2099
        // lies after it and passes.
        pickDate(R.id.till_calendar, "01/01/2020");
        click(R.id.submit);
        assertAlert(R.string.range_date);
        pickDate(R.id.till_calendar, "12/31/2099");
        TestUi.click(view(R.id.check_box_reminder));
        click(R.id.submit);

        click(R.id.expenseAdd);
        choose(R.id.expenses_type_spinner, "maintenance");
        assertEquals("mileage price till tillMileage reminder", shownFields());
        type(R.id.mileage2, "9000");
        type(R.id.price, "150");
        type(R.id.tillMileage2, "10000");
        TestUi.click(view(R.id.check_box_reminder));
        click(R.id.submit);

        // The vignette keeps its ticked box; fine, parking and car wash hide it, so no reminder.
        String[][] kinds = {{"vignette", "price till reminder"}, {"fine", "price"}, {"parking", "price"},
                {"car wash", "price"}};
        for (String[] kind : kinds) {
            click(R.id.expenseAdd);
            // Each pass first picks insurance and ticks the reminder, then switches type. The
            // stored reminder then shows whether the tick survives the switch: vignette keeps 1,
            // the other three store 0.
            choose(R.id.expenses_type_spinner, "insurance");
            TestUi.click(view(R.id.check_box_reminder));
            choose(R.id.expenses_type_spinner, kind[0]);
            assertEquals(kind[0], kind[1], shownFields());
            type(R.id.price, "10");
            click(R.id.submit);
        }

        long today = day(today());
        // Rows in _id order: carID, type, price in cents, mileage, liters, date, tillMileage and
        // reminder. Fields a type hides are stored as 0; insurance has mileage 0, and its 300 is
        // stored as 30000.
        assertEquals(Arrays.asList(
                audi + "|maintenance|10000|8000|0|" + day("01/10/2023") + "|0|0",
                audi + "|fuel|1999|5000|3.55|" + today + "|0|0",
                bmw + "|insurance|30000|0|0|" + today + "|0|1",
                audi + "|maintenance|15000|9000|0|" + today + "|10000|1",
                audi + "|vignette|1000|0|0|" + today + "|0|1",
                audi + "|fine|1000|0|0|" + today + "|0|0",
                audi + "|parking|1000|0|0|" + today + "|0|0",
                audi + "|car wash|1000|0|0|" + today + "|0|0"),
                db("SELECT carID, name, price, mileage, fuelAmount, date, tillMileage, reminder FROM expenses"
                        + " JOIN expensesTypes ON typeExpenseID = expensesTypes._id ORDER BY expenses._id"));
        // The BMW insurance row keeps the picked till date, compared through TestDb.day on the
        // same text.
        assertEquals(String.valueOf(day("12/31/2099")),
                db("SELECT tillDate FROM expenses WHERE carID = ?", String.valueOf(bmw)).get(0));
        assertTrue(top() instanceof StartExpenses);
        // The home lists the most recent insert first, so the seeded maintenance ends the list.
        assertEquals(Arrays.asList("car wash", "parking", "fine", "vignette", "maintenance", "insurance", "fuel",
                "maintenance"), column(R.id.column2_expense_type));
    }

    @Test
    public void expensesSavedWithADueReminderAreReported() throws Exception {
        start();
        // A vignette that expired, but without a ticked reminder, is not due.
        click(R.id.expenseAdd);
        choose(R.id.expenses_type_spinner, "vignette");
        pickDate(R.id.from_calendar, "01/01/2020");
        pickDate(R.id.till_calendar, "02/01/2020");
        type(R.id.price, "20");
        click(R.id.submit);
        // checkActiveReminders returns the due expenses; an empty list means nothing is due.
        assertTrue(Utils.checkActiveReminders(activity).isEmpty());

        // Maintenance at 10000 with a reminder in 5000: due once a later fuel exceeds 15000.
        click(R.id.expenseAdd);
        choose(R.id.expenses_type_spinner, "maintenance");
        type(R.id.mileage2, "10000");
        type(R.id.price, "150");
        type(R.id.tillMileage2, "5000");
        TestUi.click(view(R.id.check_box_reminder));
        click(R.id.submit);
        // The maintenance alone is not due yet, since no mileage beyond 15000 has been recorded.
        assertTrue(Utils.checkActiveReminders(activity).isEmpty());
        click(R.id.expenseAdd);
        choose(R.id.expenses_type_spinner, "fuel");
        type(R.id.mileage2, "16000");
        type(R.id.price, "80");
        type(R.id.liters, "50");
        click(R.id.submit);
        // Saving the fuel at 16000 km opens the reminders dialog at once; the negative button
        // closes it and stays in the tab.
        assertEquals(context.getString(R.string.main_reminders), TestUi.dialogTitle());
        clickDialog(BUTTON_NEGATIVE);

        // Insurance whose till date has passed, with the reminder ticked, is due at once.
        click(R.id.expenseAdd);
        choose(R.id.profile_spinner, "BMW-Model-CB2222");
        choose(R.id.expenses_type_spinner, "insurance");
        pickDate(R.id.from_calendar, "01/01/2020");
        pickDate(R.id.till_calendar, "06/01/2020");
        type(R.id.price, "300");
        TestUi.click(view(R.id.check_box_reminder));
        click(R.id.submit);
        // The dialog is open right after submit, and the due list holds Audi's maintenance and
        // BMW's insurance in that order.
        assertTrue(latestDialog().isShowing());
        assertEquals(context.getString(R.string.main_reminders), TestUi.dialogTitle());
        List<String> due = new ArrayList<>();
        for (Expense e : Utils.checkActiveReminders(activity)) {
            due.add(e.getBrand() + " " + e.getExpensetype());
        }
        assertEquals(Arrays.asList("Audi maintenance", "BMW insurance"), due);
        clickDialog(BUTTON_POSITIVE);
        // The positive button moves the action bar to navigation index 3.
        assertEquals(3, activity.getSupportActionBar().getSelectedNavigationIndex());
    }

    @Test
    public void addsOwnExpenseTypesToTheFormAndTheReports() throws Exception {
        start();
        // Opening the common reference inquiry in tab 2 puts the screen with i1_expenses_type on
        // top of the reports stack, which the check after the first own type reads.
        TestUi.openTab(activity, 2);
        TestUi.click(activity.findViewById(R.id.commonReferenceInquiry));
        TestUi.openTab(activity, 1);
        click(R.id.expenseAdd);
        // A name of only spaces is refused with cant_be_empty, and an existing name such as "fuel"
        // with record_exist.
        addType("  ");
        assertEquals(context.getString(R.string.cant_be_empty), TestUi.toast());
        addType("fuel");
        assertEquals(context.getString(R.string.record_exist), TestUi.toast());
        addType("Tolls");
        assertEquals(context.getString(R.string.record_added), TestUi.toast());
        // A type just added becomes the form's selected type.
        assertEquals("Tolls", text(R.id.expenses_type_spinner));
        // An own type shows every field and needs only the price.
        assertEquals("mileage liters price till tillMileage reminder", shownFields());
        click(R.id.submit);
        assertAlert(R.string.enter_price);
        type(R.id.price, "4.20");
        click(R.id.submit);
        // "4.20" is stored as 420 cents.
        assertEquals(Arrays.asList("Tolls|420"), db("SELECT name, price FROM expenses"
                + " JOIN expensesTypes ON typeExpenseID = expensesTypes._id"));
        String reports = context.getString(R.string.main_tab_reports);
        assertTrue(multiItems(Utils.stack.get(reports).peek().getView().findViewById(R.id.i1_expenses_type))
                .contains("Tolls"));

        // The second part switches reports to the price reference screen, then adds "Ferry" while
        // that screen is open; its spinner must list both own types.
        TestUi.openTab(activity, 2);
        TestUi.click(activity.findViewById(R.id.price_reference_button));
        TestUi.openTab(activity, 1);
        click(R.id.expenseAdd);
        addType("Ferry");
        List<String> items = multiItems(Utils.stack.get(reports).peek().getView()
                .findViewById(R.id.reports_expense_types_spinner));
        assertTrue(items.contains("Tolls"));
        assertTrue(items.contains("Ferry"));
    }

    @Test
    public void editsAnExpenseFromAHomeRowAndFromAFindResult() throws Exception {
        expense(context, audi, FUEL, "01/05/2023", 1000, 40, 5000);
        expense(context, bmw, FINE, "02/10/2023", 0, 0, 2000);
        start();
        // Row 1 is Audi's fuel, because BMW's fine was inserted later and lists first.
        TestUi.click(homeRows().get(1));
        assertEquals("Audi-Model-CA1111", text(R.id.profile_spinner));
        assertEquals("fuel", text(R.id.expenses_type_spinner));
        assertEquals("01/05/2023", text(R.id.from_expense_date));
        assertEquals("1000", text(R.id.mileage2));
        assertEquals("50.00", text(R.id.price));
        // Emptying the price and saving raises enter_price, as submit does on a new form.
        type(R.id.price, "");
        click(R.id.save);
        assertAlert(R.string.enter_price);
        // "55.5" is stored as 5550 cents and shown as "55.50".
        type(R.id.price, "55.5");
        click(R.id.save);
        assertEquals(context.getString(R.string.records_updated), TestUi.toast());
        assertTrue(top() instanceof StartExpenses);
        // Back on the home, BMW's 20.00 lists before Audi's updated 55.50.
        assertEquals(Arrays.asList("20.00", "55.50"), column(R.id.column3_price));

        click(R.id.expenseFind);
        choose(R.id.car_profile_spinner, "BMW-Model-CB2222");
        click(R.id.check);
        // The first child of the result table is clicked directly; here it is BMW's only row.
        TestUi.click(((ViewGroup) view(R.id.table_layout)).getChildAt(0));
        assertEquals("fine", text(R.id.expenses_type_spinner));
        assertEquals("20.00", text(R.id.price));
        type(R.id.price, "25");
        click(R.id.save);
        assertEquals(context.getString(R.string.records_updated), TestUi.toast());
        // Saving an expense opened from Find returns to the Find screen, EditExpense, with its
        // result already refreshed, not to the home.
        assertTrue(top() instanceof EditExpense);
        assertEquals(Arrays.asList("BMW-Model-CB2222|fine|25.00|02/10/2023"), findRows());
        // Both edits reach the database: Audi's fuel is 5550 at mileage 1000, and BMW's fine is
        // 2500 with mileage 0.
        assertEquals(Arrays.asList("5550|1000", "2500|0"), db("SELECT price, mileage FROM expenses ORDER BY _id"));
    }

    @Test
    public void deletesAnExpenseAfterConfirmation() throws Exception {
        expense(context, audi, FUEL, "01/05/2023", 1000, 40, 5000);
        expense(context, bmw, FINE, "02/10/2023", 0, 0, 2000);
        start();
        // Row 0 is BMW's fine, the last inserted.
        TestUi.click(homeRows().get(0));
        click(R.id.deleteExpense);
        // The title and the later toast are compared as literal text, not through string
        // resources.
        assertEquals("Remove ?", TestUi.dialogTitle());
        clickDialog(BUTTON_NEGATIVE);
        assertTrue(top() instanceof NewExpense);
        assertEquals(2, db("SELECT _id FROM expenses").size());
        click(R.id.deleteExpense);
        clickDialog(BUTTON_POSITIVE);
        assertEquals("Record was deleted", TestUi.toast());
        assertTrue(top() instanceof StartExpenses);
        assertEquals(Arrays.asList("fuel"), column(R.id.column2_expense_type));
        // carID is compared as the literal 1, not through audi, so this holds only while Audi's
        // row id is 1.
        assertEquals(Arrays.asList("1|5000"), db("SELECT carID, price FROM expenses"));
    }

    @Test
    public void findsExpensesByCarTypeAndDates() throws Exception {
        expense(context, audi, FUEL, "01/10/2023", 1000, 40, 5000);
        expense(context, audi, FINE, "03/15/2023", 0, 0, 2000);
        expense(context, audi, FUEL, "06/20/2023", 1500, 35, 4500);
        expense(context, bmw, FUEL, "02/01/2023", 700, 30, 4000);
        start();
        click(R.id.expenseFind);
        // Find opens with Audi and the "all" type selected.
        assertEquals("Audi-Model-CA1111", text(R.id.car_profile_spinner));
        assertEquals(context.getString(R.string.all), text(R.id.expenses_types_spinner));
        click(R.id.check);
        // With no type or date limit, Audi's three rows are found and BMW's is left out.
        assertEquals(3, findRows().size());
        choose(R.id.expenses_types_spinner, "fuel");
        click(R.id.check);
        // Only the two Audi fuel rows remain: 5000 and 4500 cents, shown as 50.00 and 45.00.
        assertEquals(Arrays.asList("Audi-Model-CA1111|fuel|50.00|01/10/2023",
                "Audi-Model-CA1111|fuel|45.00|06/20/2023"), findRows());
        pickDate(R.id.from_calendar, "06/01/2023");
        // A till date before the from date is refused with range_date. Once widened to year end,
        // only the 06/20 row lies within 06/01 to 12/31.
        pickDate(R.id.till_calendar, "01/01/2023");
        click(R.id.check);
        assertAlert(R.string.range_date);
        pickDate(R.id.till_calendar, "12/31/2023");
        click(R.id.check);
        assertEquals(Arrays.asList("Audi-Model-CA1111|fuel|45.00|06/20/2023"), findRows());

        choose(R.id.car_profile_spinner, "BMW-Model-CB2222");
        choose(R.id.expenses_types_spinner, context.getString(R.string.all));
        // Clearing both dates removes the date limits, so BMW's 02/01 row is found again.
        click(R.id.clear_from_calendar);
        click(R.id.clear_to_calendar);
        click(R.id.check);
        assertEquals(Arrays.asList("BMW-Model-CB2222|fuel|40.00|02/01/2023"), findRows());
        TestUi.click(((ViewGroup) view(R.id.table_layout)).getChildAt(0));
        assertTrue(top() instanceof NewExpense);
        assertEquals("BMW-Model-CB2222", text(R.id.profile_spinner));
        // A Find result opens in NewExpense with its stored mileage of 700.
        assertEquals("700", text(R.id.mileage2));
    }

    /** The home's adapter keeps a count its observers can read through a search and its reset. */
    @Test
    public void homeAdapterCountsFollowASearchAndItsReset() throws Exception {
        expense(context, audi, FUEL, "03/01/2024", 1000, 40, 8000);
        expense(context, bmw, FUEL, "03/02/2024", 5000, 50, 9000);
        start();
        // adapter is a private field of StartExpenses, so it is read through reflection.
        Field field = StartExpenses.class.getDeclaredField("adapter");
        field.setAccessible(true);
        ExpenseArrayAdapter adapter = (ExpenseArrayAdapter) field.get(top());
        // A one-element array lets the anonymous observer store a value the test reads; -1 means
        // it was never called.
        int[] seen = {-1};
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                seen[0] = adapter.getCount();
            }
        });
        // A filter made, but no search run yet, leaves the rows as they are.
        adapter.getFilter();
        adapter.notifyDataSetChanged();
        // Creating the filter and notifying leaves both rows in place.
        assertEquals(2, adapter.getCount());
        // "CB22" is part of BMW's plate CB2222; the observer then sees a count of 1, and after
        // resetData it sees 2 again.
        TestUi.filter(adapter, "CB22");
        assertEquals(1, seen[0]);
        adapter.resetData();
        adapter.notifyDataSetChanged();
        assertEquals(2, seen[0]);
    }

    /**
     * The Find or New form stays open in this tab while every car is deleted in the
     * Profiles tab; the device then turns and Android recreates the activity. A new car brings the
     * tab back.
     */
    @Test
    public void expenseFormsOutliveTheLastCar() throws Exception {
        // The same scenario runs first with the Find form open, then with the New form.
        for (int form : new int[] {R.id.expenseFind, R.id.expenseAdd}) {
            // setup() takes the activity through create, start and resume, so the tabs exist
            // before the first click.
            ActivityController<CarsTaskActivity> controller = Robolectric.buildActivity(CarsTaskActivity.class).setup();
            activity = controller.get();
            TestUi.openTab(activity, 1);
            click(form);
            TestUi.openTab(activity, 0);
            // Deletes the first profile row and confirms it, until the list view is gone, meaning
            // no car is left.
            while (activity.findViewById(R.id.profile_elements_ll) != null) {
                TestUi.click(((ViewGroup) activity.findViewById(R.id.profile_elements_ll)).getChildAt(0));
                TestUi.click(activity.findViewById(R.id.deleteProfile));
                clickDialog(BUTTON_POSITIVE);
            }
            Configuration turned = new Configuration(activity.getResources().getConfiguration());
            turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
            // configurationChange followed by recreate replays a device turn: the activity is
            // rebuilt with no cars in the database.
            controller.configurationChange(turned);
            activity = controller.recreate().get();
            idle();
            // A dialog is confirmed after recreation before the brand, model and plate fields are
            // filled.
            clickDialog(BUTTON_POSITIVE);
            TestUi.type(activity, R.id.brand, "Citroen");
            TestUi.type(activity, R.id.model, "C3");
            TestUi.type(activity, R.id.licenceplate, "CC3333");
            TestUi.click(activity, R.id.submit);
            TestUi.openTab(activity, 1);
            click(form);
            // The form that was open comes back with the new car selected: profile_spinner for
            // New, car_profile_spinner for Find.
            assertEquals("Citroen-C3-CC3333", text(form == R.id.expenseAdd ? R.id.profile_spinner : R.id.car_profile_spinner));
            // Resets the database and seeds Audi again so the next pass starts with one car.
            TestDb.reset();
            TestDb.car(context, "Audi", "CA1111", true);
        }
    }
}
