/*
 * Stores serialized lesson records in the video_record table, with one row per target id, each
 * stamped with the time it was saved. Every public method locks on the DbHelper, reopens the
 * database if an earlier call closed it, and runs its statement inside a transaction. Each one
 * closes the database before returning, so no handle stays open between calls. saveLesson writes
 * rows through JsonRecordDb that getAllLessons and getProgress2 read back, while trimOldRecords,
 * deleteById and clearAll only remove rows.
 */
package com.fenvolio.wxapp.frame.chatdb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenvolio.wxapp.frame.db.DbHelper;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.xhttp.bean.LessonList;

import java.util.ArrayList;
import java.util.List;

public class VideoRecordDao {
    private final DbHelper dbHelper;
    Context context;

    private SQLiteDatabase database;

    /**
     * Created by the first getInstance call. The public constructor can still build further
     * instances, and each of those has its own DbHelper and so its own lock.
     */
    private static VideoRecordDao instance = null;

    public final String tableName = "video_record";
    public final String idColumn = "id";
    public final String timeColumn = "time";
    public final String objectColumn = "object";

    /**
     * Opens a writable database at once. The first method call that completes closes it again.
     */
    public VideoRecordDao(Context context) {
        dbHelper = new DbHelper(context);
        database = dbHelper.getWritableDatabase();
        this.context = context;
    }

    /**
     * Class-level synchronization makes concurrent first calls share one instance. Once that
     * instance exists, the context passed on later calls is ignored.
     */
    public static synchronized VideoRecordDao getInstance(Context context) {
        if (instance == null) {
            instance = new VideoRecordDao(context);
        }
        return instance;
    }

    private final String insertSql = "INSERT INTO " + tableName + " (" + idColumn + "," + objectColumn
            + "," + timeColumn + ") VALUES (?, ?, ?)";

    /**
     * Deletes any stored row for the lesson's target id and inserts a fresh one, so re-saving a
     * lesson moves it to the newest time. If either statement throws, the transaction ends without
     * being marked successful, the delete is rolled back as well, and false is returned.
     */
    public boolean saveLesson(LessonList lesson) {
        synchronized (dbHelper) {
            if (!database.isOpen()) {
                database = dbHelper.getWritableDatabase();
            }

            database.beginTransaction();

            try {
                String sql = "DELETE FROM " + tableName + " WHERE " + idColumn + " = ?";
                Logger.logSql(sql);
                // The id is bound as text through String.valueOf, so getProgress2 and deleteById
                // must pass the same text form to match.
                database.execSQL(sql, new Object[]{String.valueOf(lesson.getTargetId())});

                String sql2 = insertSql;
                Logger.logSql(sql2);
                database.execSQL(sql2, new Object[]{
                        String.valueOf(lesson.getTargetId()),
                        String.valueOf(JsonRecordDb.serialize(lesson)),
                        System.currentTimeMillis()});
                database.setTransactionSuccessful();
                database.endTransaction();
                database.close();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logSql("Error: " + e.toString());
                database.endTransaction();
                database.close();
                return false;
            }
            return true;
        }
    }

    /**
     * Returns the progress of the first row whose id matches categoryId, narrowed to int by the
     * cast. It gives 0 when no row matches or when reading or deserializing fails, and in both
     * cases the finally block still closes the cursor and the database.
     */
    public int getProgress2(String categoryId) {
        synchronized (dbHelper) {
            int progress = 0;
            if (!database.isOpen()) {
                database = dbHelper.getWritableDatabase();
            }
            database.beginTransaction();
            String sql = "SELECT * FROM " + tableName + " WHERE " + idColumn + " = ?";
            Logger.logSql(sql);
            Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(categoryId)});
            try {
                while (cursor.moveToNext()) {
                    String entry = cursor.getString(cursor.getColumnIndex(objectColumn));
                    LessonList lesson = (LessonList) JsonRecordDb.deserialize(entry);
                    progress = (int) lesson.getProgress();
                    // Only the first matching row is read. Rows written by saveLesson are unique
                    // per id anyway.
                    break;
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logError("Error: " + e.toString());
                return progress;
            } finally {
                cursor.close();
                database.endTransaction();
                database.close();
            }
            return progress;
        }
    }

    /**
     * Returns lessons newest first, capped at 20. With 35 rows it stops after the 20th, and with 5
     * it returns all 5. On failure it returns whatever was read before the error, which may be an
     * empty list.
     */
    public List<LessonList> getAllLessons() {
        synchronized (dbHelper) {
            List<LessonList> lessons = new ArrayList<>();
            if (!database.isOpen()) {
                database = dbHelper.getWritableDatabase();
            }

            database.beginTransaction();
            String sql = "SELECT * FROM " + tableName + " order by " + timeColumn + " Desc";
            Logger.logSql(sql);
            Cursor cursor = database.rawQuery(sql, null);
            try {
                boolean notFinish = true;
                // moveToNext runs before the flag is checked, so the cursor steps once past the
                // 20th row before the loop ends. Nothing from that extra row is read.
                while (cursor.moveToNext() && notFinish) {
                    String entry = cursor.getString(cursor.getColumnIndex(objectColumn));
                    LessonList lesson = (LessonList) JsonRecordDb.deserialize(entry);
                    lessons.add(lesson);
                    if (lessons.size() >= 20) {
                        notFinish = false;
                    }
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logError("Error: " + e.toString());
                return lessons;
            } finally {
                cursor.close();
                database.endTransaction();
                database.close();
            }
            return lessons;
        }
    }

    /**
     * Keeps the 100 newest rows. The subquery yields the time of the 100th newest row (OFFSET 99),
     * and every strictly older row is deleted. With 150 rows of distinct times, 50 are removed,
     * and rows tied at the cutoff time all stay. With fewer than 100 rows the subquery yields
     * NULL, the comparison is never true, and nothing is deleted.
     */
    public boolean trimOldRecords() {
        synchronized (dbHelper) {
            if (!database.isOpen()) {
                database = dbHelper.getWritableDatabase();
            }

            database.beginTransaction();
            String sql = "DELETE FROM " + tableName
                    + " WHERE " + timeColumn + " < (SELECT " + timeColumn + " FROM " + tableName
                    + " ORDER BY " + timeColumn + " DESC LIMIT 1 OFFSET 99)";
            try {
                Logger.logSql(sql);
                database.execSQL(sql);
                database.setTransactionSuccessful();
                database.endTransaction();
                database.close();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logSql("Error: " + e.toString());
                database.endTransaction();
                database.close();
                return false;
            }
        }
    }

    /**
     * Returns true even when the table was already empty.
     */
    public boolean clearAll() {
        synchronized (dbHelper) {
            if (!database.isOpen()) {
                database = dbHelper.getWritableDatabase();
            }

            database.beginTransaction();
            String sql = "DELETE FROM " + tableName;
            try {
                Logger.logSql(sql);
                database.execSQL(sql);
                database.setTransactionSuccessful();
                database.endTransaction();
                database.close();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logSql("Error: " + e.toString());
                database.endTransaction();
                database.close();
                return false;
            }
        }
    }

    /**
     * Returns true whenever the statement runs, whether or not a row with that id existed.
     */
    public boolean deleteById(String id) {
        synchronized (dbHelper) {
            if (!database.isOpen()) {
                database = dbHelper.getWritableDatabase();
            }

            database.beginTransaction();
            String sql = "DELETE FROM " + tableName + " WHERE " + idColumn + " = ?";
            try {
                Logger.logSql(sql);
                database.execSQL(sql, new Object[]{String.valueOf(id)});
                database.setTransactionSuccessful();
                database.endTransaction();
                database.close();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logSql("Error: " + e.toString());
                database.endTransaction();
                database.close();
                return false;
            }
        }
    }
}
