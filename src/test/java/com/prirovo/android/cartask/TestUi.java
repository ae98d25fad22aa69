package com.prirovo.android.cartask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: drives screens the way a user does, under Robolectric.
 */
public final class TestUi {

    private TestUi() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static CarsTaskActivity startMain() {
        CarsTaskActivity activity = Robolectric.buildActivity(CarsTaskActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Selects a tab of the main screen, as a tap on it does, and lets its fragment settle. */
    public static void openTab(CarsTaskActivity activity, int tab) {
        activity.getSupportActionBar().setSelectedNavigationItem(tab);
        idle();
    }

    /** Waits for the background work of a screen until it starts the next activity. */
    public static Intent nextStarted() throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            idle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Thread.sleep(10);
        }
        return next;
    }

    public static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    public static void click(View view) {
        view.performClick();
        idle();
    }

    /** Filters a list's adapter as a search box does, and waits until its rows are published. */
    public static void filter(Filterable adapter, String text) throws InterruptedException {
        boolean[] done = {false};
        adapter.getFilter().filter(text, count -> done[0] = true);
        for (int i = 0; i < 200 && !done[0]; i++) {
            idle();
            Thread.sleep(10);
        }
    }

    public static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        field.setText(text);
        idle();
    }

    /** Opens a select spinner, ticks each row whose label contains one of the words, and presses OK. */
    public static void choose(View spinner, String... words) {
        click(spinner);
        ViewGroup rows = latestDialog().findViewById(R.id.multi_select);
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            String label = ((TextView) row.findViewById(R.id.spinnerTextView)).getText().toString();
            for (String word : words) {
                if (label.contains(word)) {
                    click(row.getChildAt(0));
                }
            }
        }
        clickDialog(DialogInterface.BUTTON_POSITIVE);
    }

    /** Clicks a date field or its calendar icon and sets the date in the picker it shows (month 1-12). */
    public static void pickDate(View field, int year, int month, int day) {
        click(field);
        ((DatePickerDialog) latestDialog()).updateDate(year, month - 1, day);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks a button (DialogInterface.BUTTON_POSITIVE, ...) of the newest alert dialog. */
    public static void clickDialog(int which) {
        ((AlertDialog) latestDialog()).getButton(which).performClick();
        idle();
    }

    public static String dialogTitle() {
        return String.valueOf(shadowOf((AlertDialog) latestDialog()).getTitle());
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
