/*
 * Reads and writes rows of the expenses table through the inherited BaseAdapter query helpers and
 * turns cursor rows into Expense objects. Most readers build one SELECT that LEFT JOINs profiles,
 * expensesTypes and fuelType onto expenses, add a WHERE clause by string concatenation of numeric
 * ids and bounds, and hand the cursor to getExpensesArrayLists, which maps each row and closes the
 * cursor. Range filters use 0 to mean "no bound". The buildReference* methods return clause
 * fragments that a caller joins in order (main query, then the profile-id WHERE, then AND clauses)
 * and runs through doInquiry. The fuel-consumption aggregate also reads the unit settings and the
 * fuel type id from sibling adapters.
 */
package com.prirovo.android.cartask.database.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import com.prirovo.android.cartask.database.helper.BaseAdapter;
import com.prirovo.android.cartask.database.preparedStatements.ExpensesPreparedStatements;
import com.prirovo.android.cartask.database.tables.defaults.ExpensesTypes;
import com.prirovo.android.cartask.models.AverageFuelConsumption;
import com.prirovo.android.cartask.models.DistanceUnits;
import com.prirovo.android.cartask.models.Expense;
import com.prirovo.android.cartask.models.MeasuringUnit;
import com.prirovo.android.cartask.models.VolumeUnits;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Keeps no fields of its own; every method opens, reads and closes its own cursor, so calls can be
 * made in any order.
 */
public class ExpensesAdapter extends BaseAdapter {

	public ExpensesAdapter(Context context) {
		super(context);
	}

	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 ms, which still fits in an int before widening to long.
	 */
	private static final long oneDay = 1000 * 60 * 60 * 24;

	/**
	 * Deletes every expense whose carID equals carId; true only when at least one row went away.
	 */
	public boolean deleteExpensesByCarId(int carId) {
		String id = String.valueOf(carId);
		int affectedRows = (int) super.delete("expenses", "carID", id);
		return affectedRows > 0;
	}

	/**
	 * Returns up to numberRecords expenses, highest _id first; when defaultToo is true only
	 * expenses of the profile marked isDefault = 1 are kept.
	 */
	public List<Expense> getLastRecords(int numberRecords, boolean defaultToo) {
		List<Expense> lastRecordsArrayList = new ArrayList<Expense>();

		// LEFT JOINs keep expenses whose car, type or fuel type row is missing; those joined
		// columns then read as null.
		StringBuilder sqlQuery = new StringBuilder(
				"SELECT expenses.*, profiles.brand as brand, profiles.model as model, profiles.licensePlate as licensePlate, expensesTypes.name as name,fuelType.fuelType as fuelType FROM expenses"
						+ " LEFT JOIN profiles ON expenses.carID = profiles._id LEFT JOIN expensesTypes ON expenses.typeExpenseID"
						+ " = expensesTypes._id LEFT JOIN fuelType ON profiles.fuelTypeID = fuelType._id");
		// Filtering on a profiles column drops expenses with no matching profile, because their
		// isDefault is NULL after the LEFT JOIN.
		if (defaultToo) {
			sqlQuery.append(" WHERE profiles.isDefault = 1 ");
		}
		// The count is concatenated into LIMIT; in SQLite a negative LIMIT means no limit.
		sqlQuery.append(" ORDER BY expenses._id DESC LIMIT " + numberRecords);
		// getExpensesArrayLists closes this cursor, so nothing here needs to.
		Cursor result = super.rawQuery(sqlQuery.toString(), null);
		lastRecordsArrayList = getExpensesArrayLists(result);
		return lastRecordsArrayList;
	}

	/**
	 * cId or expTypeId of 0 or less adds no filter; an empty date string adds no bound. dateFrom
	 * and dateTo must be non-null, and a non-empty value that is not MM/dd/yyyy throws
	 * ParseException to the caller.
	 */
	public List<Expense> getRecordsByParams(int cId, int expTypeId, String dateFrom, String dateTo) throws ParseException {
		boolean isAlreadySet = false;
		String sqlQuery = "SELECT expenses.*, profiles.brand as brand, profiles.model as model, profiles.licensePlate as licensePlate, expensesTypes.name as name,fuelType.fuelType as fuelType FROM expenses"
				+ " LEFT JOIN profiles ON expenses.carID = profiles._id LEFT JOIN expensesTypes ON expenses.typeExpenseID"
				+ " = expensesTypes._id LEFT JOIN fuelType ON profiles.fuelTypeID = fuelType._id";

		// Parsed with the default locale and time zone, so each bound is the start of that day in
		// local time.
		DateFormat df = new SimpleDateFormat("MM/dd/yyyy");
		long fromDateInMs = 0;
		long tillDateInMs = 0;

		// A parsed date before the epoch gives a negative value and is then handled like an absent
		// bound by the > 0 checks below.
		if (!dateFrom.equals("")) {
			fromDateInMs = df.parse(dateFrom).getTime();
		}
		if (!dateTo.equals("")) {
			tillDateInMs = df.parse(dateTo).getTime();
		}

		// isAlreadySet decides whether the next condition opens the clause with WHERE or extends
		// it with AND, so the first filter present always supplies the WHERE.
		String WHERE = "";
		if (cId > 0) {
			WHERE += " WHERE expenses.carId=" + cId + " ";
			isAlreadySet = true;
		}
		if (expTypeId > 0) {
			if (isAlreadySet) {
				WHERE += "AND expenses.typeExpenseId=" + expTypeId + " ";
			} else {
				WHERE += " WHERE expenses.typeExpenseId=" + expTypeId + " ";
				isAlreadySet = true;
			}
		}
		// Unlike the other range filters in this class, an inverted pair here still becomes
		// BETWEEN, which matches no rows.
		if (fromDateInMs > 0 && tillDateInMs > 0) {
			if (isAlreadySet) {
				WHERE += "AND expenses.date BETWEEN " + fromDateInMs + " AND "
                        + tillDateInMs + " ";
			} else {
				WHERE += " WHERE expenses.date BETWEEN "
						+ fromDateInMs + " AND " + tillDateInMs + " ";
			}
		} else if (fromDateInMs > 0) {
			if (isAlreadySet) {
				WHERE += " AND expenses.date >= " + fromDateInMs + " ";
			} else {
				WHERE += " WHERE  expenses.date >= " + fromDateInMs + " ";
			}
		} else if (tillDateInMs > 0) {
			if (isAlreadySet) {
				WHERE += " AND expenses.date <= " + tillDateInMs + " ";
			} else {
				WHERE += " WHERE expenses.date <= " + tillDateInMs + " ";
			}
		}

		// With no filters WHERE stays empty and every expense is returned, unordered.
		sqlQuery = sqlQuery + WHERE;
		Cursor result = super.rawQuery(sqlQuery, null);
		List<Expense> allExpenseRecords = new ArrayList<Expense>();
		allExpenseRecords = getExpensesArrayLists(result);
		return allExpenseRecords;
	}

	/**
	 * Writes every column but _id from expense, so any field left unset on the object overwrites
	 * the stored value; returns whatever BaseAdapter.update reports.
	 */
	public long updateExpenseRecord(Expense expense, int id) {
		ContentValues values = new ContentValues();
		values.put("carID", expense.getCarId());
		values.put("date", expense.getDate());
		values.put("description", expense.getDescription());
		values.put("fuelAmount", expense.getFuelAmount());
		values.put("mileage", expense.getMileage());
		values.put("price", expense.getPrice());
		values.put("reminder", expense.getReminder());
		values.put("tillDate", expense.getTillDate());
		values.put("tillMileage", expense.getTillMileage());
		values.put("typeExpenseID", expense.getExpensetypeId());

		return super
				.update("expenses", values, "_id=" + id, null);
	}

	/**
	 * Returns null when no expense has this id; otherwise one Expense whose id is the argument
	 * rather than the _id read back.
	 */
	public Expense getRecordById(int id) {
		Expense expense = null;
		String sqlQuery = "SELECT expenses.*, profiles.brand as brand, profiles.model as model, profiles.licensePlate as licensePlate, expensesTypes.name as name,fuelType.fuelType as fuelType FROM expenses"
				+ " LEFT JOIN profiles ON expenses.carID = profiles._id LEFT JOIN expensesTypes ON expenses.typeExpenseID"
				+ " = expensesTypes._id LEFT JOIN fuelType ON profiles.fuelTypeID = fuelType._id"
				+ " WHERE expenses._id = " + id;
		Cursor cursor = super.rawQuery(sqlQuery, null);

		// The cursor is closed on both branches before returning.
		if (cursor.moveToFirst()) {
			String brand = cursor.getString(cursor.getColumnIndex("brand"));
			String model = cursor.getString(cursor.getColumnIndex("model"));
			String licenceplate = cursor.getString(cursor.getColumnIndex("licensePlate"));
			double mileage = cursor.getDouble(cursor.getColumnIndex("mileage"));
			double tillMileage = cursor.getDouble(cursor
					.getColumnIndex("tillMileage"));
			long price = cursor.getLong(cursor.getColumnIndex("price"));
			String expensetype = cursor.getString(cursor.getColumnIndex("name"));
			String description = cursor.getString(cursor
					.getColumnIndex("description"));
			long date = cursor.getLong(cursor.getColumnIndex("date"));
			long tillDate = cursor.getLong(cursor.getColumnIndex("tillDate"));
			int reminder = cursor.getInt(cursor
					.getColumnIndex("reminder"));
			double fuelAmount = cursor.getDouble(cursor
					.getColumnIndex("fuelAmount"));
			// interval comes from the same tillMileage column as tillMileage, read as an int so
			// any fraction is dropped.
			int interval = cursor.getInt(cursor
					.getColumnIndex("tillMileage"));
			int carId = cursor.getInt(cursor.getColumnIndex("carID"));
			int expensetypeId = cursor.getInt(cursor
					.getColumnIndex("typeExpenseID"));
			String fuelType = cursor.getString(cursor.getColumnIndex("fuelType"));
			// Argument order must follow the Expense constructor used by the other readers in this
			// class.
			expense = new Expense(id, brand, model, licenceplate, expensetype, mileage, tillMileage,
					date, tillDate, description, reminder, interval, price, fuelAmount, carId,
					expensetypeId, fuelType);
			cursor.close();
		} else {
			cursor.close();
		}
		return expense;
	}

	/**
	 * Returns every expense with its joined car and type names, in no defined order; an empty
	 * table gives an empty list.
	 */
	public List<Expense> fetchAllRecords() {
		List<Expense> allExpenseRecords = new ArrayList<Expense>();
		String sqlQuery = "SELECT expenses.*, profiles.brand as brand, profiles.model as model, profiles.licensePlate as licensePlate, expensesTypes.name as name,fuelType.fuelType as fuelType FROM expenses"
				+ " LEFT JOIN profiles ON expenses.carID = profiles._id LEFT JOIN expensesTypes ON expenses.typeExpenseID"
				+ " = expensesTypes._id LEFT JOIN fuelType ON profiles.fuelTypeID = fuelType._id";

		Cursor result = super.rawQuery(sqlQuery, null);
		if (result.moveToFirst()) {
			while (!result.isAfterLast()) {
				String brand = result.getString(result.getColumnIndex("brand"));
				String model = result.getString(result.getColumnIndex("model"));
				String licenceplate = result.getString(result.getColumnIndex("licensePlate"));
				double mileage = result.getDouble(result
						.getColumnIndex("mileage"));
				double tillMileage = result.getDouble(result
						.getColumnIndex("tillMileage"));
				long price = result.getLong(result.getColumnIndex("price"));
				String expensetype = result.getString(result.getColumnIndex("name"));
				String description = result.getString(result
						.getColumnIndex("description"));
				long date = result.getLong(result.getColumnIndex("date"));
				long tillDate = result.getLong(result
						.getColumnIndex("tillDate"));
				int reminder = result.getInt(result.getColumnIndex("reminder"));
				double fuelAmount = result.getDouble(result
						.getColumnIndex("fuelAmount"));
				int interval = result.getInt(result
						.getColumnIndex("tillMileage"));
				int carId = result.getInt(result.getColumnIndex("carID"));
				int expensetypeId = result.getInt(result
						.getColumnIndex("typeExpenseID"));
				// Unlike getRecordById, the id comes from the row's own _id column.
				int expenseId = result.getInt(result.getColumnIndex("_id"));
				String fuelType = result.getString(result.getColumnIndex("fuelType"));
				Expense expense = new Expense(expenseId, brand, model, licenceplate, expensetype,
						mileage, tillMileage, date, tillDate, description, reminder, interval,
						price, fuelAmount, carId, expensetypeId, fuelType);
				allExpenseRecords.add(expense);
				result.moveToNext();
			}
		}
		result.close();
		return allExpenseRecords;
	}

	/**
	 * Same column mapping as updateExpenseRecord; _id is left to the database and the insert
	 * result is returned unchanged.
	 */
	public long insertExpense(Expense expense) {
		ContentValues values = new ContentValues();
		values.put("carID", expense.getCarId());
		values.put("date", expense.getDate());
		values.put("description", expense.getDescription());
		values.put("fuelAmount", expense.getFuelAmount());
		values.put("mileage", expense.getMileage());
		values.put("price", expense.getPrice());
		values.put("reminder", expense.getReminder());
		values.put("tillDate", expense.getTillDate());
		values.put("tillMileage", expense.getTillMileage());
		values.put("typeExpenseID", expense.getExpensetypeId());
		values.put("reminder", expense.getReminder());

		return super.insert("expenses", null, values);
	}

	/**
	 * Reads the bare expenses table with no joins, so brand, model, licence plate, type name and
	 * fuel type stay as the no-argument Expense constructor leaves them.
	 */
	public List<Expense> getExpenses() {

		List<Expense> expenses = new ArrayList<Expense>();
		// A null column list passed to fetchTableData; each row is mapped field by field through
		// setters.
		Cursor cursor = super.fetchTableData("expenses", null);
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				Expense expense = new Expense();
				int id = cursor.getInt(cursor.getColumnIndex("_id"));
				expense.setId(id);
				int carId = cursor.getInt(cursor.getColumnIndex("carID"));
				expense.setCarId(carId);
				long date = cursor.getLong(cursor.getColumnIndex("date"));
				expense.setDate(date);
				String description = cursor.getString(cursor
						.getColumnIndex("description"));
				expense.setDescription(description);
				int expenseTypeId = cursor.getInt(cursor
						.getColumnIndex("typeExpenseID"));
				expense.setExpensetypeId(expenseTypeId);
				double fuelAmount = cursor.getDouble(cursor
						.getColumnIndex("fuelAmount"));
				expense.setFuelAmount(fuelAmount);
				double mileage = cursor.getDouble(cursor.getColumnIndex("mileage"));
				expense.setMileage(mileage);
				long price = cursor.getLong(cursor.getColumnIndex("price"));
				expense.setPrice(price);
				int reminder = cursor.getInt(cursor.getColumnIndex("reminder"));
				expense.setReminder(reminder);
				long tillDate = cursor.getLong(cursor.getColumnIndex("tillDate"));
				expense.setTillDate(tillDate);
				double tillMileage = cursor.getDouble(cursor
						.getColumnIndex("tillMileage"));
				expense.setTillMileage(tillMileage);
				expenses.add(expense);
				cursor.moveToNext();
			}
		}
		cursor.close();

		return expenses;
	}

	/**
	 * Returns the smallest mileage among this car's expenses dated at or after date plus one day,
	 * truncated to an int.
	 */
	public int getMinMileageByCarIdForOneDay(int carId, long date) {
		int data = 0;
		// Example: date 0 gives the condition date >= 86400000.
		String whereCouse = "carID = " + carId + " AND "
				+ "date >= " + (date + oneDay);
		Cursor result = super.fetchRow("expenses", new String[] { "min(mileage) as mileage" }, whereCouse, null, null, null,
				null);

		if (result.moveToFirst()) {
			data = result.getInt(result.getColumnIndex("mileage"));
			result.close();
		} else {
			result.close();
		}
		return data;
	}

	/**
	 * Returns the largest mileage among this car's expenses dated at or before date plus one day,
	 * truncated to an int; 0 when the cursor has no first row.
	 */
	public int getMaxMileageByCarIdForOneDay(int carId, long date) {
		int data = 0;
		String whereCouse = "carID = " + carId + " AND "
				+ "date <= " + (date + oneDay);
		Cursor result = super.fetchRow("expenses", new String[] { "max(mileage) as mileage" }, whereCouse, null, null, null,
				null);

		if (result.moveToFirst()) {
			data = result.getInt(result.getColumnIndex("mileage"));
			result.close();
		} else {
			result.close();
		}
		return data;
	}

	/**
	 * Earliest expense date over all cars, or 0 when the cursor is null or empty.
	 */
	public long fetchMinDateFromAllExpenses() {
		Cursor result = super.fetchRow("expenses", new String[] { "min(date) as date" }, null, null, null, null, null);
		long minDate = 0;
		// The null check guards only the read; close below still runs on the result.
		if (result != null) {
			if (result.moveToFirst()) {
				minDate = result.getLong(result.getColumnIndex("date"));
			}
		}
		result.close();

		return minDate;
	}

	public long fetchMaxDateFromAllExpenses() {
		Cursor result = super.fetchRow("expenses", new String[] { "max(date) as date" }, null, null, null, null, null);
		long maxDate = 0;
		if (result != null) {
			if (result.moveToFirst()) {
				maxDate = result.getLong(result.getColumnIndex("date"));
			}
		}
		result.close();

		return maxDate;
	}

	/**
	 * Earliest expense date for one car, or 0 when no row comes back.
	 */
	public long fetchMinDateByCarId(int carId) {
		Cursor cursor = super.fetchRow("expenses", new String[] { "min(date) as date" }, "carID = " + carId, null, null, null, null);
		long minDate = 0;
		if (cursor.moveToFirst()) {
			minDate = cursor.getLong(cursor.getColumnIndex("date"));
		}
		cursor.close();

		return minDate;
	}

	/**
	 * Returns the car ids read from column 0 of the fetchRow call, or null rather than an empty
	 * list when there are none.
	 */
	public List<Integer> fetchAllCarIds() {
		Cursor cursor = super.fetchRow("expenses", "carID", true);
		if (cursor != null && cursor.moveToFirst()) {
			List<Integer> list = new ArrayList<Integer>();
			while (!cursor.isAfterLast()) {
				// Column 0 is the only column requested by name.
				list.add(cursor.getInt(0));
				cursor.moveToNext();
			}
			cursor.close();

			// The cursor is closed before the list is handed back.
			return list;
		} else {
			cursor.close();
			return null;
		}
	}

	/**
	 * True only when count(*) is 0; a null cursor yields false, so callers cannot tell a failed
	 * query from a table with rows.
	 */
	@Override
	public boolean isEmpty() {
		Cursor cursor = super.fetchTableData("expenses", new String[] { "count(*)" });
		if (cursor != null) {
			cursor.moveToFirst();
			int count = cursor.getInt(0);
			cursor.close();
			if (count == 0) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * Returns expenses with a tillDate after 0, ordered by car and then by expense type so rows
	 * for the same car and type are adjacent.
	 */
	public List<Expense> getAllrecordsByHavingTillDate() {
		List<Expense> expensesHavingTillDate = new ArrayList<Expense>();

		String sqlQuery = "SELECT expenses.*, profiles.brand as brand, profiles.model as model, profiles.licensePlate as licensePlate, expensesTypes.name as name,fuelType.fuelType as fuelType FROM expenses"
				+ " LEFT JOIN profiles ON expenses.carID = profiles._id LEFT JOIN expensesTypes ON expenses.typeExpenseID"
				+ " = expensesTypes._id LEFT JOIN fuelType ON profiles.fuelTypeID = fuelType._id"
				+ " WHERE tillDate > 0  ORDER BY expenses.carId, expenses.typeExpenseID";

		Cursor cursor = super.rawQuery(sqlQuery, null);

		expensesHavingTillDate = getExpensesArrayLists(cursor);
		cursor.close();

		return expensesHavingTillDate;
	}

	/**
	 * Shared mapper for the joined SELECTs: it expects the brand, model, licensePlate, name and
	 * fuelType aliases and closes the cursor before returning.
	 */
	private List<Expense> getExpensesArrayLists( Cursor cursor) {
		List<Expense> expenses = new ArrayList<Expense>();
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				int id = cursor.getInt(cursor.getColumnIndex("_id"));
				String brand = cursor.getString(cursor.getColumnIndex("brand"));
				String model = cursor.getString(cursor.getColumnIndex("model"));
				String licenceplate = cursor.getString(cursor.getColumnIndex("licensePlate"));
				double mileage = cursor.getDouble(cursor
						.getColumnIndex("mileage"));
				double tillMileage = cursor.getDouble(cursor
						.getColumnIndex("tillMileage"));
				long price = cursor.getLong(cursor.getColumnIndex("price"));
				String expensetype = cursor.getString(cursor.getColumnIndex("name"));
				String description = cursor.getString(cursor
						.getColumnIndex("description"));
				long date = cursor.getLong(cursor.getColumnIndex("date"));
				long tillDate = cursor.getLong(cursor
						.getColumnIndex("tillDate"));
				int reminder = cursor.getInt(cursor
						.getColumnIndex("reminder"));
				double fuelAmount = cursor.getDouble(cursor
						.getColumnIndex("fuelAmount"));
				// As in getRecordById, interval is the tillMileage column read as an int.
				int interval = cursor.getInt(cursor
						.getColumnIndex("tillMileage"));
				int carId = cursor.getInt(cursor
						.getColumnIndex("carID"));
				int expensetypeId = cursor.getInt(cursor
						.getColumnIndex("typeExpenseID"));
				// getColumnIndexOrThrow makes a query without the fuelType alias fail with
				// IllegalArgumentException, while the other columns use getColumnIndex, which
				// returns -1 when the name is absent.
				String fuelType = cursor.getString(cursor
						.getColumnIndexOrThrow("fuelType"));
				Expense expense = new Expense(id, brand, model, licenceplate, expensetype, mileage,
						tillMileage, date, tillDate, description, reminder, interval, price,
						fuelAmount, carId, expensetypeId, fuelType);
				expenses.add(expense);
				cursor.moveToNext();
			}
		}
		// Closed here on every path, including an empty result, so the cursor cannot be read after
		// this call.
		cursor.close();
		return expenses;
	}

	/**
	 * True only when the expense exists and its reminder is above 0; the WHERE already filters on
	 * reminder > 0, so the inner check repeats it.
	 */
	public boolean hasReminder(int id) {
		boolean reminder = false;
		// A missing id and a zero reminder both end as false.
		String query = "SELECT reminder FROM expenses"
                + " WHERE reminder > 0" + " AND _id=" + id;

		Cursor cursor = super.rawQuery(query, null);

		if (cursor.moveToFirst()) {
			if (cursor.getInt(cursor.getColumnIndex("reminder")) > 0) {
				reminder = true;
			}
		}

		cursor.close();
		return reminder;
	}

	/**
	 * Stores 1 for true and 0 for false, the values hasReminder's > 0 test reads.
	 */
	public long updateReminder(int id, boolean state) {
		ContentValues values = new ContentValues();
		if (state) {
			values.put("reminder", 1);
		} else {
			values.put("reminder", 0);
		}

		return super.update("expenses", values, "_id=" + id, null);
	}

	/**
	 * Date bounds use 0 as "no bound". Equal bounds give that one day. When both are set but from is
	 * later than to, no date condition is added at all, so every fuel expense of the car is returned.
	 */
	public List<Expense> getRecordsByCarId(int carId, Context context, Long dateFromInMs, Long dateToInMs) {

		// The fuel type's id is looked up by its name on every call, so results depend on that
		// name being present in expensesTypes.
		ExpensesTypesAdapter expensesTypesAdapter = new ExpensesTypesAdapter(context);
		int fuelId = expensesTypesAdapter.getTypeIdByName(ExpensesTypes.FUEL.getValue());

		StringBuilder query = new StringBuilder();

		query.append("SELECT expenses.*, profiles.brand as brand, profiles.model as model, profiles.licensePlate as licensePlate, expensesTypes.name as name,fuelType.fuelType as fuelType FROM expenses"
                + " LEFT JOIN profiles ON expenses.carID = profiles._id LEFT JOIN expensesTypes ON"
                + " expenses.typeExpenseID"
                + " = expensesTypes._id LEFT JOIN fuelType ON profiles.fuelTypeID = fuelType._id");


		// Both conditions are always present, so only fuel expenses of this one car can come back.
		query.append(" WHERE ");
		query.append("expenses.carID");
		query.append("=" + carId);

		query.append(" AND ");
		query.append("expenses.typeExpenseID");
		query.append("=" + fuelId);

		// date range
		if (dateFromInMs.longValue() == 0) {
			if (dateToInMs.longValue() != 0) {
				query.append(" AND date <= " + dateToInMs.longValue());
			}
		} else {
			if (dateToInMs.longValue() == 0) {
				query.append(" AND date >= " + dateFromInMs.longValue());
			} else {
				// The Long objects are unboxed for the comparison; a null argument throws
				// NullPointerException at the first longValue call above.
				if (dateFromInMs <= dateToInMs) {
					query.append(" AND date BETWEEN '" + dateFromInMs.longValue() + "' AND '" + dateToInMs.longValue() + "'");
				}
			}
		}

		// As a side effect, carId is written under key "id" in the "getCarId" preferences file;
		// commit writes synchronously before the query runs.
		SharedPreferences prefs = context.getSharedPreferences(
				"getCarId", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("id", carId);
		editor.commit();

		// Example: carId 4, fuel id 2, both bounds 0 gives "... WHERE expenses.carID=4 AND
		// expenses.typeExpenseID=2" with no date condition.
		Cursor result = super.rawQuery(query.toString(), null);
		List<Expense> resultList = getExpensesArrayLists(result);
		result.close();
		return resultList;
	}

	/**
	 * Each list may be empty. Dates, mileage and price each follow the same rule: 0 means
	 * unbounded, equal bounds count, and an inverted pair adds no condition.
	 */
	public List<Expense> getCommonReferenceRecordsFiltered(List<Integer> carIds, List<Integer> expenseTypeids,
			long dateFromInMs, long dateToInMs, int mileageFromInt, int mileageToInt, long priceFromLong,
			long priceToLong) {

		// A leading 0 keeps the IN list valid when carIds is empty: [3, 5] becomes "0, 3, 5" and
		// [] becomes "0", which matches only a carID of 0.
		StringBuilder carIdsValuesBuild = new StringBuilder();
		carIdsValuesBuild.append(0);
		for (int i = 0; i < carIds.size(); i++) {
			carIdsValuesBuild.append(", " + String.valueOf(carIds.get(i)));
		}

		StringBuilder eTypeIdValuesBuild = new StringBuilder();
		eTypeIdValuesBuild.append(0);
		for (int i = 0; i < expenseTypeids.size(); i++) {
			eTypeIdValuesBuild.append(", " + String.valueOf(expenseTypeids.get(i)));
		}

		StringBuilder query = new StringBuilder();

		query.append("SELECT expenses.*, profiles.brand as brand, profiles.model as model, profiles.licensePlate as licensePlate, expensesTypes.name as name,fuelType.fuelType as fuelType FROM expenses"
				+ " LEFT JOIN profiles ON"
				+ " expenses.carID = profiles._id LEFT JOIN expensesTypes ON"
				+ " expenses.typeExpenseID"
				+ " = expensesTypes._id LEFT JOIN fuelType ON profiles.fuelTypeID = fuelType._id");

		// Car and type filters are always emitted, so an empty list narrows the result rather than
		// widening it.
		query.append(" WHERE ");
		query.append("expenses.carID in ");
		query.append("(" + carIdsValuesBuild + ")");

		query.append(" AND ");
		query.append("expenses.typeExpenseID in ");
		query.append("(" + eTypeIdValuesBuild + ")");

		// date range
		if (dateFromInMs == 0) {
			if (dateToInMs != 0) {
				query.append(" AND expenses.date <= "
                        + dateToInMs);
			}
		} else {
			if (dateToInMs == 0) {
				query.append(" AND expenses.date >= "
                        + dateFromInMs);
			} else {
				// Example: from 100, to 50 adds nothing; from 50, to 100 adds BETWEEN '50' AND
				// '100'.
				if (dateFromInMs <= dateToInMs) {
					query.append(" AND expenses.date BETWEEN '"
                            + dateFromInMs + "' AND '" + dateToInMs + "'");
				}
			}
		}

		// General mileage
		if (mileageFromInt == 0) {
			if (mileageToInt != 0) {
				query.append(" AND (expenses.mileage = 0 OR expenses.mileage <= "
                        + mileageToInt + ")");
			}
		} else {
			if (mileageToInt == 0) {
				query.append(" AND (expenses.mileage = 0 OR expenses.mileage >= "
                        + mileageFromInt + ")");
			} else {
				if (mileageFromInt <= mileageToInt) {
					// Rows with mileage 0 pass every mileage bound, as in the buildReference*Mileage
					// methods the search uses.
					query.append(" AND (expenses.mileage = 0 OR ("
                            + "expenses.mileage BETWEEN '"
                            + mileageFromInt + "' AND '" + mileageToInt + "'))");
				}
			}
		}

		// price
		if (priceFromLong == 0) {
			if (priceToLong != 0) {
				query.append(" AND expenses.price <= "
                        + priceToLong);
			}
		} else {
			if (priceToLong == 0) {
				query.append(" AND expenses.price >= "
                        + priceFromLong);
			} else {
				if (priceFromLong <= priceToLong) {
					query.append(" AND expenses.price BETWEEN '"
                            + priceFromLong + "' AND '" + priceToLong + "'");
				}
			}
		}

		// The full SQL text is written to the debug log under tag QUERY before it runs.
		Log.d("QUERY", query.toString());
		Cursor result = super.rawQuery(query.toString(), null);
		List<Expense> resultList = getExpensesArrayLists(result);
		result.close();
		return resultList;

	}

	/**
	 * Builds per-car fuel totals over the fuel-type expenses of the given cars, or of all cars
	 * when ids is empty, and derives an average consumption in the units chosen in the
	 * measuring-unit settings.
	 */
	public ArrayList<AverageFuelConsumption> getMultipleAverageFuelConsumption(Context context, List<Integer> ids,
			long dateFromInMs, long dateToInMs) {

		boolean isMilesSelected = false;
		boolean isGallonsSelected = false;

		MeasuringUnitsAdapter measuringUnitsAdapter = new MeasuringUnitsAdapter(context);
		MeasuringUnit units = measuringUnitsAdapter.getMeasuringUnits();
		DistanceUnits dUnit = units.getDistanseUnit();
		VolumeUnits volUnit = units.getVolumedUnit();

		// A distance unit other than the two cases keeps isMilesSelected false.
		switch (dUnit) {
		case MILE:
			isMilesSelected = true;
			break;
		case KILLOMETER:
			isMilesSelected = false;
			break;

		default:
			break;
		}
		// Both gallon kinds switch to the distance-per-volume formula below; liters and unknown
		// units keep the per-100 formula.
		switch (volUnit) {
		case UK_GALLON:
			isGallonsSelected = true;
			break;
		case US_GALLON:
			isGallonsSelected = true;
			break;
		case LITER:
			isGallonsSelected = false;
			break;

		default:
			break;
		}

		ArrayList<AverageFuelConsumption> afcList = new ArrayList<AverageFuelConsumption>();
		ExpensesTypesAdapter expensesTypesAdapter = new ExpensesTypesAdapter(context);
		// Only expenses of the fuel type take part in either subquery.
		int fuelId = expensesTypesAdapter.getTypeIdByName(ExpensesTypes.FUEL.getValue());

		// The leading 0 matches the IN-list pattern used elsewhere in this class, but here it is
		// only used when ids has entries.
		StringBuilder idValuesBuild = new StringBuilder();
		idValuesBuild.append(0);
		for (int i = 0; i < ids.size(); i++) {
			idValuesBuild.append(", " + String.valueOf(ids.get(i)));
		}

		StringBuilder firstSelect = new StringBuilder();
		StringBuilder secondSelect = new StringBuilder();

		firstSelect.append("SELECT max(mileage) as MAX_KM, min(mileage) as MIN_KM, carID, typeExpenseID FROM expenses ");
		secondSelect.append("SELECT fuelAmount, carID, typeExpenseID, price, mileage FROM expenses ");

		// An empty ids list drops the car filter entirely, whereas
		// getCommonReferenceRecordsFiltered treats an empty list as matching no car.
		if (ids.size() <= 0) {
			firstSelect.append(" WHERE typeExpenseID" + " = " + fuelId);
			secondSelect.append(" WHERE typeExpenseID" + " = " + fuelId);
		} else {
			firstSelect.append(" WHERE carID" + " in ");
			firstSelect.append("(" + idValuesBuild + ")");
			firstSelect.append(" AND typeExpenseID" + " = " + fuelId);

			secondSelect.append(" WHERE carID" + " in ");
			secondSelect.append("(" + idValuesBuild + ")");
			secondSelect.append(" AND typeExpenseID" + " = " + fuelId);
		}

		// date range
		if (dateFromInMs == 0) {
			if (dateToInMs != 0) {
				firstSelect.append(" AND date <= " + dateToInMs);
				secondSelect.append(" AND date <= " + dateToInMs);
			}
		} else {
			if (dateToInMs == 0) {
				firstSelect.append(" AND date >= " + dateFromInMs);
				secondSelect.append(" AND date >= " + dateFromInMs);
			} else {
				if (dateFromInMs <= dateToInMs) {
					firstSelect.append(" AND date BETWEEN '" + dateFromInMs + "' AND '"
                            + dateToInMs + "'");
					secondSelect.append(" AND date BETWEEN '" + dateFromInMs + "' AND '"
                            + dateToInMs + "'");
				}
			}
		}
		// Subquery A holds each car's lowest and highest mileage; HAVING drops cars whose span is
		// zero, so the division below never gets a zero distance from A.
		firstSelect
				.append(" group by carID, typeExpenseID HAVING max(expenses.mileage) <> min(expenses.mileage)) as A ");
		// Subquery B lists fuel rows joined to A, leaving out rows at A's top mileage, so the fill
		// at the highest reading is not counted in the sums; rows sharing carID, type, price and
		// mileage collapse into one group.
		secondSelect.append(" group by carID, typeExpenseID, price, mileage) as B on A.carID= B.carID AND A.typeExpenseID= "
                + "B.typeExpenseID AND A.MAX_KM <> B.mileage");

		// The outer query sums B's fuel and price per car and takes the car's brand, model, plate
		// and fuel type via min(), which reduces each to one value per group.
		Cursor result = super
				.rawQuery(
						new StringBuilder("SELECT MAX(A.MAX_KM) as MAX_KM, MIN(A.MIN_KM) AS MIN_KM, A.carID as carID, SUM(B.fuelAmount) as "
                        + "fuelAmount_SUM, SUM(B.price) as price_SUM, min(PROFILES.brand) as brand, min(PROFILES.model) as model, min"
                        + "(PROFILES.licensePlate) as licensePlate, min(FUELTYPE.fuelType) as fuelType FROM ( ").append(firstSelect)
						.append("LEFT JOIN ( ").append(secondSelect).append(" INNER JOIN ").append("profiles")
						.append(" PROFILES on PROFILES.").append("_id").append(" = A.")
						.append("carID").append(" INNER JOIN ")
						.append("expensesTypes").append(" EXPENSETYPE on EXPENSETYPE.")
						.append("_id").append(" = A.")
						.append("typeExpenseID")
						.append(" INNER JOIN ").append("fuelType").append(" FUELTYPE on FUELTYPE.")
						.append("_id").append(" = PROFILES.")
						.append("fuelTypeID").append(" GROUP BY A.")
						.append("carID")
						.append(", A.")
						.append("typeExpenseID").toString(),
						null);
		if (result.moveToFirst()) {
			while (!result.isAfterLast()) {
				AverageFuelConsumption afc = new AverageFuelConsumption();
				afc.setCarId(result.getInt(result.getColumnIndexOrThrow("carID")));
				double maxMileage = result.getDouble(result.getColumnIndex("MAX_KM"));
				double minMileage = result.getDouble(result.getColumnIndex("MIN_KM"));
				afc.setPriceSum(result.getLong(result.getColumnIndex("price_SUM")));
				afc.setBrand(result.getString(result.getColumnIndex("brand")));
				afc.setModel(result.getString(result.getColumnIndex("model")));
				afc.setLicensePlate(result.getString(result.getColumnIndex("licensePlate")));
				afc.setFuelType(result.getString(result.getColumnIndex("fuelType")));
				float fuelAmount = result.getFloat(result.getColumnIndex("fuelAmount_SUM"));
				afc.setFuelAmount(fuelAmount);
				double afcResult;
				// Example: MAX_KM 12000 and MIN_KM 11500 give a traveled distance of 500.
				double traveledDistance = maxMileage - minMileage;
				// Only the miles-and-gallons pair gives distance per volume: 500 / 40 = 12.5.
				if (isGallonsSelected && isMilesSelected) {
					afcResult = traveledDistance / fuelAmount;
					afc.setTraveledDistance(traveledDistance);
				} else {
					// Every other unit pair gives volume per 100 distance units: 40 / (500 / 100)
					// = 8.0.
					afcResult = fuelAmount / (traveledDistance / 100);
					afc.setTraveledDistance(traveledDistance);
				}

				// "##.##" keeps at most two decimals, so 8.3333 becomes "8.33".
				DecimalFormat df = new DecimalFormat("##.##");

				// US symbols force a '.' decimal separator, which Float.valueOf needs to parse the
				// formatted text back into a number.
				DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
				df.setDecimalFormatSymbols(otherSymbols);

				afc.setAverageFuelConsumption(Float.valueOf(df.format(afcResult)));
				afcList.add(afc);
				result.moveToNext();
			}
		}
		result.close();

		return afcList;
	}

	public List<Expense> fromCommonReference(int id, Long dateFromInMs, Long dateToInMs) {
		return null;
	}

	/**
	 * Start of a reference query; the clause fragments below are appended to this text before it
	 * is passed to doInquiry.
	 */
	public String buildReferenceMainQuery() {
		return "SELECT expenses.*, profiles.brand as brand, profiles.model as model, profiles.licensePlate as licensePlate, expensesTypes.name as name,fuelType.fuelType as fuelType FROM expenses"
				+ " LEFT JOIN profiles ON expenses.carID = profiles._id LEFT JOIN expensesTypes ON expenses.typeExpenseID"
				+ " = expensesTypes._id LEFT JOIN fuelType ON profiles.fuelTypeID = fuelType._id";
	}

	/**
	 * The bounds are quoted in SQL and both ends are included.
	 */
	public String buildReferenceBothDates(long dateFromInMs, long dateToInMs) {
		return " AND (expenses.date BETWEEN '" + dateFromInMs + "' AND '"
                + dateToInMs + "')";
	}

	public String buildReferenceOnlyFromDate(long dateFromInMs) {
		return " AND (expenses.date >= " + dateFromInMs + ")";
	}

	public String buildReferenceOnlyToDate(long dateToInMs) {
		return " AND (expenses.date <= " + dateToInMs + ")";
	}

	/**
	 * Mileage 0 passes every mileage fragment, so expenses recorded without a mileage always stay
	 * in the result.
	 */
	public String buildReferenceBothMileage(int mileageFrom, int mileageTo) {
		return " AND (expenses.mileage = 0 OR ("
                + "expenses.mileage BETWEEN '" + mileageFrom + "' AND '"
                + mileageTo + "'))";
	}

	public String buildReferenceOnlyFromMileage(int mileageFrom) {
		return " AND (expenses.mileage = 0 OR ("
                + "expenses.mileage >= " + mileageFrom + "))";
	}
	
	public String buildReferenceOnlyToMileage(int mileageTo) {
		return " AND (expenses.mileage = 0 OR ("
                + "expenses.mileage <= " + mileageTo + "))";
	}

	public String buildReferenceBothPrice(long priceFrom, long priceTo) {
		return " AND (expenses.price BETWEEN '" + priceFrom + "' AND '"
                + priceTo + "')";
	}

	public String buildReferenceOnlyFromPrice(long priceFrom) {
		return " AND (expenses.price >= " + priceFrom + ")";
	}

	public String buildReferenceOnlyToPrice(long priceTo) {
		return " AND (expenses.price <= " + priceTo + ")";
	}

	/**
	 * Uses the same leading-0 IN list as the other filters; [2] becomes " AND
	 * expenses.typeExpenseId  in (0, 2)".
	 */
	public String buildReferenceExpenseTypeIds(List<Integer> ids) {
		StringBuilder idValuesBuild = new StringBuilder();
		idValuesBuild.append(0);
		for (int i = 0; i < ids.size(); i++) {
			idValuesBuild.append(", " + String.valueOf(ids.get(i)));
		}

		return " AND expenses.typeExpenseId  in (" + idValuesBuild + ")";
	}

	/**
	 * This is the only fragment that opens with WHERE, so it must be appended right after
	 * buildReferenceMainQuery and before any AND fragment.
	 */
	public String buildReferenceProfileIds(List<Integer> ids) {
		StringBuilder idValuesBuild = new StringBuilder();
		idValuesBuild.append(0);
		for (int i = 0; i < ids.size(); i++) {
			idValuesBuild.append(", " + String.valueOf(ids.get(i)));
		}

		return " WHERE expenses.carId  in (" + idValuesBuild + ")";
	}

	/**
	 * Returns an ORDER BY fragment; doInquiry appends its own ORDER BY, so the two are not meant
	 * to be joined in one query.
	 */
	public String buildOrderByMileage() {
		return " ORDER BY mileage DESC";
	}

	/**
	 * Runs the caller's assembled query sorted by brand and then newest date first; the text
	 * passed in must not already end with an ORDER BY.
	 */
	public List<Expense> doInquiry(String query) {
		Cursor result = super.rawQuery(query + " ORDER BY brand, date DESC", null);
		List<Expense> expenes = getExpensesArrayLists(result);
		result.close();
		return expenes;
	}

	/**
	 * Adds optional type, car and date filters to the prepared QUERY text and groups the rows by
	 * car and expense type.
	 */
	public List<Expense> getPriceReference(long fromDate, long toDate, ArrayList<Integer> expensesTypes,
			ArrayList<Integer> carIds) {

		// Each added condition begins with " and ", which works only if QUERY already ends inside
		// a WHERE clause.
		StringBuilder query = new StringBuilder(ExpensesPreparedStatements.QUERY);
		int i;
		if (expensesTypes != null) {
			int expensesTypesLength = expensesTypes.size();

			if (expensesTypesLength > 0) {
				query.append(" and ");
				query.append("expenses");
				query.append(".");
				query.append("typeExpenseID");
				query.append(" in");
				query.append("(");
				// Joins all ids but the last with commas, then appends the last one: [2, 7]
				// becomes "in(2,7)". An empty or null list adds no type filter.
				for (i = 0; i < (expensesTypesLength - 1); i++) {
					query.append(expensesTypes.get(i));
					query.append(",");
				}
				query.append(expensesTypes.get(expensesTypesLength - 1));
				query.append(")");
			}
		}

		if (carIds != null) {
			int carIdsLength = carIds.size();

			if (carIdsLength > 0) {
				query.append(" and ");
				query.append("expenses");
				query.append(".");
				query.append("carID");
				query.append(" in");
				query.append("(");
				for (i = 0; i < (carIdsLength - 1); i++) {
					query.append(carIds.get(i));
					query.append(",");
				}
				query.append(carIds.get(carIdsLength - 1));
				query.append(")");
			}
		}

		// Dates at 0 or below add no bound, and the two bounds are emitted independently, so an
		// inverted pair matches nothing.
		if (fromDate > 0) {
			query.append(" and ");
			query.append("expenses");
			query.append(".");
			query.append("date");
			query.append(" >= ");
			query.append(fromDate);
		}

		if (toDate > 0) {
			query.append(" and ");
			query.append("expenses");
			query.append(".");
			query.append("date");
			query.append(" <= ");
			query.append(toDate);
		}

		// Rows are grouped by car and type, so the mapped list holds one Expense per car and type
		// pair.
		query.append(" group by ");
		query.append("carID");
		query.append(" , ");
		query.append("typeExpenseID");

		Log.w("query ", query.toString());

		// getExpensesArrayLists closes this cursor, so the result needs no separate close here.
		Cursor result = super.rawQuery(query.toString(), null);
		List<Expense> resultList = getExpensesArrayLists(result);
		return resultList;
	}

    /**
     * True when this car has at least one expense row; the cursor is closed on both branches
     * before returning.
     */
    public boolean isExpensesByCarId(int carId) {
        boolean hasExpenses;
        Cursor cursor = super.fetchRow("expenses", null, "carID = " + carId, null, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.close();
            hasExpenses = true;
        } else {
            cursor.close();
            hasExpenses = false;
        }
        return hasExpenses;
    }
}
