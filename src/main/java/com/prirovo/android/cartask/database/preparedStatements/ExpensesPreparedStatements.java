/*
 * Builds a SELECT text once, when the class loads, and keeps it in a shared static StringBuilder.
 * The query returns expense columns with the car's brand, model and plate, the expense type name,
 * a summed price and the fuel type. Four tables are listed in FROM, and the where clause links
 * expenses to profiles and expense types, and profiles to fuel types. The text ends with the last
 * join condition and has no GROUP BY clause.
 */
package com.prirovo.android.cartask.database.preparedStatements;

import com.prirovo.android.cartask.database.tables.ExpensesTable;
import com.prirovo.android.cartask.database.tables.ExpensesTypeTable;
import com.prirovo.android.cartask.database.tables.FuelTypesTable;
import com.prirovo.android.cartask.database.tables.ProfilesTable;

public class ExpensesPreparedStatements {
	/**
	 * Public, static and mutable: anything appended to it changes the text that every later reader
	 * sees. Copying it with toString before extending it keeps the shared text unchanged.
	 */
	public static  StringBuilder QUERY = null;
	/**
	 * Milliseconds in a day: 1000 × 60 × 60 × 24 = 86,400,000, which fits in int arithmetic before
	 * widening to long.
	 */
	public static final long ONE_DAY = (1000 * 60 * 60 *24);
	
	 static {
		QUERY = new StringBuilder();
	 
	    QUERY.append("SELECT ");
		QUERY.append(ExpensesTable.TABLE_NAME);
		QUERY.append(".*, ");
		QUERY.append(ProfilesTable.TABLE_NAME);
		QUERY.append(".");
		QUERY.append(ProfilesTable.BRAND);
		QUERY.append(" as brand, ");
		QUERY.append(ProfilesTable.TABLE_NAME);
		QUERY.append(".");
		QUERY.append(ProfilesTable.MODEL);
		QUERY.append(" as model, ");
		QUERY.append(ProfilesTable.TABLE_NAME);
		QUERY.append(".");
		QUERY.append(ProfilesTable.LICENSE_PLATE);
		QUERY.append(" as licensePlate, ");
		QUERY.append(ExpensesTypeTable.TABLE_NAME);
		QUERY.append(".");
		QUERY.append(ExpensesTypeTable.NAME);
		QUERY.append(" as name, ");
		
		// Aliased back to the price column name, while expenses.* also brings in the raw price
		// column.
		QUERY.append(" sum(");
		QUERY.append(ExpensesTable.TABLE_NAME);
		QUERY.append(".");
		QUERY.append(ExpensesTable.PRICE); 
		QUERY.append(") as ");
		QUERY.append(ExpensesTable.PRICE);
		
		QUERY.append(",");
		QUERY.append(FuelTypesTable.TABLE_NAME);
		QUERY.append(".");
		QUERY.append(FuelTypesTable.FUEL_TYPE);
		QUERY.append(" as ");
		QUERY.append(FuelTypesTable.FUEL_TYPE);
		
		// The comma-separated tables form a cross join. The conditions after where narrow it to
		// matching rows only.
		QUERY.append(" FROM ");
		QUERY.append(ExpensesTable.TABLE_NAME);
		QUERY.append(", ");
		QUERY.append(ProfilesTable.TABLE_NAME);
		QUERY.append(", ");
		QUERY.append(ExpensesTypeTable.TABLE_NAME);
		QUERY.append(",");
		QUERY.append(FuelTypesTable.TABLE_NAME);
		QUERY.append(" where ");
		
		// An expense whose carID has no matching profile, or whose type id has no matching expense
		// type, drops out of the result. The same happens when its profile's fuel type id has no
		// match.
		QUERY.append(ExpensesTable.TABLE_NAME);
		QUERY.append(".");
		QUERY.append(ExpensesTable.CAR_ID);
		QUERY.append(" = ");
		QUERY.append(ProfilesTable.TABLE_NAME);
		QUERY.append(".");
		QUERY.append(ProfilesTable.ID);
		QUERY.append(" and ");
		QUERY.append(ExpensesTable.TABLE_NAME);
		QUERY.append(".");
		QUERY.append(ExpensesTable.TYPE_EXPENSE_ID);
		QUERY.append(" = ");
		QUERY.append(ExpensesTypeTable.TABLE_NAME);
		QUERY.append(".");
		QUERY.append(ExpensesTypeTable.ID);
		QUERY.append(" and ");
		QUERY.append(ProfilesTable.TABLE_NAME);
		QUERY.append(".");
		QUERY.append(ProfilesTable.FUEL_TYPE_ID);
		QUERY.append(" = ");
		QUERY.append(FuelTypesTable.TABLE_NAME);
		QUERY.append(".");
		QUERY.append(FuelTypesTable.ID);
	}
	 
}
