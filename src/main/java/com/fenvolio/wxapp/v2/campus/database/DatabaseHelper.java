/*
 * Opens the campus.db3 SQLite file, creates its tables on first use, and on a version rise drops
 * the tables from getTableNames and reruns onCreate. It keeps the last database returned by
 * openWritable or openReadable in a field. query, rawQuery, insert, update, delete and execSql all
 * run against that field, so one of the two open calls must come first or those methods throw
 * NullPointerException. close closes only that stored database.
 */
package com.fenvolio.wxapp.v2.campus.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenvolio.wxapp.frame.xhttp.bean.UserBean;
import com.fenvolio.wxapp.v2.campus.bean.ClassmatesGroupBean;
import com.fenvolio.wxapp.v2.campus.bean.PodcastBean;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade the next time an older file is opened.
     */
    public static final int DB_VERSION = 1;

    public static final String DB_NAME = "campus.db3";

    private SQLiteDatabase database;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Tables dropped by onUpgrade, in this order.
     */
    public static String[] getTableNames() {
        return new String[]{"class_table", SearchHistory.TABLE_NAME};
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All four tables are created in one transaction. If any statement fails, it is logged
        // and the transaction is not marked successful, so none of the tables is kept.
        db.beginTransaction();
        try {
            db.execSQL(ClassmatesGroupBean.CREATE_SQL);
            db.execSQL(SearchHistory.CREATE_SQL);
            db.execSQL(PodcastBean.CREATE_SQL);
            db.execSQL(UserBean.CREATE_SQL);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVerion, int newVerion) {
        db.beginTransaction();
        try {
            String[] names = getTableNames();
            for (String name : names) {
                // For search_table this runs DROP TABLE IF EXISTS search_table, which does nothing
                // when the table is missing.
                String sql = "DROP TABLE IF EXISTS " + name;
                db.execSQL(sql);
            }
            // onCreate opens a nested transaction; if that one ends without being marked
            // successful, Android rolls back this outer transaction too when it ends.
            onCreate(db);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * open database in write mode.
     *
     * @return this helper
     */
    public DatabaseHelper openWritable() {

        // The first open through either method is where SQLiteOpenHelper runs onCreate or
        // onUpgrade.
        database = getWritableDatabase();

        return this;
    }

    /**
     * open database in read mode.
     *
     * @return this helper
     */
    public DatabaseHelper openReadable() {

        database = getReadableDatabase();

        return this;
    }

    @Override
    public void close() {
        if (database != null) {
            database.close();
        }
    }

    public Cursor query(boolean distinct, String table, String[] columns,
                        String selection, String[] selectionArgs, String groupBy,
                        String having, String orderBy, String limit) {
        return database.query(distinct, table, columns, selection,
                selectionArgs, groupBy, having, orderBy, limit);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return database.rawQuery(sql, selectionArgs);
    }

    public boolean delete(String table, String deleteClause, String[] args) {
        // Reduces the deleted row count to a flag: false for zero rows, true for one or more.
        return database.delete(table, deleteClause, args) > 0;
    }

    public long insert(String table, String clause, ContentValues contentValues) {
        return database.insert(table, clause, contentValues);
    }

    public int update(String table, ContentValues contentValues,
                      String updateClause, String[] args) {
        return database.update(table, contentValues, updateClause, args);
    }

    public void execSql(String sql) {
        database.execSQL(sql);
    }

}
