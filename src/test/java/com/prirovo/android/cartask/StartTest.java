/*
 * Robolectric tests of how the splash routes a start, based on the firstReboot flag in the
 * preferences named LoadingActivity.PREFS_NAME. A first run goes to the intro help page, and Skip
 * there clears the flag and starts the main screen; a later run goes straight to the main screen.
 * The splash starts its next activity from background work, so each route is read through
 * TestUi.nextStarted, which polls until an intent is recorded.
 */
package com.prirovo.android.cartask;

import android.content.Context;
import android.content.Intent;

import com.prirovo.android.cartask.help.IntroHelpActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.prirovo.android.cartask.TestUi.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The splash routes a first run to the help tour, and later runs to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        // Clears the database singleton left by an earlier test, so the first part runs with no
        // cars stored.
        TestDb.reset();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * An unset flag reads as true, so a fresh install counts as a first run.
     */
    private boolean firstReboot() {
        return context.getSharedPreferences(LoadingActivity.PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean("firstReboot", true);
    }

    @Test
    public void firstRunShowsHelpAndSkipLeadsToMainScreen() throws Exception {
        // setup only lets the splash begin; the started intent arrives later and is read through
        // nextStarted.
        Robolectric.buildActivity(LoadingActivity.class).setup();
        Intent intro = nextStarted();
        assertEquals(IntroHelpActivity.class.getName(), intro.getComponent().getClassName());
        assertTrue(firstReboot());

        IntroHelpActivity help = Robolectric.buildActivity(IntroHelpActivity.class, intro).setup().get();
        TestUi.click(help, R.id.skipButton);
        // Skip clears the first-run flag before the main screen is started.
        assertFalse(firstReboot());
        assertTrue(help.isFinishing());
        Intent main = nextStarted();
        assertEquals(CarsTaskActivity.class.getName(), main.getComponent().getClassName());
        // With no car yet, only the Profiles tab is there.
        CarsTaskActivity activity = Robolectric.buildActivity(CarsTaskActivity.class, main).setup().get();
        assertEquals(1, activity.getSupportActionBar().getTabCount());

        // Once a car is stored, the second splash run, now with the flag false, goes straight to
        // the main screen.
        TestDb.car(context, "Audi", "CA1111", true);
        Robolectric.buildActivity(LoadingActivity.class).setup();
        main = nextStarted();
        assertEquals(CarsTaskActivity.class.getName(), main.getComponent().getClassName());
        activity = Robolectric.buildActivity(CarsTaskActivity.class, main).setup().get();
        // Runs work the activity posted before the tab count is read.
        TestUi.idle();
        // With a car present there are four tabs, and index 3 is the reminders tab used by the
        // other tests.
        assertEquals(4, activity.getSupportActionBar().getTabCount());
        assertEquals(context.getString(R.string.main_tab_reminders),
                activity.getSupportActionBar().getTabAt(3).getText());
    }
}
