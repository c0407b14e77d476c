/*
 * Base for the table DAOs: each instance builds its own DatabaseHelper and passes query, insert,
 * update, delete and raw SQL calls straight to it. The helper has no database until
 * beginTransaction opens one for writing or endTransaction opens one for reading. The DAOs here
 * therefore call one of the two before each data call. clearTable empties whatever table a
 * subclass names through getTableName.
 */
package com.fenvolio.wxapp.v2.campus.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

public abstract class BaseDao {

    private Context context;
    /**
     * One helper per DAO instance; every forwarding method below uses the database that this
     * helper last opened.
     */
    protected DatabaseHelper helper;
    boolean inTransaction = false;

    public BaseDao(Context context) {
        this.context = context;
        helper = new DatabaseHelper(context);
    }

    /**
     * Table each subclass works on; clearTable does nothing when this is null or empty.
     */
    abstract String getTableName();

    public Cursor rawQuery(String sql) {
        return helper.rawQuery(sql, null);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return helper.rawQuery(sql, selectionArgs);
    }

    public Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs,
                        String orderBy) {
        return helper.query(distinct, table, columns, selection, selectionArgs, orderBy, null, null, null);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return helper.insert(table, nullColumnHack, values);
    }

    public long update(String table, ContentValues values, String where, String[] whereArgs) {
        return helper.update(table, values, where, whereArgs);
    }

    public boolean delete(String table, String where, String[] whereArgs) {
        return helper.delete(table, where, whereArgs);
    }

    public void execSql(String sql) {
        helper.execSql(sql);
    }

    /**
     * this set the db into a write-able mode，for batch inserting
     */
    public void beginTransaction() {
        try {
            // The flag is set before the open, so it stays true even when the open fails and the
            // error is only printed.
            inTransaction = true;
            helper.openWritable();
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        }
    }

    /**
     * after the batch insert done ， the read mode should be set
     */
    public void endTransaction() {
        try {
            helper.openReadable();
            inTransaction = false;
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        }
    }

    public void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * close the db
     */
    public void close() {
        // Locking on the helper class makes close calls from different DAOs run one at a time.
        synchronized (DatabaseHelper.class) {
            if (helper != null) {
                helper.close();
            }
        }
    }

    /**
     * clear the table
     */
    public synchronized void clearTable() {
        String table = getTableName();
        if (!TextUtils.isEmpty(table)) {
            try {
                // Write mode is opened first because the helper's delete needs an open database;
                // with a null where clause every row is removed.
                beginTransaction();
                delete(table, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Context getContext() {
        return context;
    }
}
