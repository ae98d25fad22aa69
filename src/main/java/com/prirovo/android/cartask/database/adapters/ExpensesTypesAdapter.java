/*
 * Reads and writes the expensesTypes table through the query helpers inherited from BaseAdapter.
 * The insert method adds a name, and the lookup methods turn a name into an id or an object, turn
 * an id into a name, or list every row. Each query opens a cursor, reads the first row or, when
 * listing, every row, and closes the cursor before returning. A lookup that finds no row returns a
 * default instead of null: an empty string, id 0, or an ExpenseType built with its no-argument
 * constructor.
 */
package com.prirovo.android.cartask.database.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.prirovo.android.cartask.database.helper.BaseAdapter;
import com.prirovo.android.cartask.models.ExpenseType;

import java.util.ArrayList;
import java.util.List;

public class ExpensesTypesAdapter extends BaseAdapter {

    public ExpensesTypesAdapter(Context context) {

        super(context);
    }

    public long insert(ExpenseType expense) {

        ContentValues values;

        values = new ContentValues();
        values.put("name", expense.getName());
        // Nothing here checks whether the name is already stored; call isExisting first to avoid
        // adding a second row with the same name.
        return super.insert("expensesTypes", null, values);
    }

    public String getExpenseTypeNameById(int typeId) {

        String expenseTypeName = "";

        // The id is concatenated into the where clause; because it is an int, it can only form a
        // numeric comparison.
        Cursor ct = super.fetchRow(
                "expensesTypes", null, "_id = " + typeId,
                null, null, null, null);

        // Only the first matching row is read; when no row matches, the empty string is returned.
        if (ct.moveToFirst()) {

            expenseTypeName = ct.getString(ct.getColumnIndex("name"));
        }

        ct.close();

        return expenseTypeName;
    }

    public ExpenseType getExpenseTypeByName(String typeName) {

        ExpenseType expenseType = new ExpenseType();

        // Check if the input value is null
        if (typeName == null) {

            // A null name fails fast here before any query runs.
            throw new IllegalArgumentException("typeName is null");
        }

        Cursor ct = super.fetchRow("expensesTypes", null, "name = ?",
                new String[]{typeName}, null, null, null);

        // When no row matches, the caller gets the unfilled ExpenseType and not null, so check its
        // id before using it.
        if (ct.moveToFirst()) {

            expenseType.setId(ct.getInt(ct.getColumnIndex("_id")));
            expenseType.setName(ct.getString(ct.getColumnIndex("name")));
        }

        ct.close();

        return expenseType;
    }

    public List<ExpenseType> getExpensesTypes() {

        List<ExpenseType> expensesTypes = new ArrayList<>();

        Cursor ct = super.fetchTableData("expensesTypes", null);

        if (ct.moveToFirst()) {

            while (!ct.isAfterLast()) {

                int id = ct.getInt(ct.getColumnIndex("_id"));
                String name = ct.getString(ct.getColumnIndex("name"));

                expensesTypes.add(new ExpenseType(id, name));

                ct.moveToNext();
            }
        }

        ct.close();

        return expensesTypes;
    }

    public int getTypeIdByName(String typeName) {

        // 0 is returned when no row has this name.
        int expensesTypeId = 0;

        if (typeName == null) {

            throw new IllegalArgumentException("typeName is null");
        }

        Cursor ct = super.fetchRow("expensesTypes", null, "name = ?",
                new String[]{typeName}, null, null, null);

        if (ct.moveToFirst()) {

            expensesTypeId = ct.getInt(ct.getColumnIndex("_id"));
        }

        ct.close();

        return expensesTypeId;
    }

    public boolean isExisting(String typeName) {

        boolean isExisting = false;

        // Check if the input value is null
        if (typeName == null) {

            throw new IllegalArgumentException("typeName is null");
        }

        Cursor ct = super.fetchRow("expensesTypes", null, "name = ?",
                new String[]{typeName}, null, null, null);

        // Any matching row counts; the number of rows beyond the first is not examined.
        if (ct.moveToFirst()) {

            isExisting = true;
        }

        ct.close();
        return isExisting;
    }
}
