/*
 * Exercises the Profiles tab through the main activity's real views: typing into fields, tapping
 * rows, stars and buttons, and answering dialogs through TestUi. Results are checked three ways:
 * listed reads the rows the car list shows, rows reads the tables straight from SQLite, and top
 * peeks at the Profiles fragment stack in Utils.stack. Each test starts from an emptied database
 * and may seed it through TestDb or the adapters before starting the activity, because the first
 * screen depends on whether a car exists. assertError checks the error dialog and also dismisses
 * it, so a test can retype a field and submit again.
 */
package com.prirovo.android.cartask;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirovo.android.cartask.database.adapters.ProfilesAdapter;
import com.prirovo.android.cartask.database.helper.DatabaseHelper;
import com.prirovo.android.cartask.fragments.carprofiletab.AllCars;
import com.prirovo.android.cartask.fragments.carprofiletab.ChangeCar;
import com.prirovo.android.cartask.fragments.carprofiletab.NewCar;
import com.prirovo.android.cartask.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.prirovo.android.cartask.TestUi.click;
import static com.prirovo.android.cartask.TestUi.clickDialog;
import static com.prirovo.android.cartask.TestUi.dialogTitle;
import static com.prirovo.android.cartask.TestUi.toast;
import static com.prirovo.android.cartask.TestUi.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Profiles tab, driven through the main screen as a user drives it. */
@RunWith(RobolectricTestRunner.class)
public class ProfilesJobsTest {

    private Context context;
    /**
     * Replaced whenever a test restarts the app, so the helpers read the activity started last.
     */
    private CarsTaskActivity activity;

    @Before
    public void setUp() throws Exception {
        TestDb.reset();
        context = RuntimeEnvironment.getApplication();
    }

    /** One string per table row, its columns joined by "|", rows joined by ", ". */
    private static String rows(String sql) {
        // Reads through the app's own DatabaseHelper, so the rows are the ones the app wrote. For
        // example, rows (CA1111, 1) and (CB2222, 0) give "CA1111|1, CB2222|0", and no rows give
        // the empty string.
        StringBuilder out = new StringBuilder();
        Cursor c = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery(sql, null);
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) {
                // Column 0 starts a row and takes ", " unless nothing has been written yet; later
                // columns take "|".
                out.append(i == 0 ? (out.length() == 0 ? "" : ", ") : "|").append(c.getString(i));
            }
        }
        // Closed after reading, so the many queries in one test do not leave cursors open.
        c.close();
        return out.toString();
    }

    /** What the car list shows: "* brand - model plate" for the default car, no "* " for others. */
    private String listed() {
        StringBuilder out = new StringBuilder();
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.profile_elements_ll);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The star image has a drawable only for the default car, which adds "* ". The model
            // view already shows brand and model joined by " - ", and the plate follows after one
            // space.
            out.append(i == 0 ? "" : ", ")
                    .append(((ImageView) row.findViewById(R.id.profileFavouriteImage)).getDrawable() != null ? "* " : "")
                    .append(((TextView) row.findViewById(R.id.profileModel)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.profileLicensePlate)).getText());
        }
        return out.toString();
    }

    private Object top() {
        // peek gives the fragment pushed last on the Profiles stack, which is the one on screen.
        return Utils.stack.get(context.getString(R.string.main_tab_profiles)).peek();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String dialogMessage() {
        // String.valueOf turns a dialog with no message into the text "null" instead of throwing.
        return String.valueOf(shadowOf((AlertDialog) TestUi.latestDialog()).getMessage());
    }

    /** Asserts the error dialog with this message, and closes it. */
    private void assertError(int message) {
        assertEquals(context.getString(R.string.error), dialogTitle());
        assertEquals(context.getString(message), dialogMessage());
        clickDialog(BUTTON_POSITIVE);
    }

    /** Opens the fuel type spinner, returns its items, and picks the one named (if any). */
    private String pickFuel(String fuel) {
        // The fuel list opens as a dialog. Every name is collected whether or not one matches, and
        // the dialog is confirmed either way, so a name that is not there only lists the fuels.
        click(activity, R.id.fueltype);
        ViewGroup items = (ViewGroup) TestUi.latestDialog().findViewById(R.id.multi_select);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < items.getChildCount(); i++) {
            String name = ((TextView) items.getChildAt(i).findViewById(R.id.spinnerTextView)).getText().toString();
            names.append(i == 0 ? "" : ", ").append(name);
            if (name.equals(fuel)) {
                click(items.getChildAt(i).findViewById(i));
            }
        }
        clickDialog(BUTTON_POSITIVE);
        return names.toString();
    }

    private void fill(int brandId, String brand, String model, String plate) {
        type(activity, brandId, brand);
        type(activity, R.id.model, model);
        type(activity, R.id.licenceplate, plate);
    }

    private void openRow(int index) {
        // Index i is the i-th row as shown, which in these tests follows the order the cars were
        // inserted.
        click(((ViewGroup) activity.findViewById(R.id.profile_elements_ll)).getChildAt(index));
    }

    /** The tab's root is the new-car form with no car, else the list; a row opens that car. */
    @Test
    public void profilesTabListsCarsAndOpensTheTappedOne() throws Exception {
        // With no car yet, the root of the Profiles stack is the new-car form.
        activity = TestUi.startMain();
        assertTrue(top() instanceof NewCar);

        TestDb.car(context, "Audi", "CA1111", true);
        TestDb.car(context, "BMW", "CB2222", false);
        // After seeding, a restart shows the list, and the star marks CA1111, the car seeded as
        // default.
        activity = TestUi.startMain();
        assertTrue(top() instanceof AllCars);
        assertEquals("* Audi - Model CA1111, BMW - Model CB2222", listed());

        // Row 1 opens ChangeCar filled from that car, with the brand in brandChange instead of the
        // new-car form's brand field.
        openRow(1);
        assertTrue(top() instanceof ChangeCar);
        assertEquals("BMW", text(R.id.brandChange));
        assertEquals("CB2222", text(R.id.licenceplate));
    }

    /** Add a car, with the first-car rules, each validation message and the duplicate plate. */
    @Test
    public void addCar() throws Exception {
        activity = TestUi.startMain();
        // With no car, the activity greets the user with the first-car dialog before anything
        // else.
        assertEquals(context.getString(R.string.information), dialogTitle());
        assertEquals(context.getString(R.string.first_profile_message), dialogMessage());
        clickDialog(BUTTON_POSITIVE);
        // The first car is the default, and its star is locked.
        assertFalse(activity.findViewById(R.id.favouriteProfile).isEnabled());
        // The spinner's names must equal the fuelType rows in query order; picking gasoline sets
        // this car's fuel.
        assertEquals(rows("SELECT fuelType FROM fuelType"), pickFuel("gasoline"));

        // Validation checks brand, then model, then plate and shows one error per submit, so each
        // field is filled only after its message has appeared.
        click(activity, R.id.submit);
        assertError(R.string.enter_brand);
        type(activity, R.id.brand, "Audi");
        click(activity, R.id.submit);
        assertError(R.string.enter_model);
        type(activity, R.id.model, "A4");
        // A plate made only of spaces counts as empty, so the plate is trimmed before the empty
        // check.
        type(activity, R.id.licenceplate, "  ");
        click(activity, R.id.submit);
        assertError(R.string.enter_licence_plate);
        // None of the failed submits may have written a row.
        assertEquals("", rows("SELECT * FROM profiles"));

        // Surrounding spaces are stripped before storing, so the row holds "CA1111"; as the first
        // car it gets isDefault 1.
        type(activity, R.id.licenceplate, " CA1111 ");
        click(activity, R.id.submit);
        assertEquals(context.getString(R.string.record_added), toast());
        assertTrue(top() instanceof AllCars);
        assertEquals("* Audi - A4 CA1111", listed());
        assertEquals("Audi|A4|CA1111|1|gasoline", rows("SELECT brand, model, licensePlate, isDefault, fuelType"
                + " FROM profiles JOIN fuelType ON fuelTypeID = fuelType._id"));

        // The dialog count proves that opening the form for a second car shows no first-car
        // dialog, and the star is enabled now that a default exists.
        int dialogs = ShadowDialog.getShownDialogs().size();
        click(activity, R.id.allProfileAdd);
        assertTrue(top() instanceof NewCar);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertTrue(activity.findViewById(R.id.favouriteProfile).isEnabled());
        // " ca1111 " clashes with CA1111 because the duplicate check compares trimmed plates and
        // ignores case, so nothing is stored.
        fill(R.id.brand, "BMW", "X5", " ca1111 ");
        click(activity, R.id.submit);
        assertError(R.string.car_licence_exist);
        assertEquals("CA1111", rows("SELECT licensePlate FROM profiles"));

        // Only the plate is retyped, because brand and model stay in the form after the error; the
        // second car is stored as not default.
        type(activity, R.id.licenceplate, "CB2222");
        click(activity, R.id.submit);
        assertEquals("* Audi - A4 CA1111, BMW - X5 CB2222", listed());
        assertEquals("CA1111|1, CB2222|0", rows("SELECT licensePlate, isDefault FROM profiles"));
    }

    /** A car starred on add or on edit becomes the only default; a star tapped twice is off. */
    @Test
    public void starredCarIsTheOnlyDefault() throws Exception {
        TestDb.car(context, "Audi", "CA1111", true);
        TestDb.car(context, "BMW", "CB2222", false);
        activity = TestUi.startMain();

        click(activity, R.id.allProfileAdd);
        fill(R.id.brand, "Citroen", "C3", "CC3333");
        // Two taps turn the star on and off again, so CC3333 is stored as not default and CA1111
        // keeps the flag.
        click(activity, R.id.favouriteProfile);
        click(activity, R.id.favouriteProfile);
        click(activity, R.id.submit);
        assertEquals("CA1111", rows("SELECT licensePlate FROM profiles WHERE isDefault = 1"));

        click(activity, R.id.allProfileAdd);
        fill(R.id.brand, "Dacia", "Logan", "CD4444");
        // One tap makes CD4444 the default and clears the flag on CA1111, so exactly one row has
        // isDefault 1.
        click(activity, R.id.favouriteProfile);
        click(activity, R.id.submit);
        assertEquals("CD4444", rows("SELECT licensePlate FROM profiles WHERE isDefault = 1"));

        // Starring an existing car in ChangeCar moves the default again; the list keeps its order
        // and only the star moves.
        openRow(1);
        click(activity, R.id.favouriteProfile);
        click(activity, R.id.change);
        assertEquals("CB2222", rows("SELECT licensePlate FROM profiles WHERE isDefault = 1"));
        assertEquals("Audi - Model CA1111, * BMW - Model CB2222, Citroen - C3 CC3333, Dacia - Logan CD4444",
                listed());
    }

    /** Edit a car; the form is pre-filled and the duplicate-plate check skips the car itself. */
    @Test
    public void editCar() throws Exception {
        TestDb.car(context, "Audi", "CA1111", true);
        // Inserted through ProfilesAdapter to set model X3 and fuel gasoline; as the second car it
        // gets id 2, which the queries below select.
        new ProfilesAdapter(context).insertProfile(context, "BMW", 0, "X3", "CB2222", "gasoline", 0L);
        activity = TestUi.startMain();

        openRow(1);
        assertEquals("BMW", text(R.id.brandChange));
        assertEquals("X3", text(R.id.model));
        assertEquals("CB2222", text(R.id.licenceplate));
        assertEquals("gasoline", text(R.id.fueltype));

        // Another car's plate, padded with spaces and in lower case, is refused as a duplicate.
        type(activity, R.id.licenceplate, " ca1111 ");
        click(activity, R.id.change);
        assertError(R.string.car_licence_exist);
        // An empty model is refused; after both errors row 2 still holds its old values.
        type(activity, R.id.model, "");
        click(activity, R.id.change);
        assertError(R.string.enter_model);
        assertEquals("BMW|X3|CB2222|gasoline", rows("SELECT brand, model, licensePlate, fuelType"
                + " FROM profiles JOIN fuelType ON fuelTypeID = fuelType._id WHERE profiles._id = 2"));

        // The car's own plate in another case passes, because the duplicate check leaves out the
        // car being edited. It is stored as typed, "cb2222", while the trailing space of the brand
        // is trimmed.
        fill(R.id.brandChange, "BMW ", "X5", "cb2222");
        // Switching the fuel to gas changes the join to gas, and the car keeps isDefault 0.
        pickFuel("gas");
        click(activity, R.id.change);
        assertEquals(context.getString(R.string.record_added), toast());
        assertTrue(top() instanceof AllCars);
        assertEquals("* Audi - Model CA1111, BMW - X5 cb2222", listed());
        assertEquals("BMW|X5|cb2222|gas|0", rows("SELECT brand, model, licensePlate, fuelType, isDefault"
                + " FROM profiles JOIN fuelType ON fuelTypeID = fuelType._id WHERE profiles._id = 2"));
    }

    /** Delete a car with expenses, then the last car (without), which brings back the new-car form. */
    @Test
    public void deleteCars() throws Exception {
        // CA1111 is the default and owns two expenses, so deleting it takes the path for a car
        // with expenses.
        int audi = TestDb.car(context, "Audi", "CA1111", true);
        TestDb.car(context, "BMW", "CB2222", false);
        TestDb.expense(context, audi, TestDb.FUEL, "03/01/2024", 1000, 40, 9000);
        TestDb.expense(context, audi, TestDb.FINE, "03/02/2024", 0, 0, 5000);
        activity = TestUi.startMain();

        openRow(0);
        // A car with expenses gets the profile_delete_1 title; Negative must leave both cars in
        // place.
        click(activity, R.id.deleteProfile);
        assertEquals(context.getString(R.string.profile_delete_1), dialogTitle());
        clickDialog(BUTTON_NEGATIVE);
        assertEquals("2", rows("SELECT count(*) FROM profiles"));
        click(activity, R.id.deleteProfile);
        // Positive removes the car together with all its expenses; four tabs remain because one
        // car is left.
        clickDialog(BUTTON_POSITIVE);
        assertEquals(context.getString(R.string.profile_expense_delete1), toast());
        assertEquals("CB2222", rows("SELECT licensePlate FROM profiles"));
        assertEquals("", rows("SELECT * FROM expenses"));
        assertTrue(top() instanceof AllCars);
        assertEquals("BMW - Model CB2222", listed());
        assertEquals(4, activity.getSupportActionBar().getTabCount());

        openRow(0);
        // The remaining car has no expenses, which gives the other confirm title and the other
        // toast.
        click(activity, R.id.deleteProfile);
        assertEquals(context.getString(R.string.profile_delete_2), dialogTitle());
        clickDialog(BUTTON_POSITIVE);
        assertEquals(context.getString(R.string.profile_expense_delete2), toast());
        assertEquals("", rows("SELECT * FROM profiles"));
        // The last car gone, only the Profiles tab is left, under the new-car form.
        assertEquals(1, activity.getSupportActionBar().getTabCount());
        // The first-car dialog appears again. A new car may reuse the deleted car's plate, becomes
        // the default, and brings the tab count back to 4.
        assertTrue(activity.findViewById(R.id.submit).isShown());
        assertEquals(context.getString(R.string.first_profile_message), dialogMessage());
        clickDialog(BUTTON_POSITIVE);
        fill(R.id.brand, "Citroen", "C3", "CB2222");
        click(activity, R.id.submit);
        assertEquals("* Citroen - C3 CB2222", listed());
        assertEquals(4, activity.getSupportActionBar().getTabCount());
    }

    /** A car the database refuses to store is not reported as saved; the form keeps it. */
    @Test
    public void addCarTheDatabaseRefusesKeepsTheForm() throws Exception {
        activity = TestUi.startMain();
        // Dismisses the first-car dialog.
        clickDialog(BUTTON_POSITIVE);
        // The write fails, as on a full disk.
        DatabaseHelper.getInstance(context).getWritableDatabase().execSQL("CREATE TEMP TRIGGER refuse BEFORE INSERT"
                + " ON profiles BEGIN SELECT RAISE(ABORT, 'disk full'); END");
        // A TEMP trigger exists only on the connection that created it, so it catches the app's
        // insert through this same helper's database; RAISE(ABORT) fails that statement.
        fill(R.id.brand, "Audi", "A4", "CA1111");
        click(activity, R.id.submit);
        // The failure shows the generic error title and message, and no record_added toast.
        assertError(R.string.error);
        // The form stays on top with the typed plate, no row is stored, and no tabs are added.
        assertTrue(top() instanceof NewCar);
        assertEquals("CA1111", text(R.id.licenceplate));
        assertEquals("", rows("SELECT * FROM profiles"));
        assertEquals(1, activity.getSupportActionBar().getTabCount());
    }
}
