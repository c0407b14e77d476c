/*
 * Caches Java-serialized beans for the signed-in user in the json_record table, one row for each
 * pair of a numeric type code and the user id from DesCrypto.getJid. Code 1 holds the friend list,
 * 2 the class list, 3 the book list and 4 the class info. Each save deletes that pair's row and
 * inserts a fresh one holding serialize's Base64 text; each load selects the row and rebuilds the
 * object with deserialize. Every method locks on dbHelper, reopens the shared handle if it is
 * closed, works inside a transaction and closes the handle before returning.
 */
package com.fenvolio.wxapp.frame.chatdb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.fenvolio.wxapp.frame.db.DbHelper;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.xhttp.bean.BookListBean;
import com.fenvolio.wxapp.frame.xhttp.bean.ClassListBean;
import com.fenvolio.wxapp.frame.xhttp.bean.FriendListBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 
 * 类做了什么: 历史数列化数据存储。
 *
 */
public class JsonRecordDb {

    public final String TABLE_NAME = "json_record";
    public final String COLUMN_TYPE = "type";
    public final String COLUMN_USER_ID = "user_id";
    public final String COLUMN_CONTENT = "content";
    public final String COLUMN_TIME = "time";

    /**
     * Built on the first getInstance call, keeping that call's context for every later
     * DesCrypto.getJid lookup.
     */
    private static JsonRecordDb instance = null;

    /**
     * Filled by String.format: the Base64 content and the user id go inside quotes, while type and
     * time are numbers. Base64 text has no single quote, so the content cannot end the literal
     * early, and the line breaks that Base64.DEFAULT adds stay inside it.
     */
    private final String INSERT_SQL =
            "INSERT INTO json_record (content,type,time,user_id) VALUES ('%s', %d, %d, '%s')";

    public JsonRecordDb(Context context) {
        dbHelper = new DbHelper(context);
        database = dbHelper.getWritableDatabase();
        this.context = context;
    }

    /**
     * Each instance makes its own DbHelper, so the lock below orders calls on this instance only.
     */
    private final DbHelper dbHelper;
    private SQLiteDatabase database;
    Context context;

    public static synchronized JsonRecordDb getInstance(Context context) {
        if (instance == null) {
            instance = new JsonRecordDb(context);
        }
        return instance;
    }

    /**
     * Replaces the current user's type-1 row with the serialized friend list and the caller's
     * time. Returns false, with both statements rolled back, if either one throws.
     */
    public boolean saveFriendList(FriendListBean friendListBean, long time) {
        boolean result = false;
        synchronized (dbHelper) {
            if (!database.isOpen()) {
                database = dbHelper.getWritableDatabase();
            }
            database.beginTransaction();
            try {
                // The user id is read once and used for both statements, so the delete and the
                // insert target the same row.
                String jid = DesCrypto.getJid(context);
                // Deleting first keeps the (type, user_id) primary key from rejecting the insert
                // and leaves at most one friend list per user.
                String sql = "DELETE FROM " + TABLE_NAME + " WHERE " + COLUMN_TYPE + " = 1 AND " + COLUMN_USER_ID + " = '" + jid + "'";
                Logger.logSql(sql);
                database.execSQL(sql);
                sql = String.format(INSERT_SQL, serialize(friendListBean), 1, time, jid);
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

    /**
     * Returns the friend-list row as a JsonEntry carrying the stored time, or null when the user
     * has no row or the query fails. If the stored text cannot be read back, the entry is still
     * returned, with null content.
     */
    public JsonEntry loadFriendList() {
        synchronized (dbHelper) {
            if (!database.isOpen()) {
                database = dbHelper.getWritableDatabase();
            }
            database.beginTransaction();
            String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_TYPE + " = 1 AND " + COLUMN_USER_ID + " = '" + DesCrypto.getJid(context) + "'";
            Logger.logSql(sql);
            // Reads also close the handle at the end, so the next call from any method goes
            // through the isOpen check and reopens it.
            Cursor cursor = database.rawQuery(sql, null);
            JsonEntry jsonEntry = null;
            try {
                if (cursor.moveToNext()) {
                    jsonEntry = new JsonEntry();
                    jsonEntry.setContent(deserialize(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT))));
                    jsonEntry.setTime(cursor.getLong(cursor.getColumnIndex(COLUMN_TIME)));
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
            return jsonEntry;
        }
    }

    /**
     * Same delete-then-insert as saveFriendList, under type code 2.
     */
    public boolean saveClassList(ClassListBean classListBean, long time) {
        boolean result = false;
        synchronized (dbHelper) {
            if (!database.isOpen()) {
                database = dbHelper.getWritableDatabase();
            }
            database.beginTransaction();
            try {
                String jid = DesCrypto.getJid(context);
                String sql = "DELETE FROM " + TABLE_NAME + " WHERE " + COLUMN_TYPE + " = 2 AND " + COLUMN_USER_ID + " = '" + jid + "'";
                Logger.logSql(sql);
                database.execSQL(sql);
                sql = String.format(INSERT_SQL, serialize(classListBean), 2, time, jid);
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

    /**
     * Same as saveClassList but under type code 4, so class info and the class list are kept as
     * separate rows even though both are ClassListBean.
     */
    public boolean saveClassInfo(ClassListBean classListBean, long time) {
        boolean result = false;
        synchronized (dbHelper) {
            if (!database.isOpen()) {
                database = dbHelper.getWritableDatabase();
            }
            database.beginTransaction();
            try {
                String jid = DesCrypto.getJid(context);
                String sql = "DELETE FROM " + TABLE_NAME + " WHERE " + COLUMN_TYPE + " = 4 AND " + COLUMN_USER_ID + " = '" + jid + "'";
                Logger.logSql(sql);
                database.execSQL(sql);
                sql = String.format(INSERT_SQL, serialize(classListBean), 4, time, jid);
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

    /**
     * Returns the type-2 bean or null. A stored object of another class makes the cast throw; the
     * catch logs it and the variable stays null.
     */
    public ClassListBean loadClassList() {
        ClassListBean classListBean = null;
        synchronized (dbHelper) {
            if (!database.isOpen()) {
                database = dbHelper.getWritableDatabase();
            }
            database.beginTransaction();
            String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_TYPE + " = 2 AND " + COLUMN_USER_ID + " = '" + DesCrypto.getJid(context) + "'";
            Logger.logSql(sql);
            Cursor cursor = database.rawQuery(sql, null);
            try {
                if (cursor.moveToNext()) {
                    classListBean = (ClassListBean) deserialize(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT)));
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
        return classListBean;
    }

    /**
     * Only delegates to loadClassList, so it also opens and closes the database.
     */
    public ClassListBean getClassList() {
        return loadClassList();
    }

    /**
     * Reads the type-4 row the same way loadClassList reads type 2.
     */
    public ClassListBean loadClassInfo() {
        ClassListBean classListBean = null;
        synchronized (dbHelper) {
            if (!database.isOpen()) {
                database = dbHelper.getWritableDatabase();
            }
            database.beginTransaction();
            String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_TYPE + " = 4 AND " + COLUMN_USER_ID + " = '" + DesCrypto.getJid(context) + "'";
            Logger.logSql(sql);
            Cursor cursor = database.rawQuery(sql, null);
            try {
                if (cursor.moveToNext()) {
                    classListBean = (ClassListBean) deserialize(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT)));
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
        return classListBean;
    }

    /**
     * Unlike the other saves, the stored time is the current clock rather than a caller value;
     * loadBookList hands it back through setTime.
     */
    public boolean saveBookList(BookListBean bookListBean) {
        boolean result = false;
        synchronized (dbHelper) {
            if (!database.isOpen()) {
                database = dbHelper.getWritableDatabase();
            }
            database.beginTransaction();
            try {
                String jid = DesCrypto.getJid(context);
                String sql = "DELETE FROM " + TABLE_NAME + " WHERE " + COLUMN_TYPE + " = 3 AND " + COLUMN_USER_ID + " = '" + jid + "'";
                Logger.logSql(sql);
                database.execSQL(sql);
                sql = String.format(INSERT_SQL, serialize(bookListBean), 3, System.currentTimeMillis(), jid);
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

    /**
     * Returns the book list with its stored time set, or null. If deserialize gives null, setTime
     * throws, the catch logs it and null is returned.
     */
    public BookListBean loadBookList() {
        BookListBean bookListBean = null;
        synchronized (dbHelper) {
            if (!database.isOpen()) {
                database = dbHelper.getWritableDatabase();
            }
            database.beginTransaction();
            String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_TYPE + " = 3 AND " + COLUMN_USER_ID + " = '" + DesCrypto.getJid(context) + "'";
            Logger.logSql(sql);
            Cursor cursor = database.rawQuery(sql, null);
            try {
                if (cursor.moveToNext()) {
                    bookListBean = (BookListBean) deserialize(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT)));
                    bookListBean.setTime(cursor.getLong(cursor.getColumnIndex(COLUMN_TIME)));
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
        return bookListBean;
    }

    /**
     * 序列化对象
     */
    public static String serialize(Object object) {
        // Writes the object's serialized form into memory and returns it as Base64 text. If
        // writeObject throws, the exception is only logged, and whatever bytes were written so far
        // are still encoded and returned.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream os = new ObjectOutputStream(bos);
            os.writeObject(object);
        } catch (IOException e) {
            e.printStackTrace();
            Logger.logError(e.toString());
        }
        byte[] bytes = bos.toByteArray();
        // Base64.DEFAULT breaks long output into lines, so a large bean gives multi-line text;
        // deserialize decodes it with the same flag.
        bytes = Base64.encode(bytes, Base64.DEFAULT);
        return new String(bytes);
    }

    /**
     * 反序列化对象
     */
    public static Object deserialize(String encoded) {
        // The Base64 text is ASCII, so the platform charset gives the same bytes. encoded must not be
        // null, which the NOT NULL content column ensures for rows read back.
        byte[] bytes = encoded.getBytes();
        bytes = Base64.decode(bytes, Base64.DEFAULT);
        ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
        ObjectInputStream ois;
        // Stays null if the stream header or the object cannot be read; the exception is logged
        // and null goes back to the caller, who must handle it.
        Object object = null;
        try {
            ois = new ObjectInputStream(bis);
            object = ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError(e.toString());
        }
        return object;
    }

    /**
     * Inner, non-static class, so each instance holds a reference to the JsonRecordDb that created
     * it. loadFriendList fills content with the deserialized friend list and time with the stored
     * time column.
     */
    public class JsonEntry {
        Object content;
        long time;

        public Object getContent() {
            return content;
        }

        public void setContent(Object content) {
            this.content = content;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }
    }
}
