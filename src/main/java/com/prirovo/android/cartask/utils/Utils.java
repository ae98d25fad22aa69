package com.prirovo.android.cartask.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.inputmethod.InputMethodManager;

import com.prirovo.android.cartask.database.adapters.MeasuringUnitsAdapter;
import com.prirovo.android.cartask.database.adapters.RemindersAdapter;
import com.prirovo.android.cartask.fragments.settings.AboutActivity;
import com.prirovo.android.cartask.models.Expense;
import com.prirovo.android.cartask.models.MeasuringUnit;
import com.prirovo.android.cartask.models.Profile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

public class Utils {

	/**
	 * Must be filled before MultiSelectDialogSpinner's OK handler runs, which reads the reports
	 * tab entry.
	 */
	public static HashMap<String, Stack<Fragment>> stack; // Fragment stacks keyed by tab name

	private static DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(
			Locale.US); // US symbols so the decimal separator is a dot
	
	public static final int ROWS_RETURNED = 10;
	
	/**
	 * SimpleDateFormat is not thread-safe, so this shared instance belongs to one thread at a
	 * time.
	 */
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM/dd/yyyy");
	
	/**
	 * Whole numbers only, e.g. 12345.6 gives "12346".
	 */
	public static DecimalFormat getDecimalFormatMileage() {
		otherSymbols.setDecimalSeparator('.');
		return new DecimalFormat("#", otherSymbols);
	}
	
	/**
	 * Up to two decimals with trailing zeros dropped, e.g. 3.456 gives "3.46" and 3.10 gives
	 * "3.1".
	 */
	public static DecimalFormat getDecimalFormatLiquid() {
		otherSymbols.setDecimalSeparator('.');
		return new DecimalFormat("#.##", otherSymbols);
	}
	
	/**
	 * Always one decimal and no leading zero, e.g. 12.34 gives "12.3" and 0.5 gives ".5".
	 */
	public static DecimalFormat getDecimalFormatLiquidOverTen() {
		otherSymbols.setDecimalSeparator('.');
		return new DecimalFormat("#.0", otherSymbols);
	}
	
	/**
	 * Parsing a Double with DecimalFormat, but ensure that it is US Locale using "." instead of ","
	 * @param value
	 * @return
	 */
	public static double parseDoubleLocalized(String value) {
		// A comma is read as grouping, so "1,234.5" gives 1234.5. Unparseable text returns 0 after
		// the stack trace is printed.
		NumberFormat nf = NumberFormat.getInstance(Locale.US);
		double number = 0;
		try {
			number = nf.parse(value).doubleValue();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return number;
	}

	/**
	 * Method that returns the expenses whose reminders are active,
	 * comparing against the current mileage of each car.
	 */
	public static List<Expense> checkActiveReminders(Context activity) {
		// Compare now mileage to the reminder one
		RemindersAdapter remindersAdapter = new RemindersAdapter(activity);
		// The highest mileage recorded per car ID stands for that car's current mileage.
		SparseIntArray maxMileageByCarID = remindersAdapter.getMaxMileageByCarID();
		List<IdName> activeRemindersProfiles = new ArrayList<IdName>();
		
		return remindersAdapter.getAllExpensesWithActiveReminders(maxMileageByCarID);
	}

	/**
	 * Method that backup the internal database and copy to the external
	 * @return true when the copy is complete, false when it failed
	 */
	public static boolean backupDatabase() {
		// Overwrites CarExpress.db at the external storage root. Any failure is printed and
		// reported by returning false.
		try {
			// /data/data/package name/database/database name

			String inFileName = "/data/data/com.prirovo.android.cartask/databases/carTask.db";
	
			File dbFile = new File(inFileName);
	
			FileInputStream fis = new FileInputStream(dbFile);
	
			String outFileName = Environment.getExternalStorageDirectory()
					+ "/CarExpress.db";
	
			// Open the empty db as the output stream
			OutputStream output = new FileOutputStream(outFileName);
	
			// Transfer bytes from the input file to the output file
			byte[] buffer = new byte[1024];
	
			int length;
	
			// read() returns -1 at end of file, which ends the loop.
			while ((length = fis.read(buffer)) > 0) {
				output.write(buffer, 0, length);
			}
	
			// Close the streams
			output.flush();
			output.close();
			fis.close();
			
			Log.i("Database to sd card", "Database is backup to sd card");
			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Uses a new formatter per call and the device's default time zone.
	 */
	public static String getDate(long milliSeconds, String dateFormat) {
		// Create a DateFormatter object for displaying date in specified format.
		DateFormat formatter = new SimpleDateFormat(dateFormat);
		 
		// Create a calendar object that will convert the date and time value in milliseconds to date. 
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		return formatter.format(calendar.getTime());
	}
	
	/**
	 * Each entry is "brand-model-plate". A null list gives an empty list.
	 */
	public static List<String> getProfileNamesSpinner(List<Profile> profiles)
	{
		List<String> itemNames = new ArrayList<String>();
		
		if (profiles != null)
		{
			for(int i=0; i < profiles.size(); i++)
			{
				itemNames.add(profiles.get(i).getBrand() + "-" + profiles.get(i).getModel() + "-" + profiles.get(i).getLicensePlate());
			}
			
			return itemNames;
		}
		else
			return itemNames;
	}

	/**
	 * Method that returns the measuring units stored in the database
	 * @return
	 */
	public static MeasuringUnit getTheMeasuringUnit(Activity activity) {

		MeasuringUnitsAdapter measureAdapter = new MeasuringUnitsAdapter(activity);
		MeasuringUnit units = measureAdapter.getMeasuringUnits();

		return units;
	}
	
	/**
	 * Stored in cents, rounded to the nearest cent, e.g. "12.5" gives 1250 and "19.99" gives 1999.
	 */
	public static long convertPrice (String priceString) {
		long price = Math.round(parseDoubleLocalized(priceString)*100);
		return price;
	}
	
	/**
	 * The inverse of the cents form, e.g. 1250 gives "12.50" and 5 gives "0.05".
	 */
	public static String convertPrice (long priceLong) {
		DecimalFormat df = new DecimalFormat("##0.00");
		df.setDecimalFormatSymbols(otherSymbols);
        String price = df.format((double)priceLong/100);
        
        return price;
	}
	
	/**
	 * Method that return the versionName setted at the manifest file
	 * @param activity
	 * @return
	 */
	public static String getVersionName(Activity activity)
	{
		String versionName = null;
		try {
			// AboutActivity's package is the app's own. The result is null if the lookup fails.
			ComponentName comp = new ComponentName(activity,
					AboutActivity.class);
			PackageInfo pinfo = activity.getPackageManager().getPackageInfo(
					comp.getPackageName(), 0);
			versionName = pinfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionName;
	}
	
	public static void hideKeyboard(Activity context) {
		// Without a focused view there is no window token to hide from.
		if (context.getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * Returns true for an empty array.
	 */
	public static boolean areAllFalse(boolean[] array) {
	    for(boolean b : array) {
	    	if (b) {
	    		return false;
	    	}
	    }
	    return true;
	}
}
