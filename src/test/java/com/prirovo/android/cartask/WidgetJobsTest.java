/*
 * Robolectric test of the home-screen widget, run as one scenario: a placed widget shows the
 * number of due reminders, the enable broadcast schedules an hourly alarm whose firing refreshes
 * the count, a tap opens the main screen, saving an expense with a reminder refreshes the count,
 * and the disable broadcast cancels the alarm. widgetText joins the count view and the label view
 * so that each check covers both. Reminder rows are stored and queried with the static helpers
 * borrowed from SettingsJobsTest.
 */
package com.prirovo.android.cartask;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prirovo.android.cartask.widget.AlarmManagerBroadcastReceiver;
import com.prirovo.android.cartask.widget.CarTaskWidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.List;

import static com.prirovo.android.cartask.SettingsJobsTest.column;
import static com.prirovo.android.cartask.SettingsJobsTest.reminder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home-screen widget counts the due reminders, opens the app, and refreshes itself. */
@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {

    private Application app;
    /**
     * Set once the widget is created, and read by widgetText for the rest of the test.
     */
    private View widget;

    @Before
    public void setUp() throws Exception {
        // Gives this test a new database singleton before any car is stored.
        TestDb.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private String widgetText() {
        return ((TextView) widget.findViewById(R.id.No_of_reminders)).getText() + " "
                + ((TextView) widget.findViewById(R.id.tvTime)).getText();
    }

    @Test
    public void widgetCountsDueRemindersOpensTheAppAndRefreshes() throws Exception {
        int audi = TestDb.car(app, "Audi", "CA1111", true);
        int bmw = TestDb.car(app, "BMW", "CB2222", false);
        // A past date whose reminder is off is not counted.
        reminder(app, bmw, TestDb.INSURANCE, "01/01/2020", 0, "01/01/2021", 0, "Off", 0);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        widget = widgets.getViewFor(widgets.createWidget(CarTaskWidgetProvider.class, R.layout.widget_layout));
        // With no reminder due, the count is 0 and the label is reminder_widget.
        assertEquals("0 " + app.getString(R.string.reminder_widget), widgetText());

        // The first widget placed: the provider sets an hourly alarm for the receiver.
        new CarTaskWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(AlarmManager.INTERVAL_HOUR, scheduled.get(0).getIntervalMs());
        // The alarm's pending intent targets the broadcast receiver, which does the refreshing.
        assertEquals(AlarmManagerBroadcastReceiver.class.getName(),
                shadowOf(scheduled.get(0).operation).getSavedIntent().getComponent().getClassName());
        // A reminder falls due; the alarm refreshes the widget.
        reminder(app, audi, TestDb.VIGNETTE, "01/01/2020", 0, "02/01/2021", 0, "Sticker", 1);
        // Firing the scheduled alarm sends its pending intent; the idle then lets the receiver
        // update the widget.
        alarms.fireAlarm(scheduled.get(0));
        TestUi.idle();
        // A count of 1 uses the separate one_active_reminder label.
        assertEquals("1 " + app.getString(R.string.one_active_reminder), widgetText());

        // nextStarted is used because the tap may start the main screen through a pending intent.
        TestUi.click(widget.findViewById(R.id.widgetLayout));
        assertEquals(CarsTaskActivity.class.getName(), TestUi.nextStarted().getComponent().getClassName());

        // Saving an insurance with a reminder on the Expenses tab refreshes the widget.
        CarsTaskActivity main = TestUi.startMain();
        // The due Sticker makes the main screen show its startup reminder dialog, which is
        // dismissed here with the negative button.
        TestUi.clickDialog(DialogInterface.BUTTON_NEGATIVE);
        // Tab index 1 holds the expense form.
        TestUi.openTab(main, 1);
        TestUi.click(main, R.id.expenseAdd);
        View form = main.findViewById(R.id.expenses_fragment);
        TestUi.choose(main.findViewById(R.id.expenses_type_spinner), "insurance");
        ((EditText) form.findViewById(R.id.price)).setText("120");
        TestUi.click(form.findViewById(R.id.check_box_reminder));
        // pickDate takes the month as 1-12 and passes month - 1 to the picker, so this is 1
        // January 2021.
        TestUi.pickDate(form.findViewById(R.id.till_calendar), 2021, 1, 1);
        // A till date before the from date (today) is refused and saves nothing.
        TestUi.click(form.findViewById(R.id.submit));
        assertEquals(app.getString(R.string.range_date),
                shadowOf((AlertDialog) TestUi.latestDialog()).getMessage().toString());
        // Still only the two stored reminders, Off and Sticker, so the refused form wrote no row.
        assertEquals(2.0, column(app, "SELECT count(*) FROM expenses"), 0);
        assertEquals("1 " + app.getString(R.string.one_active_reminder), widgetText());
        TestUi.clickDialog(DialogInterface.BUTTON_POSITIVE);

        TestUi.pickDate(form.findViewById(R.id.from_calendar), 2020, 6, 1);
        TestUi.click(form.findViewById(R.id.submit));
        // The new row is found by its empty description, since the stored insurance has the
        // description "Off"; its reminder flag is 1.
        assertEquals(1.0, column(app, "SELECT reminder FROM expenses WHERE description = ''"
                + " AND typeExpenseID = " + TestDb.INSURANCE), 0);
        // The new insurance ends on 1 January 2021, already past, so it counts with Sticker for 2,
        // shown with the reminder_widget label.
        assertEquals("2 " + app.getString(R.string.reminder_widget), widgetText());

        // The last widget removed: the alarm is cancelled.
        new CarTaskWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
