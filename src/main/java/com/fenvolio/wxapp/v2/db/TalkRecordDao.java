/*
 * Reads the IM database for talk and meet records through one shared instance whose handle comes
 * from ImDatabaseHelper. Each public read locks the helper, reopens the handle if a previous call
 * closed it, runs a query helper, maps rows, and closes the cursor and the handle in its finally
 * block. The query helpers use the handle as it is, so they rely on the caller having reopened it.
 */
package com.fenvolio.wxapp.v2.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TalkRecordDao {

    Context context;
    private static TalkRecordDao instance = null;
    /**
     * Taken once in the constructor; if it is null then, no method retries, and each returns its
     * empty list, null or zero.
     */
    private SQLiteDatabase database;
    private final ImDatabaseHelper helper;

    public TalkRecordDao(Context context) {
        helper = ImDatabaseHelper.getInstance(context);
        database = helper.getDatabase();
        this.context = context;
    }

    /**
     * Only the first caller's context is kept; later contexts are ignored.
     */
    public static synchronized TalkRecordDao getInstance(Context context) {
        if (instance == null) {
            instance = new TalkRecordDao(context);
        }
        return instance;
    }

    public List<HashMap<String, String>> getMeetSummaries() {
        List<HashMap<String, String>> meetSummaries = new ArrayList<HashMap<String, String>>();

        // RemindRecordDao locks the same helper, so the two classes never run their reads at the
        // same time.
        synchronized (helper) {
            if (database != null) {
                if (!database.isOpen()) {
                    database = helper.getDatabase();
                }
                // This call sits before the try, so a failing query reaches the caller instead of
                // being logged.
                Cursor recordCursor = queryMeetRecords();

                try {
                    while (recordCursor.moveToNext()) {
                        HashMap<String,String> map = new HashMap<String, String>();

                        // String concatenation turns a null column into the text null, so a null
                        // user_id is stored as "null"; the group key holds type as text, so 1
                        // becomes "1".
                        map.put(TalkRecord.USER_ID, "" + recordCursor.getString(recordCursor.getColumnIndex("user_id")));
                        map.put(TalkRecord.OTHER_ID, "" + recordCursor.getString(recordCursor.getColumnIndex("other_id")));
                        map.put("group", "" + recordCursor.getInt(recordCursor.getColumnIndex("type")));

                        meetSummaries.add(map);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    recordCursor.close();
                    closeDatabase();
                }
            }
            return meetSummaries;
        }
    }

    /**
     * Rows come newest first; if mapping a row throws, the loop ends and the rows mapped so far
     * are returned.
     */
    public List<TalkRecord> getAllTalkRecords() {
        List<TalkRecord> list = new ArrayList<TalkRecord>();
        synchronized (helper) {
            if (database != null) {
                if (!database.isOpen()) {
                    database = helper.getDatabase();
                }

                Cursor cursor = queryAllTalkRecords();
                try {
                    while (cursor.moveToNext()) {
                        TalkRecord record = TalkRecord.fromCursor(cursor);
                        list.add(record);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                    closeDatabase();
                }
            }
            return list;
        }
    }

    /**
     * Only the first row of the newest-first cursor is mapped, giving the latest one-to-one record
     * exchanged between the two ids in either direction, or null if there is none.
     */
    public TalkRecord getLatestTalkRecord(String schoolId, String teacherId) {
        TalkRecord record = null;
        synchronized (helper) {
            if (database != null) {
                if (!database.isOpen()) {
                    database = helper.getDatabase();
                }

                Cursor cursor = queryTalkRecordsBetween(schoolId, teacherId);
                try {
                    if (cursor.moveToNext()) {
                        record = TalkRecord.fromCursor(cursor);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                    closeDatabase();
                }
            }
            return record;
        }
    }

    public int countUnreadTalkRecords(String schoolId, String teacherId) {
        Cursor cursor = null;
        // Stays 0 when the handle is null or the query fails.
        int unread = 0;

        synchronized (helper) {
            if (database != null) {
                if (!database.isOpen()) {
                    database = helper.getDatabase();
                }

                // Counts rows with state 2 owned by schoolId with teacherId. getCount sizes the
                // cursor without mapping any row.
                String getUnreadAmMessageSQL = "SELECT * FROM " + TalkRecord.TABLE_NAME + " where " +
                        TalkRecord.STATE + " = 2 AND " + TalkRecord.USER_ID + " = ? AND " + TalkRecord.OTHER_ID + " = ?";
                try {
                    cursor = database.rawQuery(getUnreadAmMessageSQL, new String[]{schoolId, teacherId});

                    unread = cursor.getCount();

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    closeDatabase();
                }
            }
            return unread;
        }
    }

    /**
     * Binds the two ids twice in swapped order, so with schoolId 5 and teacherId 9 both (5, 9) and
     * (9, 5) rows match; the caller closes the cursor.
     */
    public Cursor queryTalkRecordsBetween(String schoolId, String teacherId) {
        String query = "SELECT * FROM talk_record WHERE ((user_id = ?"
                + " AND other_id = ?"
                + ") OR (user_id = ?"
                + " AND other_id = ?"
                + ")) AND is_groupchat = 0"
                + " order by mes_time desc";

        Cursor result = database.rawQuery(query, new String[]{schoolId, teacherId, teacherId, schoolId});
        return result;
    }

    public Cursor queryMeetRecords() {
        String query = "SELECT * FROM meet_record order by meet_time desc";
        Cursor result = database.rawQuery(query, null);
        return result;
    }

    public Cursor queryAllTalkRecords() {
        String query = "SELECT * FROM talk_record order by mes_time Desc";
        Cursor result = database.rawQuery(query, null);
        return result;
    }

    /**
     * Closing only an open handle makes repeat calls harmless; the closed object stays in the
     * field and the next read reopens it through the isOpen check.
     */
    public void closeDatabase() {
        if (database != null) {
            if (database.isOpen()) {
                database.close();
            }
        }
    }
}
