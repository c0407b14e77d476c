/*
 * Keeps a short list of recent entries for each type in the history_record table. addHistory
 * writes an entry stamped with the current time, getHistory reads the newest ones, and
 * removeOlderThan and clearType delete rows. Every method locks on dbHelper, reopens the shared
 * handle if an earlier call closed it, runs its SQL inside a transaction and closes the handle
 * before returning. When an exception is thrown, the transaction ends without being marked
 * successful, so its changes roll back.
 */
package com.fenvolio.wxapp.frame.chatdb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenvolio.wxapp.frame.db.DbHelper;
import com.fenvolio.wxapp.frame.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 类做了什么: 历史记录。
 *
 */
public class HistoryDb {

    public final String TABLE_NAME = "history_record";
    public final String COLUMN_TYPE = "type";//类型
    public final String COLUMN_TIME = "time";//时间
    public final String COLUMN_CONTENT = "content";//内容
    /**
     * Created on the first getInstance call; the context passed to that call is the one kept from
     * then on.
     */
    private static HistoryDb instance = null;

    /**
     * The columns are listed as content, time, type, which is the order of the argument array
     * built in addHistory.
     */
    private final String INSERT_SQL =
            "INSERT INTO history_record (content,time,type) VALUES (?, ?, ?)";

    public HistoryDb(Context context) {
        dbHelper = new DbHelper(context);
        database = dbHelper.getWritableDatabase();
        this.context = context;
    }

    /**
     * Each instance builds its own helper, so locking on it orders calls on this instance only.
     */
    private final DbHelper dbHelper;
    private SQLiteDatabase database;
    Context context;

    public static synchronized HistoryDb getInstance(Context context) {
        if (instance == null) {
            instance = new HistoryDb(context);
        }
        return instance;
    }

    /**
     * Deleting every row with this content before inserting moves a repeated entry to the newest
     * time and keeps the (content, type) primary key from rejecting the insert. The delete does
     * not filter by type. A null content is stored as the text "null" because of String.valueOf.
     */
    public boolean addHistory(String content, int type) {
        boolean result = false;
        synchronized (dbHelper) {
            // Every method closes the handle at its end, so this check must run before
            // beginTransaction or the next call would work on a closed database.
            if (!database.isOpen()) {
                database = dbHelper.getWritableDatabase();
            }
            database.beginTransaction();
            try {
                String sql = "DELETE FROM " + TABLE_NAME + " WHERE " + COLUMN_CONTENT + " = ?";
                Logger.logSql(sql);
                database.execSQL(sql, new Object[] {String.valueOf(content)});
                sql = INSERT_SQL;
                Logger.logSql(sql);
                database.execSQL(sql, new Object[] {String.valueOf(content), System.currentTimeMillis(), type});
                database.setTransactionSuccessful();
                database.endTransaction();
                database.close();
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logSql("Error: " + e.toString());
                database.endTransaction();
                database.close();
            }
        }
        return result;
    }

    /**
     * Returns at most the ten newest contents of the given type, newest first. The list is empty
     * when no row matches or the query fails.
     */
    public List<String> getHistory(int type) {
        List<String> result = new ArrayList<String>();
        synchronized (dbHelper) {
            if (!database.isOpen()) {
                database = dbHelper.getWritableDatabase();
            }
            database.beginTransaction();
            String sql = "SELECT * FROM " + TABLE_NAME + " where " + COLUMN_TYPE + " = " + type + " order by " + COLUMN_TIME + " Desc";
            Logger.logSql(sql);
            Cursor cursor = database.rawQuery(sql, null);
            try {
                boolean notFinish = true;
                // cursor.moveToNext() is evaluated before notFinish, so the cursor advances once
                // more after the tenth item, but nothing further is added; with 15 matching rows
                // the list ends at 10.
                while (cursor.moveToNext() && notFinish) {
                    result.add(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT)));
                    if (result.size() >= 10) {
                        notFinish = false;
                    }
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logError("Error: " + e.toString());
            } finally {
                cursor.close();
                database.endTransaction();
                database.close();
            }
        }
        return result;
    }

    /**
     * Deletes rows of the given type whose time is earlier than the time of the row holding
     * content. If no row holds it, the subquery yields NULL, the comparison is never true and
     * nothing is deleted, yet true is still returned.
     */
    public boolean removeOlderThan(String content, int type) {

        boolean result = false;
        synchronized (dbHelper) {
            if (!database.isOpen()) {
                database = dbHelper.getWritableDatabase();
            }
            database.beginTransaction();
            try {
                String sql = "DELETE FROM " + TABLE_NAME + " WHERE " + COLUMN_TIME + " < (SELECT " + COLUMN_TIME + " FROM " + TABLE_NAME + " WHERE " + COLUMN_CONTENT + " = ?) AND type = " + type;
                Logger.logSql(sql);
                database.execSQL(sql, new Object[] {content});
                database.setTransactionSuccessful();
                database.endTransaction();
                database.close();
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logSql("Error: " + e.toString());
                database.endTransaction();
                database.close();
            }
        }
        return result;
    }

    /**
     * Removes every row of the type; true means the statement ran, even if it matched no rows.
     */
    public boolean clearType(int type) {
        boolean result = false;
        synchronized (dbHelper) {
            if (!database.isOpen()) {
                database = dbHelper.getWritableDatabase();
            }
            database.beginTransaction();
            try {
                String sql = "DELETE FROM " + TABLE_NAME + " WHERE " + COLUMN_TYPE + " = " + type;
                Logger.logSql(sql);
                database.execSQL(sql);
                database.setTransactionSuccessful();
                database.endTransaction();
                database.close();
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logSql("Error: " + e.toString());
                database.endTransaction();
                database.close();
            }
        }
        return result;
    }
}
