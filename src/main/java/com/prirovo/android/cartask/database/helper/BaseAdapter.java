package com.prirovo.android.cartask.database.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the table adapters: wraps the shared database of DatabaseHelper.
 */
public class BaseAdapter {

    protected SQLiteDatabase db;

    public BaseAdapter(Context context) {

        db = DatabaseHelper.getInstance(context).getWritableDatabase();
    }

    /**
     * Returns the new row id, or -1 when the insert fails.
     */
    public long insert(String table, String nullColumnHack, ContentValues values) {

        return db.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {

        return db.update(table, values, whereClause, whereArgs);
    }

    /**
     * Deletes the row with this _id and returns the number of rows deleted.
     */
    public long delete(String table, long id) {

        return db.delete(table, "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Deletes the rows whose column holds this value and returns the number of rows deleted.
     */
    public long delete(String table, String column, String value) {

        return db.delete(table, column + " = ?", new String[]{value});
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {

        return db.rawQuery(sql, selectionArgs);
    }

    public Cursor fetchTableData(String table, String[] columns) {

        return db.query(table, columns, null, null, null, null, null);
    }

    public Cursor fetchRow(String table, String[] columns, String selection,
                           String[] selectionArgs, String groupBy, String having, String orderBy) {

        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public Cursor fetchRow(String table, String column, boolean distinct) {

        return db.query(distinct, table, new String[]{column}, null, null, null, null, null, null);
    }

    /**
     * True when the table of this adapter holds no rows; a plain adapter has no table.
     */
    public boolean isEmpty() {

        return true;
    }
}
