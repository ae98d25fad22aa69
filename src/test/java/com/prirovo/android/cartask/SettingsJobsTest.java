/*
 * Robolectric tests for the overflow popup, the reminders tab and the help tour, checking both
 * what the screens show and what the expenses table holds afterwards. Each test starts from a
 * fresh database holding two cars, then drives the screens with TestUi and reads rows back through
 * the static helpers reminder, rows, emptyText and column, which WidgetJobsTest also imports.
 * Robolectric records started activities without running them, so walk, tour and convert take each
 * started intent, build that activity themselves and, where needed, hand its result back to the
 * main screen with receiveResult.
 */
package com.prirovo.android.cartask;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.prirovo.android.cartask.database.adapters.ExpensesAdapter;
import com.prirovo.android.cartask.database.helper.DatabaseHelper;
import com.prirovo.android.cartask.fragments.settings.AboutActivity;
import com.prirovo.android.cartask.fragments.settings.Convert;
import com.prirovo.android.cartask.help.*;
import com.prirovo.android.cartask.models.Expense;
import com.prirovo.android.cartask.widget.CarTaskWidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Help tour, reminders tab, unit conversion, help and about from the overflow popup. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * The application is shared by every helper call, so each insert and query in a test goes
     * through the database of the same app instance.
     */
    private Application app;
    /**
     * Row ids returned by the profile insert, passed on as the car ids of expenses; only Audi is
     * the default car.
     */
    private int audi, bmw;

    @Before
    public void setUp() throws Exception {
        // Must run before any adapter is created, so the database singleton and the Reminders mode
        // left by an earlier test are not reused here.
        TestDb.reset();
        app = RuntimeEnvironment.getApplication();
        audi = TestDb.car(app, "Audi", "CA1111", true);
        bmw = TestDb.car(app, "BMW", "CB2222", false);
    }

    /** Stores an expense with a reminder; tillDate "" means none. */
    static int reminder(Context ctx, int car, int type, String date, double mileage, String tillDate,
                        double tillMileage, String description, int on) throws Exception {
        // Builds the expense row directly, with a fixed price of 1000 in the same unit as
        // TestDb.expense's priceInCents; the returned long row id is cast to int for later WHERE
        // _id queries.
        Expense e = new Expense();
        e.setCarId(car);
        e.setExpensetypeId(type);
        e.setDate(TestDb.day(date));
        e.setMileage(mileage);
        // An empty tillDate is stored as 0 rather than parsed, because SimpleDateFormat.parse
        // throws ParseException on an empty string.
        e.setTillDate(tillDate.isEmpty() ? 0 : TestDb.day(tillDate));
        e.setTillMileage(tillMileage);
        e.setDescription(description);
        e.setReminder(on);
        e.setPrice(1000);
        return (int) new ExpensesAdapter(ctx).insertExpense(e);
    }

    /** The shown reminder rows, each as "date type|description|car". */
    static List<String> rows(Activity a) {
        // The list is read only while visible, so a hidden list gives an empty result whatever
        // children it still holds.
        ViewGroup list = a.findViewById(R.id.remindersListLL);
        List<String> rows = new ArrayList<>();
        // The visibility test sits in the loop condition, so it is checked again before every row
        // is read.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.reminderName);
            // The date view already carries the type, and a hidden name gives an empty middle
            // field, so a reminder without a description reads like "03/01/2020 insurance||BMW -
            // Model CB2222".
            rows.add(((TextView) row.findViewById(R.id.reminderDate)).getText() + "|"
                    + (name.getVisibility() == View.VISIBLE ? name.getText() : "") + "|"
                    + ((TextView) row.findViewById(R.id.reminderModel)).getText());
        }
        return rows;
    }

    /**
     * Returns "" while the message is hidden, so asserting "" checks that no empty-list text is
     * shown.
     */
    static String emptyText(Activity a) {
        TextView empty = a.findViewById(R.id.emptyList);
        return empty.getVisibility() == View.VISIBLE ? empty.getText().toString() : "";
    }

    /**
     * Reads the first column of the first row as a double, which covers count(*), sum() and
     * single-field queries alike; the query must return at least one row.
     */
    static double column(Context ctx, String sql) {
        Cursor c = DatabaseHelper.getInstance(ctx).getReadableDatabase().rawQuery(sql, null);
        c.moveToFirst();
        double value = c.getDouble(0);
        c.close();
        return value;
    }

    /** Opens the overflow popup and taps one of its buttons. */
    private void popup(CarsTaskActivity main, int button) {
        // The first click on the overflow item shows the popup; the button is then looked up in
        // the latest popup window's content view.
        shadowOf(main).clickMenuItem(R.id.menu_moreoverflow);
        TestUi.click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(button));
    }

    /** Taps a button of a help page and returns the page it opens (null if none). */
    private Activity walk(Activity page, int button) {
        // getNextStartedActivity consumes the recorded intent, so each call sees only what this
        // tap started.
        TestUi.click(page, button);
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        // A help page that moves on finishes itself, so only one page is open at a time.
        assertTrue(page.isFinishing());
        // setup drives the new page through create, start and resume, so its buttons are laid out
        // and enabled before the next tap.
        return Robolectric.buildActivity(classOf(next), next).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // A missing class becomes an AssertionError, so the test fails instead of needing a
            // checked exception.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Walks Next from the first page to the last, then Back to the first, checking each page. */
    private Activity tour(Activity first, Class<?>... pages) {
        // With six pages the walk takes five Next steps and then five Back steps, and each step
        // checks the class of the page it reaches.
        Activity page = first;
        for (int i = 1; i < pages.length; i++) {
            page = walk(page, R.id.nextButtonHelp);
            assertEquals(pages[i], page.getClass());
        }
        // The last page's Next is disabled and starts nothing.
        assertFalse(page.findViewById(R.id.nextButtonHelp).isEnabled());
        assertNull(walk(page, R.id.nextButtonHelp));
        // The loop starts at pages.length - 2 because the last page is already open.
        for (int i = pages.length - 2; i >= 0; i--) {
            page = walk(page, R.id.backButtonHelp);
            assertEquals(pages[i], page.getClass());
        }
        // The first page's Back must be disabled and start nothing, just as the last page's Next
        // was.
        assertFalse(page.findViewById(R.id.backButtonHelp).isEnabled());
        assertNull(walk(page, R.id.backButtonHelp));
        // Returns the first page as reached by Back, which is a new instance rather than the
        // activity passed in.
        return page;
    }

    @Test
    public void firstRunHelpTourWalksNextAndBack() {
        // Built directly instead of through LoadingActivity, so the first-run routing is left to
        // StartTest.
        Activity intro = Robolectric.buildActivity(IntroHelpActivity.class).setup().get();
        // The first page's Back is disabled and starts nothing.
        assertFalse(intro.findViewById(R.id.backButtonHelp).isEnabled());
        assertNull(walk(intro, R.id.backButtonHelp));
        // The whole tour is walked from the intro page and ends on a fresh intro page.
        tour(intro, IntroHelpActivity.class, ProfileHelpActivity.class, ExpensesHelpActivity.class,
                ReportsHelpActivity.class, RemindersHelpActivity.class, SettingsHelpActivity.class);
    }

    @Test
    public void remindersTabListsDueReminders() throws Exception {
        // Not due: a date still ahead, a mileage not yet reached (12000 + 3000 > 14000), and a past
        // date whose reminder is off.
        reminder(app, audi, TestDb.VIGNETTE, "01/01/2020", 0, "01/01/2099", 0, "Sticker", 1);
        // The 14000 fuel entry below gives BMW the mileage that the mileage-based reminders are
        // measured against.
        reminder(app, bmw, TestDb.MAINTENANCE, "02/01/2020", 12000, "", 3000, "Tyres", 1);
        reminder(app, bmw, TestDb.INSURANCE, "03/01/2020", 0, "01/01/2021", 0, "Old", 0);
        // Price 5000 and 40 of fuel; only the mileage matters to the reminders.
        TestDb.expense(app, bmw, TestDb.FUEL, "04/01/2020", 14000, 40, 5000);
        CarsTaskActivity main = TestUi.startMain();
        // With nothing due, starting the main screen shows no reminder dialog.
        assertNull(TestUi.latestDialog());
        // Tab index 3 is the reminders tab; StartTest checks its title.
        TestUi.openTab(main, 3);
        // Active mode lists only due reminders, and with none due it shows no_active_reminders
        // rather than reminders_empty.
        TestUi.click(main, R.id.show_active_reminder);
        assertEquals(Arrays.asList(), rows(main));
        assertEquals(app.getString(R.string.no_active_reminders), emptyText(main));

        // Due: by mileage (10000 + 3000 < 14000) and by date.
        reminder(app, bmw, TestDb.MAINTENANCE, "02/02/2020", 10000, "", 3000, "Oil", 1);
        reminder(app, audi, TestDb.INSURANCE, "01/01/2020", 0, "01/01/2021", 0, "Policy", 1);
        // A new main screen is started because the due check runs at startup, which now finds two
        // due reminders and shows the main_reminders dialog.
        main = TestUi.startMain();
        assertEquals(app.getString(R.string.main_reminders), TestUi.dialogTitle());
        TestUi.clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The positive button moves the main screen to the reminders tab.
        assertEquals(3, main.getSupportActionBar().getSelectedNavigationIndex());
        // Only the two due reminders are listed; Sticker (till 2099), Tyres (15000 > 14000) and
        // Old (reminder off) stay out.
        assertEquals(Arrays.asList("02/02/2020 maintenance|Oil|BMW - Model CB2222",
                "01/01/2020 insurance|Policy|Audi - Model CA1111"), rows(main));
        assertEquals("", emptyText(main));
    }

    @Test
    public void showAllListsEveryReminderThatIsOn() throws Exception {
        // The only reminder is switched off, so even the show-all list has nothing to show.
        reminder(app, audi, TestDb.INSURANCE, "01/01/2020", 0, "01/01/2021", 0, "Off", 0);
        CarsTaskActivity main = TestUi.startMain();
        // After TestDb.reset cleared the active mode, the tab opens in show-all mode, which is why
        // the empty text is reminders_empty.
        TestUi.openTab(main, 3);
        assertEquals(Arrays.asList(), rows(main));
        assertEquals(app.getString(R.string.reminders_empty), emptyText(main));

        reminder(app, audi, TestDb.VIGNETTE, "01/01/2020", 0, "01/01/2099", 0, "Sticker", 1);
        // The empty description makes this row's name view hidden.
        reminder(app, bmw, TestDb.INSURANCE, "03/01/2020", 0, "01/01/2021", 0, "", 1);
        // In active mode only the BMW insurance is due; Sticker runs until 2099.
        TestUi.click(main, R.id.show_active_reminder);
        assertEquals(1, rows(main).size());
        TestUi.click(main, R.id.show_all_reminder);
        // Show-all lists every reminder that is on, due or not, and leaves out the one that is
        // off.
        assertEquals(Arrays.asList("01/01/2020 vignette|Sticker|Audi - Model CA1111",
                "03/01/2020 insurance||BMW - Model CB2222"), rows(main));
        // The show-all button hides itself once that mode is on.
        assertEquals(View.GONE, main.findViewById(R.id.show_all_reminder).getVisibility());
    }

    @Test
    public void untickedRemindersAreTurnedOffOnSave() throws Exception {
        // Both till dates lie in the past, so both reminders are due.
        int policy = reminder(app, audi, TestDb.INSURANCE, "01/01/2020", 0, "01/01/2021", 0, "Policy", 1);
        int sticker = reminder(app, bmw, TestDb.VIGNETTE, "02/01/2020", 0, "02/01/2021", 0, "Sticker", 1);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Placing a widget runs the provider, which fills in the count straight away.
        View widget = widgets.getViewFor(widgets.createWidget(CarTaskWidgetProvider.class, R.layout.widget_layout));
        assertEquals("2", ((TextView) widget.findViewById(R.id.No_of_reminders)).getText().toString());
        CarsTaskActivity main = TestUi.startMain();
        TestUi.openTab(main, 3);
        assertEquals(2, rows(main).size());

        // Saving with every row still ticked changes nothing.
        TestUi.click(main, R.id.save_reminders);
        assertEquals(2, rows(main).size());
        // Both rows still hold reminder = 1, so a save over ticked rows writes nothing new.
        assertEquals(2.0, column(app, "SELECT sum(reminder) FROM expenses"), 0);

        ViewGroup list = (ViewGroup) main.findViewById(R.id.remindersListLL);
        ((CheckBox) list.getChildAt(0).findViewById(R.id.checkReminder)).setChecked(false);
        TestUi.click(main, R.id.save_reminders);
        // The save refreshes the list, and the unticked reminder disappears from it.
        assertEquals(Arrays.asList("02/01/2020 vignette|Sticker|BMW - Model CB2222"), rows(main));
        // Unticking clears the reminder flag on the stored row: Policy goes to 0 while Sticker
        // keeps 1.
        assertEquals(0.0, column(app, "SELECT reminder FROM expenses WHERE _id = " + policy), 0);
        assertEquals(1.0, column(app, "SELECT reminder FROM expenses WHERE _id = " + sticker), 0);
        // The expense rows themselves stay; only the reminder flag changes.
        assertEquals(2.0, column(app, "SELECT count(*) FROM expenses"), 0);
        // The save also refreshes the widget, which shows "1" with the one_active_reminder label
        // instead of the label used for other counts.
        assertEquals("1", ((TextView) widget.findViewById(R.id.No_of_reminders)).getText().toString());
        assertEquals(app.getString(R.string.one_active_reminder),
                ((TextView) widget.findViewById(R.id.tvTime)).getText().toString());
    }

    /** Opens Convert from the popup, checks the units it shows, picks others and taps Ok or Up. */
    private void convert(CarsTaskActivity main, String distance, String volume, String toDistance,
                         String toVolume, boolean save) throws Exception {
        // The intent is kept so the result can later be delivered to the main screen for this same
        // request.
        popup(main, R.id.menu_convert);
        Intent intent = shadowOf(app).getNextStartedActivity();
        Convert convert = Robolectric.buildActivity(Convert.class, intent).setup().get();
        // The unit pickers are buttons whose text is the unit currently stored, so these checks
        // show which units the previous conversion saved.
        assertEquals(distance, ((Button) convert.findViewById(R.id.distance_units_spinner)).getText().toString());
        assertEquals(volume, ((Button) convert.findViewById(R.id.volume_units_spinner)).getText().toString());
        TestUi.choose(convert.findViewById(R.id.distance_units_spinner), toDistance);
        TestUi.choose(convert.findViewById(R.id.volume_units_spinner), toVolume);
        // Ok saves the new units and converts the stored values; Up leaves without saving.
        if (save) {
            TestUi.click(convert, R.id.set_units_button);
        } else {
            shadowOf(convert).clickMenuItem(android.R.id.home);
        }
        // Each pass runs the main looper and sleeps 10 ms so work finishing on another thread can
        // post back; the loop gives up after 500 passes, about five seconds.
        for (int i = 0; i < 500 && !convert.isFinishing(); i++) {
            TestUi.idle();
            Thread.sleep(10);
        }
        assertTrue(convert.isFinishing());
        // Passing Convert's own result code lets the main screen react as it would to that result,
        // which is what refreshes the open tab.
        shadowOf(main).receiveResult(intent, shadowOf(convert).getResultCode(), null);
        TestUi.idle();
    }

    @Test
    public void convertRewritesMileagesAndFuelAndRefreshesTheOpenTab() throws Exception {
        // 10000 km with a 3000 km interval, compared against the Audi fuel entry at 14000 km.
        int oil = reminder(app, audi, TestDb.MAINTENANCE, "01/01/2020", 10000, "", 3000, "Oil", 1);
        int fuel = TestDb.expense(app, audi, TestDb.FUEL, "02/01/2020", 14000, 40, 5000);
        // A second car's fuel entry, checked after the round trip through the sum in the last
        // query.
        TestDb.expense(app, bmw, TestDb.FUEL, "02/01/2020", 5000, 30.5, 4000);
        CarsTaskActivity main = TestUi.startMain();
        // Accepting the startup dialog opens the reminders tab, listing only the due Oil reminder.
        TestUi.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, rows(main).size());
        // A reminder the open tab has not shown yet: the refresh after converting brings it in.
        reminder(app, bmw, TestDb.INSURANCE, "01/01/2020", 0, "01/01/2021", 0, "Policy", 1);

        // Kilometres to miles and litres to US gallons.
        convert(main, "Kilometers", "Liters", "Miles", "US gallons", true);
        // 10000 km × 0.621371 gives 6213.71 mi.
        assertEquals(6213.71, column(app, "SELECT mileage FROM expenses WHERE _id = " + oil), 0.01);
        // 14000 km × 0.621371 gives 8699.19 mi, within 0.01 of the asserted value.
        assertEquals(8699.20, column(app, "SELECT mileage FROM expenses WHERE _id = " + fuel), 0.01);
        // 40 L ÷ 3.78541 gives 10.567 US gallons.
        assertEquals(10.567, column(app, "SELECT fuelAmount FROM expenses WHERE _id = " + fuel), 0.001);
        // tillMileage is converted too (3000 km = 1864.11 mi), so 6213.71 + 1864.11 < 8699.20
        // and the Oil reminder stays due; unconverted, 6213.71 + 3000 > 8699.20 would drop it.
        assertEquals(1864.11, column(app, "SELECT tillMileage FROM expenses WHERE _id = " + oil), 0.01);
        // The refresh brings in Policy, which was added after the tab was first filled.
        assertEquals(Arrays.asList("01/01/2020 maintenance|Oil|Audi - Model CA1111",
                "01/01/2020 insurance|Policy|BMW - Model CB2222"), rows(main));

        // Up leaves without converting.
        convert(main, "Miles", "US gallons", "Kilometers", "UK gallons", false);
        // The mileage is unchanged, and the next Convert still shows miles and US gallons, so Up
        // saved nothing.
        assertEquals(6213.71, column(app, "SELECT mileage FROM expenses WHERE _id = " + oil), 0.01);

        // Converting back to kilometres and litres must restore each stored value within the
        // tolerances below.
        convert(main, "Miles", "US gallons", "Kilometers", "Liters", true);
        assertEquals(10000, column(app, "SELECT mileage FROM expenses WHERE _id = " + oil), 0.01);
        assertEquals(3000, column(app, "SELECT tillMileage FROM expenses WHERE _id = " + oil), 0.01);
        assertEquals(40, column(app, "SELECT fuelAmount FROM expenses WHERE _id = " + fuel), 0.001);
        // Subtracting the Audi's 40 from the total leaves the BMW's fuel, restored to 30.5.
        assertEquals(30.5, column(app, "SELECT sum(fuelAmount) - 40 FROM expenses"), 0.001);
        assertEquals(2, rows(main).size());
        // Opening Convert again without choosing anything shows the units stored by the last Ok.
        popup(main, R.id.menu_convert);
        Convert convert = Robolectric.buildActivity(Convert.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("Kilometers", ((Button) convert.findViewById(R.id.distance_units_spinner)).getText().toString());
        assertEquals("Liters", ((Button) convert.findViewById(R.id.volume_units_spinner)).getText().toString());
    }

    @Test
    public void helpFromThePopupWalksTheMenuPagesAndCloses() {
        // The flag is stored as false first, so the final check shows whether Skip from these
        // pages changes it.
        app.getSharedPreferences("FIRST_REBOOT", Context.MODE_PRIVATE).edit().putBoolean("firstReboot", false).commit();
        CarsTaskActivity main = TestUi.startMain();
        popup(main, R.id.menu_help);
        // The popup starts on the Profile page, the second page of the menu's own help set.
        Intent help = shadowOf(app).getNextStartedActivity();
        // The popup opens the menu's own help pages.
        assertEquals(ProfileHelpOptionMenuActivity.class.getName(), help.getComponent().getClassName());
        Activity profile = Robolectric.buildActivity(ProfileHelpOptionMenuActivity.class, help).setup().get();
        // Back from Profile opens that set's intro page, where the tour starts.
        Activity intro = walk(profile, R.id.backButtonHelp);
        Activity page = tour(intro, IntroHelpOptionMenuActivity.class, ProfileHelpOptionMenuActivity.class,
                ExpensesHelpOptionMenuActivity.class, ReportsHelpOptionMenuActivity.class,
                RemindersHelpOptionMenuActivity.class, SettingsHelpOptionMenuActivity.class);
        // Skip closes the page and leaves the first-run flag alone.
        assertNull(walk(page, R.id.skipButton));
        assertTrue(page.isFinishing());
        assertFalse(app.getSharedPreferences("FIRST_REBOOT", Context.MODE_PRIVATE).getBoolean("firstReboot", true));
    }

    @Test
    public void aboutShowsTheVersionName() {
        CarsTaskActivity main = TestUi.startMain();
        // A second tap on the overflow item closes the popup instead.
        shadowOf(main).clickMenuItem(R.id.menu_moreoverflow);
        shadowOf(main).clickMenuItem(R.id.menu_moreoverflow);
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
        // The popup opens normally again after being closed by the second tap.
        popup(main, R.id.menu_about);
        Intent intent = shadowOf(app).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        // The version name is read from the About screen's text view.
        assertEquals("1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
        // Up finishes About with RESULT_OK.
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(about).getResultCode());
        // Nothing is asserted after this call, so it checks only that the main screen handles the
        // result without throwing.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
    }
}
