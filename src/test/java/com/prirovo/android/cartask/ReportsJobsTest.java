/*
 * Walks the Reports tab's three reports end to end. Each test seeds cars and expenses with TestDb,
 * then openReport starts the app, opens the tab and taps a report; the test fills the form, runs
 * it and reads the result screen. Lookups go through topFragment and top, the screen last pushed
 * on the Reports stack in Utils.stack, so ids shared by several screens resolve on the one on top.
 * Prices are stored in hundredths, so 8000 shows as 80.00. Switching away from the tab and back
 * refreshes the shown screen from the database.
 */
package com.prirovo.android.cartask;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.prirovo.android.cartask.database.adapters.ExpensesTypesAdapter;
import com.prirovo.android.cartask.database.adapters.MeasuringUnitsAdapter;
import com.prirovo.android.cartask.database.adapters.ProfilesAdapter;
import com.prirovo.android.cartask.fragments.reportstab.AverageFuelConsumptionBarGraph;
import com.prirovo.android.cartask.fragments.reportstab.AverageFuelConsumptionReference;
import com.prirovo.android.cartask.fragments.reportstab.AverageFuelConsumptionShowResults;
import com.prirovo.android.cartask.fragments.reportstab.CommonReference;
import com.prirovo.android.cartask.fragments.reportstab.PriceReference;
import com.prirovo.android.cartask.fragments.reportstab.PriceReferenceResultFragment;
import com.prirovo.android.cartask.fragments.reportstab.RecordDetails;
import com.prirovo.android.cartask.fragments.reportstab.ShowResultRecords;
import com.prirovo.android.cartask.fragments.reportstab.TableFragment;
import com.prirovo.android.cartask.models.DistanceUnits;
import com.prirovo.android.cartask.models.Expense;
import com.prirovo.android.cartask.models.MeasuringUnit;
import com.prirovo.android.cartask.models.VolumeUnits;
import com.prirovo.android.cartask.utils.Utils;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.prirovo.android.cartask.TestDb.FUEL;
import static com.prirovo.android.cartask.TestDb.INSURANCE;
import static com.prirovo.android.cartask.TestDb.MAINTENANCE;
import static com.prirovo.android.cartask.TestDb.car;
import static com.prirovo.android.cartask.TestDb.expense;
import static com.prirovo.android.cartask.TestUi.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Reports tab, its three reports, their result tables, details and bar graph. */
@RunWith(RobolectricTestRunner.class)
public class ReportsJobsTest {

    private Context context;
    /**
     * Set by openReport; the tests read buttons, options menus and the fragment manager from it.
     */
    private CarsTaskActivity activity;

    @Before
    public void setUp() throws Exception {
        // Each test starts from an empty database, so its own expenses alone make up every sum
        // below.
        TestDb.reset();
        context = RuntimeEnvironment.getApplication();
    }

    /** Starts the app and opens the Reports tab and one of its reports. */
    private void openReport(int buttonId) {
        // Starting the app and then tapping the report puts that report's form on top of the
        // Reports stack.
        activity = TestUi.startMain();
        TestUi.openTab(activity, 2);
        click(activity, buttonId);
    }

    /**
     * Resolving ids inside the top screen only keeps ids that recur across screens from matching a
     * hidden view.
     */
    private View top() {
        return topFragment().getView();
    }

    private String text(int id) {
        return ((TextView) top().findViewById(id)).getText().toString();
    }

    private void choose(int spinnerId, String... words) {
        TestUi.choose(top().findViewById(spinnerId), words);
    }

    private void pickDate(int iconId, int year, int month, int day) {
        TestUi.pickDate(top().findViewById(iconId), year, month, day);
    }

    /**
     * Sets the text directly, with no key events and no change of focus.
     */
    private void type(int id, String value) {
        ((TextView) top().findViewById(id)).setText(value);
    }

    /** The texts of one column of a result list, as its rows show them. */
    private List<String> column(int listId, int columnId) {
        ListView list = top().findViewById(listId);
        List<String> texts = new ArrayList<>();
        // Each row is built by getView with a null convertView, so rows outside the laid-out area
        // are read too, in adapter order.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(columnId))
                    .getText().toString());
        return texts;
    }

    private String string(int id) {
        return context.getString(id);
    }

    private int visibility(int id) {
        return top().findViewById(id).getVisibility();
    }

    private void clickRow(int listId, int position) {
        ListView list = top().findViewById(listId);
        // performItemClick on a freshly built row view runs the list's item listener for that
        // position as a tap would; idle then lets the pushed screen appear.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        TestUi.idle();
    }

    private int background(int buttonId) {
        // Compares the drawable resource the background was inflated from, which is what tells
        // selected and unselected buttons apart.
        return shadowOf(activity.findViewById(buttonId).getBackground()).getCreatedFromResId();
    }

    private Fragment topFragment() {
        // The Reports stack is keyed by the tab label; its last element is the screen on top.
        return Utils.stack.get(string(R.string.main_tab_reports)).lastElement();
    }

    @Test
    public void eachButtonOpensItsReport() throws Exception {
        car(context, "Audi", "CA1111", true);
        car(context, "Bmw", "CB2222", false);
        openReport(R.id.commonReferenceInquiry);
        // reports_show is gone once a report has been picked.
        assertEquals(View.GONE, activity.findViewById(R.id.reports_show).getVisibility());
        assertTrue(topFragment() instanceof CommonReference);
        assertEquals(R.drawable.from_abs_navigation_button_selected, background(R.id.commonReferenceInquiry));
        assertEquals(R.drawable.from_abs_navigation_button_unselected, background(R.id.price_reference_button));

        // The price button appears twice so the loop also taps a report that is already chosen.
        // Each pass checks that the top of the stack and the fragment in inquiry_fragment are the
        // tapped report and that its button is drawn selected.
        int[] buttons = {R.id.averageFuelConsumption, R.id.price_reference_button, R.id.price_reference_button};
        Class<?>[] reports = {AverageFuelConsumptionReference.class, PriceReference.class, PriceReference.class};
        for (int i = 0; i < buttons.length; i++) {
            click(activity, buttons[i]);
            assertTrue(reports[i].isInstance(topFragment()));
            assertTrue(reports[i].isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.inquiry_fragment)));
            assertEquals(R.drawable.from_abs_navigation_button_selected, background(buttons[i]));
            assertEquals(R.drawable.from_abs_navigation_button_unselected, background(R.id.commonReferenceInquiry));
        }
        // Tapping the chosen report again still leaves just that report on the tab's stack.
        assertEquals(1, Utils.stack.get(string(R.string.main_tab_reports)).size());
        // The average button, selected earlier in the loop, is back to unselected.
        assertEquals(R.drawable.from_abs_navigation_button_unselected, background(R.id.averageFuelConsumption));
    }

    @Test
    public void commonReferenceChecksTheFormAndListsTheMatches() throws Exception {
        // CA1111 has fuel 80.00 and insurance 300.00; CB2222 has fuel 90.00 and maintenance
        // 150.00.
        int audi = car(context, "Audi", "CA1111", true);
        int bmw = car(context, "Bmw", "CB2222", false);
        expense(context, audi, FUEL, "03/01/2024", 1000, 40, 8000);
        expense(context, audi, INSURANCE, "03/05/2024", 0, 0, 30000);
        expense(context, bmw, FUEL, "03/02/2024", 5000, 50, 9000);
        expense(context, bmw, MAINTENANCE, "04/10/2024", 5200, 0, 15000);
        openReport(R.id.commonReferenceInquiry);
        // The default car is chosen; the types are not.
        click(top().findViewById(R.id.i1_check_inquiry));
        // With no type chosen, the check stops at the type message before any other check.
        assertEquals(string(R.string.select_expenses_type), TestUi.toast());
        // choose toggles each named item. Mileage fields hide while only insurance is picked and
        // show once maintenance is added.
        choose(R.id.i1_expenses_type, "insurance");
        assertEquals(View.GONE, visibility(R.id.mileageLayout));
        choose(R.id.i1_expenses_type, "maintenance");
        assertEquals(View.VISIBLE, visibility(R.id.mileageLayout));
        // CB2222 is added to the default car, which is already picked.
        choose(R.id.i1_profile_spinner, "CB2222");

        // A from date later than the to date is refused.
        pickDate(R.id.i1_from_calendar, 2024, 3, 10);
        pickDate(R.id.i1_to_calendar, 2024, 3, 1);
        click(top().findViewById(R.id.i1_check_inquiry));
        assertEquals(string(R.string.range_date), TestUi.toast());
        // Clearing the from date empties only its own field; the to date stays set.
        click(top().findViewById(R.id.i1_clear_from_date));
        assertEquals("", text(R.id.i1_from_date));
        // 100 to 50 is an inverted price range.
        type(R.id.i1_price_from, "100");
        type(R.id.i1_price_to, "50");
        click(top().findViewById(R.id.i1_check_inquiry));
        assertEquals(string(R.string.range_price), TestUi.toast());
        // With price to cleared, the from-only price range passes.
        type(R.id.i1_price_to, "");
        type(R.id.i1_mileage_from, "6000");
        type(R.id.i1_mileage_to, "5000");
        click(top().findViewById(R.id.i1_check_inquiry));
        assertEquals(string(R.string.range_mileage), TestUi.toast());
        // Insurance from 100 up to 03/01: nothing.
        type(R.id.i1_mileage_from, "");
        type(R.id.i1_mileage_to, "");
        click(top().findViewById(R.id.i1_check_inquiry));
        assertEquals(string(R.string.no_results), TestUi.dialogTitle());

        // With the to date gone, only "price from 100" filters: insurance 300.00 and maintenance
        // 150.00 pass, fuel 80.00 and 90.00 do not.
        click(top().findViewById(R.id.i1_clear_to_date));
        click(top().findViewById(R.id.i1_check_inquiry));
        assertTrue(topFragment() instanceof ShowResultRecords);
        // Rows follow car order, CA1111 first; the summary names both cars and both types, and the
        // date header is gone in this result.
        assertEquals(Arrays.asList("CA1111", "CB2222"), column(R.id.result_listview, R.id.column1_plate));
        assertEquals(Arrays.asList("300.00", "150.00"), column(R.id.result_listview, R.id.column3_price));
        assertEquals("Audi - Model - CA1111, Bmw - Model - CB2222", text(R.id.vehicle_picked));
        assertEquals("insurance, maintenance", text(R.id.expense_type_picked));
        assertEquals("from 100.00 ", text(R.id.price_picked));
        assertEquals(View.GONE, visibility(R.id.results_date_header_layout));

        // Back returns to the same form with its fields kept. clear_inquiry empties dates, prices
        // and mileages and also the car choice, so the next check asks for a car.
        activity.onBackPressed();
        TestUi.idle();
        type(R.id.i1_mileage_from, "1");
        click(top().findViewById(R.id.i1_clear_inquiry));
        for (int id : new int[]{R.id.i1_from_date, R.id.i1_to_date, R.id.i1_price_from, R.id.i1_mileage_from})
            assertEquals("", text(id));
        click(top().findViewById(R.id.i1_check_inquiry));
        assertEquals(string(R.string.select_profile), TestUi.toast());
    }

    /** The results screen shows the rows the search found. */
    @Test
    public void commonReferenceResultsShowWhatTheSearchFound() throws Exception {
        // CA1111 has fuel at mileages 1000, 1500 and 2000 for 80.00, 70.00 and 60.00, plus
        // insurance 300.00 stored with mileage 0 on the last fuel day.
        int audi = car(context, "Audi", "CA1111", true);
        car(context, "Bmw", "CB2222", false);
        expense(context, audi, FUEL, "03/01/2024", 1000, 40, 8000);
        expense(context, audi, FUEL, "03/08/2024", 1500, 35, 7000);
        expense(context, audi, FUEL, "03/15/2024", 2000, 30, 6000);
        expense(context, audi, INSURANCE, "03/15/2024", 0, 0, 30000);
        openReport(R.id.commonReferenceInquiry);
        choose(R.id.i1_expenses_type, "fuel", "insurance");
        // A price nothing reaches: no results. The next search, with the price emptied, must not
        // keep it.
        type(R.id.i1_price_from, "500");
        click(top().findViewById(R.id.i1_check_inquiry));
        assertEquals(string(R.string.no_results), TestUi.dialogTitle());
        type(R.id.i1_price_from, "");
        // A "to" mileage alone reaches the results.
        type(R.id.i1_mileage_to, "1500");
        // Mileage to 1500 keeps the fuel rows at 1000 and 1500 and the insurance row with mileage
        // 0, so three dates show; the price header is gone.
        click(top().findViewById(R.id.i1_check_inquiry));
        assertEquals(Arrays.asList("03/01/2024", "03/08/2024", "03/15/2024"),
                column(R.id.result_listview, R.id.column4_date));
        assertEquals("to 1500 ", text(R.id.mileage_picked));
        assertEquals(View.GONE, visibility(R.id.results_price_header_layout));

        // One day, from = to, lists only that day.
        activity.onBackPressed();
        TestUi.idle();
        type(R.id.i1_mileage_to, "");
        // From and to on the same day keep only the fuel row at 1500, so both date bounds are
        // inclusive.
        pickDate(R.id.i1_from_calendar, 2024, 3, 8);
        pickDate(R.id.i1_to_calendar, 2024, 3, 8);
        click(top().findViewById(R.id.i1_check_inquiry));
        assertEquals(Arrays.asList("70.00"), column(R.id.result_listview, R.id.column3_price));
        // So do equal prices, and equal mileages.
        searchAgain(R.id.i1_price_from, "70", R.id.i1_price_to, "70");
        assertEquals(Arrays.asList("70.00"), column(R.id.result_listview, R.id.column3_price));
        // With mileage 1500 to 1500, the insurance row still shows beside the fuel row at 1500, so
        // mileage bounds leave insurance rows in.
        searchAgain(R.id.i1_price_from, "", R.id.i1_price_to, "", R.id.i1_mileage_from, "1500", R.id.i1_mileage_to, "1500");
        assertEquals(Arrays.asList("70.00", "300.00"), column(R.id.result_listview, R.id.column3_price));
        // A "from" mileage alone keeps the insurance row of mileage 0, as the search does.
        searchAgain(R.id.i1_mileage_to, "");
        // From 1500 keeps the fuel rows at 1500 and 2000 (70.00, 60.00), with the insurance row
        // last.
        assertEquals(Arrays.asList("70.00", "60.00", "300.00"), column(R.id.result_listview, R.id.column3_price));
    }

    /** Goes back to the form, clears the dates, types the fields and searches. */
    private void searchAgain(Object... idsAndTexts) {
        // Takes id and text pairs: an odd count makes idsAndTexts[i + 1] run out of bounds, every
        // id must be an Integer and every text a String.
        activity.onBackPressed();
        TestUi.idle();
        // Both dates are cleared each time, so an earlier date pick cannot narrow the next search.
        click(top().findViewById(R.id.i1_clear_from_date));
        click(top().findViewById(R.id.i1_clear_to_date));
        for (int i = 0; i < idsAndTexts.length; i += 2)
            type((Integer) idsAndTexts[i], (String) idsAndTexts[i + 1]);
        click(top().findViewById(R.id.i1_check_inquiry));
    }

    /** A type added in the Expenses tab can be chosen in the open Common reference. */
    @Test
    public void newExpenseTypeCanBeSearched() throws Exception {
        int audi = car(context, "Audi", "CA1111", true);
        car(context, "Bmw", "CB2222", false);
        // The Common reference form is opened first, so the new type has to reach a form already
        // on the stack.
        openReport(R.id.commonReferenceInquiry);
        TestUi.openTab(activity, 1);
        click(activity, R.id.expenseAdd);
        // The new-expense form's add_type dialog takes the type name, and Positive saves it.
        click(activity, R.id.add_type);
        ((TextView) TestUi.latestDialog().findViewById(R.id.dialog_fueltypeedit)).setText("toll");
        TestUi.clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(string(R.string.record_added), TestUi.toast());
        // The new type's id is looked up by name so an expense of that type can be stored; 450
        // shows as 4.50.
        int toll = new ExpensesTypesAdapter(context).getTypeIdByName("toll");
        expense(context, audi, toll, "03/01/2024", 0, 0, 450);
        expense(context, audi, FUEL, "03/02/2024", 1000, 40, 8000);

        // Returning to Reports refreshes the open form, whose type list now holds toll; the toll
        // expense matches and the fuel one does not.
        TestUi.openTab(activity, 2);
        choose(R.id.i1_expenses_type, "toll");
        click(top().findViewById(R.id.i1_check_inquiry));
        assertTrue(topFragment() instanceof ShowResultRecords);
        assertEquals(Arrays.asList("4.50"), column(R.id.result_listview, R.id.column3_price));
        assertEquals("toll", text(R.id.expense_type_picked));
    }

    @Test
    public void headersSortEachResultTable() throws Exception {
        // CA1111 has three fuel fills (80, 70, 60) and insurance 300; CB2222 has fuel 90 and 95.
        int audi = car(context, "Audi", "CA1111", true);
        int bmw = car(context, "Bmw", "CB2222", false);
        expense(context, audi, FUEL, "01/01/2024", 1000, 40, 8000);
        expense(context, audi, FUEL, "02/15/2024", 1500, 35, 7000);
        expense(context, audi, FUEL, "04/01/2024", 2000, 30, 6000);
        expense(context, audi, INSURANCE, "03/05/2024", 0, 0, 30000);
        expense(context, bmw, FUEL, "03/02/2024", 5000, 50, 9000);
        expense(context, bmw, FUEL, "03/20/2024", 5600, 45, 9500);
        openReport(R.id.commonReferenceInquiry);
        choose(R.id.i1_profile_spinner, "CB2222");
        choose(R.id.i1_expenses_type, "fuel");
        click(top().findViewById(R.id.i1_check_inquiry));
        // The first tap on the price header sorts ascending over the five fuel rows of both cars;
        // insurance is out because only fuel was chosen.
        click(top().findViewById(R.id.price_header_layout));
        assertEquals(Arrays.asList("60.00", "70.00", "80.00", "90.00", "95.00"),
                column(R.id.result_listview, R.id.column3_price));
        // The first tap on the date header sorts ascending, so the second tap gives descending
        // order.
        click(top().findViewById(R.id.date_header_layout));
        click(top().findViewById(R.id.date_header_layout));
        assertEquals(Arrays.asList("04/01/2024", "03/20/2024", "03/02/2024", "02/15/2024", "01/01/2024"),
                column(R.id.result_listview, R.id.column4_date));

        // Price reference sums per car and type: CA1111 fuel 80+70+60 = 210.00 and insurance
        // 300.00, CB2222 fuel 90+95 = 185.00.
        click(activity, R.id.price_reference_button);
        choose(R.id.reports_profiles_spinner, "CB2222");
        click(top().findViewById(R.id.check_price_reference_button));
        // On this form too, the type check comes before the search runs.
        assertEquals(string(R.string.select_expenses_type), TestUi.toast());
        choose(R.id.reports_expense_types_spinner, "fuel", "insurance");
        click(top().findViewById(R.id.check_price_reference_button));
        click(top().findViewById(R.id.price_header_layout));
        assertEquals(Arrays.asList("185.00", "210.00", "300.00"), column(R.id.result_listview, R.id.column3_price));
        click(top().findViewById(R.id.price_header_layout));
        assertEquals(Arrays.asList("300.00", "210.00", "185.00"), column(R.id.result_listview, R.id.column3_price));

        // CA1111 burns 40+35 = 75 L over 2000-1000 = 1000 km, which is 7.5; CB2222 burns 50 L over
        // 5600-5000 = 600 km, which is 8.33. The last fill's fuel is not counted.
        click(activity, R.id.averageFuelConsumption);
        choose(R.id.i2_profile_spinner, "CB2222");
        click(top().findViewById(R.id.i2_check_inquiry));
        int afc = R.id.afc_column3_average_fuel_consumption;
        click(top().findViewById(R.id.header_average_fuel_consumption_layout));
        assertEquals(Arrays.asList("7.5", "8.33"), column(R.id.afc_result_listview, afc));
        click(top().findViewById(R.id.header_average_fuel_consumption_layout));
        assertEquals(Arrays.asList("8.33", "7.5"), column(R.id.afc_result_listview, afc));

        // After the descending sort, row 1 is CA1111; its breakdown lists the first two fills
        // only, not the last one, which closes the distance.
        clickRow(R.id.afc_result_listview, 1);
        // The breakdown's dates lie 45 days apart.
        click(top().findViewById(R.id.date_header));
        assertEquals(Arrays.asList("01/01/2024", "02/15/2024"), column(R.id.afcbreakdown_result_listview, R.id.column3_date));
        click(top().findViewById(R.id.date_header));
        assertEquals(Arrays.asList("02/15/2024", "01/01/2024"), column(R.id.afcbreakdown_result_listview, R.id.column3_date));
    }

    @Test
    public void recordDetailsShowTheFieldsOfTheType() throws Exception {
        int audi = car(context, "Audi", "CA1111", true);
        car(context, "Bmw", "CB2222", false);
        // One fuel row with mileage and fuel amount, and one insurance row without them.
        expense(context, audi, FUEL, "03/01/2024", 1000, 40, 8000);
        expense(context, audi, INSURANCE, "03/05/2024", 0, 0, 30000);
        openReport(R.id.commonReferenceInquiry);
        choose(R.id.i1_expenses_type, "fuel", "insurance");
        click(top().findViewById(R.id.i1_check_inquiry));
        // Row 0 is the fuel row: price, mileage and fuel amount in liters show, while the to date
        // and the mileage interval are hidden.
        clickRow(R.id.result_listview, 0);
        assertEquals("80.00", text(R.id.details_price));
        assertEquals("1000", text(R.id.details_mileage));
        assertEquals("40", text(R.id.details_fuel_amount));
        assertEquals("Liters:", text(R.id.fuel_amount_MU));
        assertEquals("03/01/2024", text(R.id.details_date_from));
        assertEquals(View.GONE, visibility(R.id.details_layout_date_to));
        assertEquals(View.GONE, visibility(R.id.details_layout_mileage_interval));
        // Stored without a description.
        assertEquals(string(R.string.not_available), text(R.id.details_description));

        activity.onBackPressed();
        TestUi.idle();
        // Back keeps the results; row 1 is the insurance, which hides fuel and mileage and shows
        // its to date.
        clickRow(R.id.result_listview, 1);
        assertEquals("insurance", text(R.id.details_expense_type));
        assertEquals("300.00", text(R.id.details_price));
        assertEquals(View.GONE, visibility(R.id.details_layout_fuelamount));
        assertEquals(View.GONE, visibility(R.id.details_layout_mileage));
        assertEquals(View.VISIBLE, visibility(R.id.details_layout_date_to));
    }

    @Test
    public void priceReferenceSumsPerCarAndType() throws Exception {
        int audi = car(context, "Audi", "CA1111", true);
        int bmw = car(context, "Bmw", "CB2222", false);
        expense(context, audi, FUEL, "03/01/2024", 1000, 40, 8000);
        expense(context, audi, FUEL, "03/10/2024", 1500, 35, 7000);
        expense(context, audi, INSURANCE, "03/05/2024", 0, 0, 30000);
        expense(context, bmw, FUEL, "03/02/2024", 5000, 50, 9000);
        expense(context, bmw, INSURANCE, "05/01/2024", 0, 0, 20000);
        openReport(R.id.price_reference_button);
        // Choosing the default car, already picked, unpicks it and leaves no car.
        choose(R.id.reports_profiles_spinner, "CA1111");
        click(top().findViewById(R.id.check_price_reference_button));
        assertEquals(string(R.string.select_profile), TestUi.toast());
        choose(R.id.reports_profiles_spinner, "CA1111", "CB2222");
        click(top().findViewById(R.id.check_price_reference_button));
        assertEquals(string(R.string.select_expenses_type), TestUi.toast());
        choose(R.id.reports_expense_types_spinner, "fuel", "insurance");
        // An inverted date range is refused; then a from date past every expense, with to cleared,
        // matches nothing.
        pickDate(R.id.from_calendar, 2024, 3, 10);
        pickDate(R.id.to_calendar, 2024, 3, 1);
        click(top().findViewById(R.id.check_price_reference_button));
        assertEquals(string(R.string.range_date), TestUi.toast());
        pickDate(R.id.from_calendar, 2024, 6, 1);
        click(top().findViewById(R.id.clear_to_date_button));
        click(top().findViewById(R.id.check_price_reference_button));
        assertEquals(string(R.string.no_results), TestUi.dialogTitle());

        // Up to the to date, only CB2222's later insurance drops out: CA1111 fuel 80+70 = 150.00,
        // insurance 300.00, CB2222 fuel 90.00, for a total of 540.00.
        click(top().findViewById(R.id.clear_from_date_button));
        pickDate(R.id.to_calendar, 2024, 4, 30);
        click(top().findViewById(R.id.check_price_reference_button));
        assertEquals(Arrays.asList("CA1111", "CA1111", "CB2222"), column(R.id.result_listview, R.id.column1_plate));
        assertEquals(Arrays.asList("fuel", "insurance", "fuel"), column(R.id.result_listview, R.id.column2_expense_type));
        assertEquals(Arrays.asList("150.00", "300.00", "90.00"), column(R.id.result_listview, R.id.column3_price));
        assertEquals("540.00", text(R.id.totalpaid_picked));
        assertEquals("to 04/30/2024 ", text(R.id.date_picked));
        assertEquals("Audi - Model - CA1111, Bmw - Model - CB2222", text(R.id.vehicle_picked));
    }

    @Test
    public void averageFuelConsumptionPerCar() throws Exception {
        int audi = car(context, "Audi", "CA1111", true);
        int bmw = car(context, "Bmw", "CB2222", false);
        expense(context, audi, FUEL, "01/01/2024", 1000, 40, 8000);
        expense(context, audi, FUEL, "02/01/2024", 1500, 35, 7000);
        expense(context, audi, FUEL, "03/01/2024", 2000, 30, 6000);
        expense(context, bmw, FUEL, "03/02/2024", 5000, 50, 9000);
        openReport(R.id.averageFuelConsumption);
        // Toggling off the default car, which is preselected, leaves no car.
        choose(R.id.i2_profile_spinner, "CA1111");
        click(top().findViewById(R.id.i2_check_inquiry));
        assertEquals(string(R.string.select_profile), TestUi.toast());
        choose(R.id.i2_profile_spinner, "CA1111", "CB2222");
        pickDate(R.id.i2_from_calendar, 2024, 3, 10);
        pickDate(R.id.i2_to_calendar, 2024, 3, 1);
        click(top().findViewById(R.id.i2_check_inquiry));
        assertEquals(string(R.string.range_date), TestUi.toast());
        click(top().findViewById(R.id.i2_clear_to_date));
        // A from date after every fill, with to cleared, finds nothing.
        pickDate(R.id.i2_from_calendar, 2024, 6, 1);
        click(top().findViewById(R.id.i2_check_inquiry));
        assertEquals(string(R.string.no_results), TestUi.dialogTitle());
        // The cleared from date no longer filters.
        click(top().findViewById(R.id.i2_clear_from_date));
        click(top().findViewById(R.id.i2_check_inquiry));
        assertTrue(topFragment() instanceof AverageFuelConsumptionShowResults);

        // Bmw, with one fill-up, has no consumption.
        assertEquals(Arrays.asList("CA1111"), column(R.id.afc_result_listview, R.id.afc_column1_plate));
        // CA1111 burns 40+35 = 75 over 2000-1000 = 1000 km, which is 7.5 per 100 km; the price
        // sums the same two fills, 80.00+70.00 = 150.00.
        assertEquals(Arrays.asList("7.5"), column(R.id.afc_result_listview, R.id.afc_column3_average_fuel_consumption));
        assertEquals(Arrays.asList("1000"), column(R.id.afc_result_listview, R.id.afc_column4_traveled_distance));
        assertEquals(Arrays.asList("150.00"), column(R.id.afc_result_listview, R.id.afc_column5_price));
        assertEquals(Arrays.asList("75.0"), column(R.id.afc_result_listview, R.id.afc_column6_fuel_amount));
        assertEquals(" Liters per 100 km", text(R.id.afc_measuring_units));
        assertEquals("Audi - Model - CA1111", text(R.id.afc_vehicle_picked));
    }

    @Test
    public void barGraphInMilesAndGallons() throws Exception {
        // The stored units become miles and US gallons before the app starts, so consumption reads
        // as distance per volume.
        MeasuringUnit units = new MeasuringUnit();
        units.setDistanseUnit(DistanceUnits.MILE);
        units.setVolumedUnit(VolumeUnits.US_GALLON);
        new MeasuringUnitsAdapter(context).setUnits(units);
        // In these units CA1111 gives 1000 / 75 = 13.33 and CB2222 gives 600 / 50 = 12.0.
        int audi = car(context, "Audi", "CA1111", true);
        int bmw = car(context, "Bmw", "CB2222", false);
        expense(context, audi, FUEL, "01/01/2024", 1000, 40, 8000);
        expense(context, audi, FUEL, "02/01/2024", 1500, 35, 7000);
        expense(context, audi, FUEL, "03/01/2024", 2000, 30, 6000);
        expense(context, bmw, FUEL, "03/02/2024", 5000, 50, 9000);
        expense(context, bmw, FUEL, "03/20/2024", 5600, 45, 9500);
        openReport(R.id.averageFuelConsumption);
        choose(R.id.i2_profile_spinner, "CA1111");
        click(top().findViewById(R.id.i2_check_inquiry));
        assertEquals(string(R.string.select_profile), TestUi.toast());
        choose(R.id.i2_profile_spinner, "CA1111", "CB2222");
        // graph_bar_afc picks bar-graph output, so the check opens AverageFuelConsumptionBarGraph
        // instead of the table.
        click(top().findViewById(R.id.graph_bar_afc));
        click(top().findViewById(R.id.i2_check_inquiry));
        assertGraph();

        // chart_view swaps the graph for the result table and table_view brings the graph back;
        // both are options items of the activity.
        shadowOf(activity).clickMenuItem(R.id.chart_view);
        TestUi.idle();
        assertEquals(Arrays.asList("13.33", "12.0"),
                column(R.id.afc_result_listview, R.id.afc_column3_average_fuel_consumption));
        assertEquals(" MPG US gallons", text(R.id.afc_measuring_units));
        shadowOf(activity).clickMenuItem(R.id.table_view);
        TestUi.idle();
        assertGraph();
    }

    /** The bar graph on top draws one bar per car, in MPG. */
    private void assertGraph() throws Exception {
        assertTrue(topFragment() instanceof AverageFuelConsumptionBarGraph);
        // The GraphicalView is the first child of the graph screen's root view.
        GraphicalView graph = (GraphicalView) ((ViewGroup) top()).getChildAt(0);
        // dataset and renderer are private fields of GraphicalView, read by reflection; the first
        // series holds one bar per car, in car order.
        XYSeries bars = ((XYMultipleSeriesDataset) field(graph, "dataset")).getSeriesAt(0);
        assertEquals(2, bars.getItemCount());
        assertEquals(13.33, bars.getY(0), 0.001);
        assertEquals(12.0, bars.getY(1), 0.001);
        XYMultipleSeriesRenderer renderer = (XYMultipleSeriesRenderer) field(graph, "renderer");
        // X labels are keyed by bar position, and 2.0 is the second car.
        assertEquals("Bmw Model CB2222", renderer.getXTextLabels().get(2.0));
        assertEquals(" MPG US gallons", renderer.getYTitle());
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class and not its superclasses, so the field
        // must be declared on that class itself.
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void breakdownOfOneCarsFillUps() throws Exception {
        int audi = car(context, "Audi", "CA1111", true);
        int bmw = car(context, "Bmw", "CB2222", false);
        // CA1111 has two fills on the one day, 1200 with 20 L and 1500 with 35 L; CB2222 has both
        // of its fills on that day.
        expense(context, audi, FUEL, "01/01/2024", 1000, 40, 8000);
        expense(context, audi, FUEL, "03/01/2024", 1200, 20, 3000);
        expense(context, audi, FUEL, "03/01/2024", 1500, 35, 7000);
        expense(context, audi, FUEL, "04/01/2024", 2000, 30, 6000);
        expense(context, bmw, FUEL, "03/01/2024", 5000, 50, 9000);
        expense(context, bmw, FUEL, "03/01/2024", 5600, 45, 9500);
        openReport(R.id.averageFuelConsumption);
        choose(R.id.i2_profile_spinner, "CB2222");
        // From the next day to this day is an inverted range.
        pickDate(R.id.i2_from_calendar, 2024, 3, 2);
        pickDate(R.id.i2_to_calendar, 2024, 3, 1);
        click(top().findViewById(R.id.i2_check_inquiry));
        assertEquals(string(R.string.range_date), TestUi.toast());
        // One day, from = to, counts only that day's fill-ups.
        pickDate(R.id.i2_from_calendar, 2024, 3, 1);
        click(top().findViewById(R.id.i2_check_inquiry));
        // That day CA1111 burns 20 L over 1500-1200 = 300 km, which is 6.67; CB2222 burns 50 L
        // over 600 km, which is 8.33.
        assertEquals(Arrays.asList("6.67", "8.33"),
                column(R.id.afc_result_listview, R.id.afc_column3_average_fuel_consumption));

        // Row 0 is CA1111; its breakdown holds only the 1200 fill, the one whose fuel is counted.
        clickRow(R.id.afc_result_listview, 0);
        assertEquals("Audi Model - CA1111", text(R.id.afc_breakdown_vehicle_picked));
        assertEquals("Liters", text(R.id.fuel_amount_header));
        assertEquals(Arrays.asList("20.0"), column(R.id.afcbreakdown_result_listview, R.id.column1_fuel_amount));
        assertEquals(Arrays.asList("30.00"), column(R.id.afcbreakdown_result_listview, R.id.column2_price));
        assertEquals(Arrays.asList("03/01/2024"), column(R.id.afcbreakdown_result_listview, R.id.column3_date));
        // A new fill shows on the refreshed breakdown with all the earlier ones, as a fresh table would.
        expense(context, audi, FUEL, "03/01/2024", 1700, 25, 4000);
        // The tab switch refreshes the breakdown from the database: the 1700 fill now closes the
        // distance, so the 1200 and 1500 fills show, 35.0 first.
        TestUi.openTab(activity, 1);
        TestUi.openTab(activity, 2);
        assertEquals(Arrays.asList("35.0", "20.0"), column(R.id.afcbreakdown_result_listview, R.id.column1_fuel_amount));
        // Row 1 is the 1200 fill, and tapping it pushes RecordDetails for that record.
        clickRow(R.id.afcbreakdown_result_listview, 1);
        assertTrue(topFragment() instanceof RecordDetails);
        assertEquals("1200", text(R.id.details_mileage));
        assertEquals("20", text(R.id.details_fuel_amount));
    }

    /** Searches a result list as its search box would; the list view must count the rows it gets. */
    private void search(int listId, String text) throws Exception {
        // Comparing the ListView's count with its adapter's catches a list left on its old row
        // count after filtering.
        ListView list = top().findViewById(listId);
        TestUi.filter((Filterable) list.getAdapter(), text);
        assertEquals(list.getAdapter().getCount(), list.getCount());
    }

    @Test
    public void resultListsFollowASearch() throws Exception {
        int audi = car(context, "Audi", "CA1111", true);
        int bmw = car(context, "Bmw", "CB2222", false);
        expense(context, audi, FUEL, "01/01/2024", 1000, 40, 8000);
        expense(context, audi, FUEL, "02/01/2024", 1500, 35, 7000);
        expense(context, audi, INSURANCE, "03/05/2024", 0, 0, 30000);
        expense(context, bmw, FUEL, "03/02/2024", 5000, 50, 9000);
        expense(context, bmw, FUEL, "03/20/2024", 5600, 45, 9500);
        // CA1111 gives fuel 150.00 and insurance 300.00, and CB2222 gives fuel 185.00.
        openReport(R.id.price_reference_button);
        choose(R.id.reports_profiles_spinner, "CB2222");
        choose(R.id.reports_expense_types_spinner, "fuel", "insurance");
        click(top().findViewById(R.id.check_price_reference_button));
        // A sort between making the filter and its first result keeps the rows.
        ((Filterable) ((ListView) top().findViewById(R.id.result_listview)).getAdapter()).getFilter();
        // The price sort gives 150, 185, 300; the search for insurance then leaves only the 300.00
        // row.
        click(top().findViewById(R.id.price_header_layout));
        assertEquals(Arrays.asList("150.00", "185.00", "300.00"), column(R.id.result_listview, R.id.column3_price));
        search(R.id.result_listview, "insurance");
        assertEquals(Arrays.asList("300.00"), column(R.id.result_listview, R.id.column3_price));

        // The average table filters on plate text, so CB22 keeps only CB2222.
        click(activity, R.id.averageFuelConsumption);
        choose(R.id.i2_profile_spinner, "CB2222");
        click(top().findViewById(R.id.i2_check_inquiry));
        search(R.id.afc_result_listview, "CB22");
        assertEquals(Arrays.asList("CB2222"), column(R.id.afc_result_listview, R.id.afc_column1_plate));
        // CB2222's breakdown lists its first fill, 90.00; a search for the other car's brand finds
        // none of its rows.
        clickRow(R.id.afc_result_listview, 0);
        assertEquals(Arrays.asList("90.00"), column(R.id.afcbreakdown_result_listview, R.id.column2_price));
        search(R.id.afcbreakdown_result_listview, "Audi");
        assertEquals(0, column(R.id.afcbreakdown_result_listview, R.id.column2_price).size());
    }

    /** A choice of all cars gives way to a new default car, and the button names just that car. */
    @Test
    public void allCarsGiveWayToANewDefault() throws Exception {
        car(context, "Audi", "CA1111", true);
        car(context, "Bmw", "CB2222", false);
        openReport(R.id.price_reference_button);
        // "All" picks every car, and the spinner then reads All Profiles.
        choose(R.id.reports_profiles_spinner, "All");
        assertEquals("All Profiles", text(R.id.reports_profiles_spinner));
        // A new default car is seeded behind the open form; the tab switch refreshes the form,
        // which drops the all-cars choice for the new default.
        car(context, "Citroen", "CC3333", true);
        TestUi.openTab(activity, 1);
        TestUi.openTab(activity, 2);
        assertEquals("Citroen - Model - CC3333", text(R.id.reports_profiles_spinner));
    }

    /**
     * A deleted car leaves each report form: the form shown again by Back does not move the saved
     * choice onto the next car, and the form refreshed by the tab lists the car no more.
     */
    @Test
    public void reportFormsForgetADeletedCar() throws Exception {
        int audi = car(context, "Audi", "CA1111", true);
        expense(context, audi, FUEL, "01/01/2024", 1000, 40, 8000);
        expense(context, audi, FUEL, "02/01/2024", 1500, 35, 7000);
        // Six extra cars, CB0 to CB5: form f uses CB(2f) for the Back case and CB(2f+1) for the
        // refresh case, so each form loses two cars.
        int[] others = new int[6];
        for (int i = 0; i < others.length; i++)
            others[i] = car(context, "Bmw", "CB" + i, false);
        int[] buttons = {R.id.commonReferenceInquiry, R.id.averageFuelConsumption, R.id.price_reference_button};
        int[] spinners = {R.id.i1_profile_spinner, R.id.i2_profile_spinner, R.id.reports_profiles_spinner};
        // The average form has no type spinner, and 0 marks it to skip.
        int[] types = {R.id.i1_expenses_type, 0, R.id.reports_expense_types_spinner};
        int[] checks = {R.id.i1_check_inquiry, R.id.i2_check_inquiry, R.id.check_price_reference_button};
        openReport(buttons[0]);
        for (int f = 0; f < buttons.length; f++) {
            click(activity, buttons[f]);
            if (types[f] != 0)
                choose(types[f], "fuel");
            choose(spinners[f], "CB" + 2 * f);
            click(top().findViewById(checks[f]));
            // Deleted behind the results screen; the form that Back shows again must fall back to
            // the default car.
            new ProfilesAdapter(context).deleteProfileById(others[2 * f]);
            activity.onBackPressed();
            TestUi.idle();
            assertEquals("Audi - Model - CA1111", text(spinners[f]));

            choose(spinners[f], "CB" + (2 * f + 1));
            // This car is deleted while it is only chosen on the form; after the tab refresh,
            // choosing its plate again leaves the default as the only choice.
            new ProfilesAdapter(context).deleteProfileById(others[2 * f + 1]);
            TestUi.openTab(activity, 0);
            TestUi.openTab(activity, 2);
            choose(spinners[f], "CB" + (2 * f + 1));
            assertEquals("Audi - Model - CA1111", text(spinners[f]));
        }
    }

    /** Puts a screen on the Reports tab and its stack, as the report that opens it does. */
    private void show(Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.inquiry_fragment, fragment).commit();
        // The push keeps the Reports stack in step with the fragment manager, so topFragment and
        // top see the new screen.
        Utils.stack.get(string(R.string.main_tab_reports)).push(fragment);
        TestUi.idle();
    }

    /** Screens opened without a car list or a stored record. */
    @Test
    public void resultScreensOpenWithoutCarListOrRecord() throws Exception {
        int audi = car(context, "Audi", "CA1111", true);
        int bmw = car(context, "Bmw", "CB2222", false);
        // CA1111 has two fuel fills, and CB2222 has only insurance.
        expense(context, audi, FUEL, "01/01/2024", 1000, 40, 8000);
        expense(context, audi, FUEL, "02/01/2024", 1500, 35, 7000);
        expense(context, bmw, INSURANCE, "03/01/2024", 0, 0, 30000);
        openReport(R.id.commonReferenceInquiry);
        // Without a car list the results cover every car.
        Bundle bundle = new Bundle();
        // Only the type ids are given, with no car list.
        bundle.putIntegerArrayList("expenseTypeIds", new ArrayList<>(Arrays.asList(FUEL, INSURANCE)));
        show(ShowResultRecords.newInstance(bundle));
        // Fuel and insurance rows from every car show: two fuel rows for CA1111 and the insurance
        // row for CB2222.
        assertEquals(Arrays.asList("CA1111", "CA1111", "CB2222"), column(R.id.result_listview, R.id.column1_plate));
        // An empty bundle still lists CA1111, the only car with fills.
        show(AverageFuelConsumptionShowResults.newInstance(new Bundle()));
        assertEquals(Arrays.asList("CA1111"), column(R.id.afc_result_listview, R.id.afc_column1_plate));
        // The price reference hides its vehicle row, also when it is refreshed.
        bundle.putParcelableArrayList("recordsList", new ArrayList<Expense>());
        // The bundle carries an empty recordsList. After the tab refresh the list holds 150.00 for
        // CA1111's fuel and 300.00 for CB2222's insurance, and the vehicle header stays hidden.
        show(PriceReferenceResultFragment.newInstance(bundle));
        TestUi.openTab(activity, 1);
        TestUi.openTab(activity, 2);
        assertEquals(Arrays.asList("150.00", "300.00"), column(R.id.result_listview, R.id.column3_price));
        assertEquals(View.GONE, visibility(R.id.priceref_header_vehicle_layout));

        // Details of a record no longer stored open with empty fields; the table shows its header row.
        bundle.putInt("recordId", 99);
        // The same bundle now carries recordId 99, which no row has, so the details open with
        // empty fields.
        show(RecordDetails.newInstance(bundle));
        assertEquals("", text(R.id.details_price));
        // The view of a plain TableFragment is a TableRow, the header row.
        show(new TableFragment());
        assertTrue(top() instanceof TableRow);
    }

    /** The bar graph shows again when its view is built again. */
    @Test
    public void barGraphShowsWhenItsViewIsBuiltAgain() throws Exception {
        int audi = car(context, "Audi", "CA1111", true);
        expense(context, audi, FUEL, "01/01/2024", 1000, 40, 8000);
        expense(context, audi, FUEL, "02/01/2024", 1500, 35, 7000);
        openReport(R.id.averageFuelConsumption);
        click(top().findViewById(R.id.graph_bar_afc));
        click(top().findViewById(R.id.i2_check_inquiry));
        Fragment graph = topFragment();
        // Detaching destroys the fragment's view and attaching builds it again, so the graph has
        // to be added to the new root.
        activity.getSupportFragmentManager().beginTransaction().detach(graph).commit();
        TestUi.idle();
        activity.getSupportFragmentManager().beginTransaction().attach(graph).commit();
        TestUi.idle();
        assertTrue(((ViewGroup) top()).getChildAt(0) instanceof GraphicalView);
    }

    /** Price headers order prices that lie more than 21,474,836.47 apart. */
    @Test
    public void priceHeadersSortLargePrices() throws Exception {
        int audi = car(context, "Audi", "CA1111", true);
        // 50000000 and 2500000000 hundredths differ by 2450000000, more than Integer.MAX_VALUE
        // (2147483647), so an order taken from an int difference of the two prices would not hold.
        expense(context, audi, FUEL, "03/01/2024", 1000, 40, 50000000L);
        expense(context, audi, INSURANCE, "03/05/2024", 0, 0, 2500000000L);
        List<String> ascending = Arrays.asList("500000.00", "25000000.00");
        openReport(R.id.commonReferenceInquiry);
        choose(R.id.i1_expenses_type, "fuel", "insurance");
        click(top().findViewById(R.id.i1_check_inquiry));
        click(top().findViewById(R.id.price_header_layout));
        assertEquals(ascending, column(R.id.result_listview, R.id.column3_price));

        // The price reference is checked with the same two prices, one per type row.
        click(activity, R.id.price_reference_button);
        choose(R.id.reports_expense_types_spinner, "fuel", "insurance");
        click(top().findViewById(R.id.check_price_reference_button));
        click(top().findViewById(R.id.price_header_layout));
        assertEquals(ascending, column(R.id.result_listview, R.id.column3_price));
    }
}
