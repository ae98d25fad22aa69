/*
 * Drives the main activity under Robolectric to check its tab bar, the fragment stack each tab
 * keeps, the Up arrow, Back handling and the overflow popup. Each test starts from a database
 * emptied in setUp, seeds cars and expenses straight through the adapters, and then starts the
 * activity with TestUi.startMain, so the seeded rows shape the first screen. The helpers read
 * state the screen does not show: stack finds a tab's fragment stack in Utils.stack by the tab's
 * label, upShown tests the action bar's home-as-up flag, and menu clicks an options item and then
 * runs pending main-looper work so its effects land before the next assertion.
 */
package com.prirovo.android.cartask;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.prirovo.android.cartask.database.adapters.ExpensesAdapter;
import com.prirovo.android.cartask.fragments.carexpensestab.NewExpense;
import com.prirovo.android.cartask.fragments.carexpensestab.StartExpenses;
import com.prirovo.android.cartask.fragments.carprofiletab.AllCars;
import com.prirovo.android.cartask.fragments.carprofiletab.ChangeCar;
import com.prirovo.android.cartask.fragments.carprofiletab.NewCar;
import com.prirovo.android.cartask.fragments.settings.AboutActivity;
import com.prirovo.android.cartask.fragments.settings.Convert;
import com.prirovo.android.cartask.models.Expense;
import com.prirovo.android.cartask.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Stack;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.prirovo.android.cartask.TestUi.click;
import static com.prirovo.android.cartask.TestUi.clickDialog;
import static com.prirovo.android.cartask.TestUi.dialogTitle;
import static com.prirovo.android.cartask.TestUi.idle;
import static com.prirovo.android.cartask.TestUi.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, its tabs, Back and Up, and the overflow menu. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    private Context context;
    /**
     * Reassigned each time a test calls TestUi.startMain, so the helpers read the activity started
     * last and not an earlier instance.
     */
    private CarsTaskActivity activity;

    @Before
    public void setUp() throws Exception {
        // Emptying the database first keeps one test's cars and reminders from deciding which tabs
        // and dialogs the next test sees.
        TestDb.reset();
        context = RuntimeEnvironment.getApplication();
    }

    private Stack<?> stack(int tab) {
        // Utils.stack is keyed by tab label, not by position, so the label at that index picks the
        // stack and must equal the key the app pushed under.
        return Utils.stack.get(activity.getSupportActionBar().getTabAt(tab).getText().toString());
    }

    private boolean upShown() {
        // Masks out only the home-as-up bit, so other display flags that are set do not change the
        // result.
        return (activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    private void menu(int id) {
        // clickMenuItem routes the id through the activity's options-item handling, and idle then
        // drains the queued fragment transactions and posted work.
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    /**
     * Inserts a reminder row directly. A null tillDate is stored as 0, which leaves only the
     * mileage limit, and the fixed price of 10000 is in hundredths.
     */
    private static void reminder(Context context, int carId, int typeId, String date, double mileage,
                                 String tillDate, double tillMileage) throws Exception {
        Expense expense = new Expense();
        expense.setCarId(carId);
        expense.setExpensetypeId(typeId);
        expense.setDate(TestDb.day(date));
        expense.setMileage(mileage);
        expense.setTillDate(tillDate == null ? 0 : TestDb.day(tillDate));
        expense.setTillMileage(tillMileage);
        expense.setReminder(1);
        expense.setDescription("");
        expense.setPrice(10000);
        new ExpensesAdapter(context).insertExpense(expense);
    }

    /** Tabs follow the cars, a selected tab refreshes its top fragment, and due reminders prompt. */
    @Test
    public void tabsFollowCarsAndDueRemindersPrompt() throws Exception {
        activity = TestUi.startMain();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.abc_main_pager);
        // With an empty database only the Profiles tab exists.
        assertEquals(1, activity.getSupportActionBar().getTabCount());
        // Dismisses the first-car information dialog that opens over the new-car form.
        clickDialog(BUTTON_POSITIVE);
        // With no car, moving the pager to Reports snaps back to Profiles.
        pager.setCurrentItem(2);
        idle();
        assertEquals(0, pager.getCurrentItem());

        type(activity, R.id.brand, "Audi");
        type(activity, R.id.model, "A4");
        type(activity, R.id.licenceplate, "CA1111");
        click(activity, R.id.submit);
        // Saving the first car builds the other three tabs in the running activity, so the count
        // goes from 1 to 4 without a restart.
        assertEquals(4, activity.getSupportActionBar().getTabCount());
        assertEquals(context.getString(R.string.main_tab_reminders), activity.getSupportActionBar().getTabAt(3).getText());

        // Reminders opens on its active list; onUpdate on tab select switches it to all reminders.
        assertFalse(activity.findViewById(R.id.show_active_reminder).isShown());
        TestUi.openTab(activity, 3);
        assertEquals(3, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.show_active_reminder).isShown());

        // TestDb.car returns the new row id, which the calls below need; the car saved through the
        // form is used as id 1.
        int bmw = TestDb.car(context, "BMW", "CB2222", false);
        reminder(context, 1, TestDb.INSURANCE, "01/10/2024", 0, "01/10/2025", 0);
        // The fuel record below puts this car at mileage 16000, beyond both this reminder's
        // mileage and its till mileage, so it is due with no till date.
        reminder(context, bmw, TestDb.MAINTENANCE, "02/01/2024", 10000, null, 5000);
        TestDb.expense(context, bmw, TestDb.FUEL, "03/01/2024", 16000, 40, 9000);
        reminder(context, bmw, TestDb.VIGNETTE, "01/10/2024", 0, "01/10/2099", 0);
        // Restarting the activity runs the due-reminder check, because these reminders were
        // inserted behind the running instance.
        activity = TestUi.startMain();
        assertEquals(context.getString(R.string.main_reminders), dialogTitle());
        // Accepting the prompt selects the Reminders tab in both the action bar and the pager.
        clickDialog(BUTTON_POSITIVE);
        assertEquals(3, activity.getSupportActionBar().getSelectedNavigationIndex());
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.abc_main_pager)).getCurrentItem());
        // The two due reminders are listed, not the vignette that runs till 2099.
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.remindersListLL)).getChildCount());
        // Every other tab must still be reachable after the jump, with the pager following each
        // selection.
        for (int tab = 0; tab < 3; tab++) {
            TestUi.openTab(activity, tab);
            assertEquals(tab, ((ViewPager) activity.findViewById(R.id.abc_main_pager)).getCurrentItem());
        }
    }

    /** Back and Up pop to the previous fragment of the tab; at the root, Back asks before exit. */
    @Test
    public void backAndUpPopTheTabThenAskToExit() throws Exception {
        // Two cars give the Profiles root a list instead of the new-car form, so its rows can be
        // tapped.
        TestDb.car(context, "Audi", "CA1111", true);
        TestDb.car(context, "BMW", "CB2222", false);
        activity = TestUi.startMain();

        // Up at the root of a stack must do nothing, and above all must not show the exit dialog
        // that Back shows.
        menu(android.R.id.home);
        assertNull(TestUi.latestDialog());
        click(((ViewGroup) activity.findViewById(R.id.profile_elements_ll)).getChildAt(1));
        assertTrue(stack(0).peek() instanceof ChangeCar);
        assertTrue(upShown());
        // The arrow follows the selected tab's stack: Reports has nothing to go back to.
        TestUi.openTab(activity, 2);
        assertFalse(upShown());
        TestUi.openTab(activity, 0);
        assertTrue(upShown());
        // Up pops ChangeCar. The list is rebuilt with both rows, and the arrow hides because only
        // the root is left.
        menu(android.R.id.home);
        assertTrue(stack(0).peek() instanceof AllCars);
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.profile_elements_ll)).getChildCount());
        assertFalse(upShown());

        click(activity, R.id.allProfileAdd);
        assertTrue(stack(0).peek() instanceof NewCar);
        // Back from a form pushed on the root leaves a stack of one and shows the list's add
        // button again.
        activity.onBackPressed();
        idle();
        assertEquals(1, stack(0).size());
        assertTrue(activity.findViewById(R.id.allProfileAdd).isShown());

        // Expenses keeps its own stack, which the Profiles pops above did not touch, and Back pops
        // it the same way.
        TestUi.openTab(activity, 1);
        click(activity, R.id.expenseAdd);
        assertTrue(stack(1).peek() instanceof NewExpense);
        activity.onBackPressed();
        idle();
        assertTrue(stack(1).peek() instanceof StartExpenses);
        assertTrue(activity.findViewById(R.id.expenseAdd).isShown());

        // With the Expenses stack at its root, Back asks to close instead of popping.
        activity.onBackPressed();
        idle();
        assertEquals(context.getString(R.string.closing), dialogTitle());
        // Negative keeps the activity alive; a second Back opens the dialog again and Positive
        // finishes the activity.
        clickDialog(BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        idle();
        clickDialog(BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    /** The overflow item toggles the popup, whose buttons open Convert, help and About. */
    @Test
    public void overflowMenuOpensConvertHelpAndAbout() throws Exception {
        TestDb.car(context, "Audi", "CA1111", true);
        TestDb.car(context, "BMW", "CB2222", false);
        activity = TestUi.startMain();
        // popupWindow is private, so reflection fetches the instance the menu item toggles; the
        // checks below hold that one instance across every click.
        Field field = CarsTaskActivity.class.getDeclaredField("popupWindow");
        field.setAccessible(true);
        PopupWindow popup = (PopupWindow) field.get(activity);

        // One click shows the popup and the next click hides it.
        menu(R.id.menu_moreoverflow);
        assertTrue(popup.isShowing());
        // Its window hangs on the activity's, as a device's window manager demands.
        assertNotNull(((WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams()).token);
        menu(R.id.menu_moreoverflow);
        assertFalse(popup.isShowing());

        int[] buttons = {R.id.menu_convert, R.id.menu_help, R.id.menu_about};
        String[] opened = new String[3];
        // Each pass reopens the popup, since a button click closes it, then reads the intent that
        // the click started.
        for (int i = 0; i < 3; i++) {
            menu(R.id.menu_moreoverflow);
            click(popup.getContentView().findViewById(buttons[i]));
            assertFalse(popup.isShowing());
            Intent intent = shadowOf(activity).getNextStartedActivity();
            // resolveActivity returns null for an activity the manifest does not declare, so each
            // target must be declared.
            assertNotNull(context.getPackageManager().resolveActivity(intent, 0));
            opened[i] = intent.getComponent().getClassName();
        }
        assertEquals(Convert.class.getName(), opened[0]);
        // Help is checked only by package prefix, so any activity under the help package passes.
        assertTrue(opened[1].startsWith("com.prirovo.android.cartask.help."));
        assertEquals(AboutActivity.class.getName(), opened[2]);
    }
}
