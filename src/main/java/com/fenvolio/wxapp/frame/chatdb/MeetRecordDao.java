package com.fenvolio.wxapp.frame.chatdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenvolio.wxapp.R;
import com.fenvolio.wxapp.frame.chatrecord.MeetRecord;
import com.fenvolio.wxapp.frame.db.DbHelper;
import com.fenvolio.wxapp.frame.util.DesCrypto;
import com.fenvolio.wxapp.frame.util.Logger;
import com.fenvolio.wxapp.frame.xmpp.bean.ImMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversation list in the meet_record table: one row per own user and other party, with the
 * time and preview of the latest message and the unread count.
 * <p>
 * A one-to-one chat is keyed by the friend's id and has type 0. A system message is keyed by its
 * subject and has the subject as type; 404 shares the 402 row and 602 to 604 share the 601 row,
 * as their lists do. Group chats have no row. Like TalkRecordDbManager, every method closes the
 * connection when it finishes and reopens it before use.
 */
public class MeetRecordDao {

    private static final String TABLE_NAME = "meet_record";
    /**
     * The types that the message list shows: chats, task, class and mutual-help messages.
     */
    private static final String VISIBLE_TYPES = "(0, 301, 403, 601, 602, 603, 604)";

    private static MeetRecordDao instance = null;
    private final Context context;
    private final DbHelper dbHelper;
    private SQLiteDatabase database;

    public MeetRecordDao(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        dbHelper = new DbHelper(this.context);
        database = dbHelper.getWritableDatabase();
    }

    public static synchronized MeetRecordDao getInstance(Context context) {
        if (instance == null) {
            instance = new MeetRecordDao(context);
        }
        return instance;
    }

    private SQLiteDatabase open() {
        if (!database.isOpen()) {
            database = dbHelper.getWritableDatabase();
        }
        return database;
    }

    /**
     * The row key that a message of this subject is counted under, or null for a subject with no
     * row (group chat, block notices, ...).
     */
    private static String recordKey(ImMessage message) {
        switch (message.subject) {
            case 1:
            case 2:
            case 3:
                return message.isGroupchat ? null : message.friend_id;
            case 301:
            case 401:
            case 402:
            case 403:
                return String.valueOf(message.subject);
            case 404:
                return "402";
            case 601:
            case 602:
            case 603:
            case 604:
                return "601";
            default:
                return null;
        }
    }

    private String preview(ImMessage message) {
        switch (message.subject) {
            case 2:
                return context.getResources().getString(R.string.content_tag_voice);
            case 3:
                return context.getResources().getString(R.string.content_tag_img);
            default:
                // text, or the JSON body of a system message (the list reads it back)
                return message.content;
        }
    }

    /**
     * Puts the message at the head of its conversation. read: the user sees it now (own message,
     * or the chat is open), which clears the unread count; otherwise the count goes up by one.
     */
    public void saveMessage(ImMessage message, boolean read) {
        String otherId = recordKey(message);
        if (otherId == null || message.uid == null) {
            return;
        }
        synchronized (dbHelper) {
            SQLiteDatabase db = open();
            Cursor cursor = null;
            try {
                int unread = 0;
                boolean exists = false;
                cursor = db.rawQuery("SELECT unread FROM " + TABLE_NAME + " WHERE user_id = ? AND other_id = ?",
                        new String[]{message.uid, otherId});
                if (cursor.moveToNext()) {
                    exists = true;
                    unread = cursor.getInt(0);
                }
                ContentValues values = new ContentValues();
                values.put("meet_time", message.time);
                values.put("type", message.subject <= 3 ? 0 : message.subject);
                values.put("unread", read ? 0 : unread + 1);
                values.put("content", preview(message));
                if (exists) {
                    db.update(TABLE_NAME, values, "user_id = ? AND other_id = ?", new String[]{message.uid, otherId});
                } else {
                    values.put("user_id", message.uid);
                    values.put("other_id", otherId);
                    db.insert(TABLE_NAME, null, values);
                }
            } catch (Exception e) {
                Logger.logError("saveMessage " + e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.close();
            }
        }
    }

    /**
     * Stores a whole record, replacing the one with the same user and other id.
     */
    public boolean insertRecord(MeetRecord record) {
        synchronized (dbHelper) {
            SQLiteDatabase db = open();
            try {
                ContentValues values = new ContentValues();
                values.put("user_id", record.getUserId());
                values.put("other_id", record.getOtherId());
                values.put("meet_time", record.getMeetTime());
                values.put("type", record.getType());
                values.put("unread", record.getUnread());
                values.put("content", record.getContent());
                return db.replace(TABLE_NAME, null, values) != -1;
            } catch (Exception e) {
                Logger.logError("insertRecord " + e.toString());
                return false;
            } finally {
                db.close();
            }
        }
    }

    /**
     * The record of userId with otherId (a friend's id, or a subject such as "402"), or null.
     */
    public MeetRecord queryRecord(String userId, String otherId) {
        List<MeetRecord> list = query("SELECT * FROM " + TABLE_NAME + " WHERE user_id = ? AND other_id = ?",
                new String[]{userId, otherId});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The conversations the message list shows, newest first.
     */
    public List<MeetRecord> queryVisibleRecords(String userId) {
        return query("SELECT * FROM " + TABLE_NAME + " WHERE user_id = ? AND type IN " + VISIBLE_TYPES
                + " ORDER BY meet_time DESC", new String[]{userId});
    }

    /**
     * The one-to-one chats, newest first.
     */
    public List<MeetRecord> queryChatRecords(String userId) {
        return query("SELECT * FROM " + TABLE_NAME + " WHERE user_id = ? AND type = 0 ORDER BY meet_time DESC",
                new String[]{userId});
    }

    /**
     * The unread total over the conversations the message list shows.
     */
    public int getUnreadCount(String userId) {
        int count = 0;
        for (MeetRecord record : queryVisibleRecords(userId)) {
            count += record.getUnread();
        }
        return count;
    }

    public void deleteRecord(String userId, String otherId) {
        synchronized (dbHelper) {
            SQLiteDatabase db = open();
            try {
                db.delete(TABLE_NAME, "user_id = ? AND other_id = ?", new String[]{userId, otherId});
            } catch (Exception e) {
                Logger.logError("deleteRecord " + e.toString());
            } finally {
                db.close();
            }
        }
    }

    private void clearUnread(String userId, String otherId) {
        synchronized (dbHelper) {
            SQLiteDatabase db = open();
            try {
                ContentValues values = new ContentValues();
                values.put("unread", 0);
                db.update(TABLE_NAME, values, "user_id = ? AND other_id = ?", new String[]{userId, otherId});
            } catch (Exception e) {
                Logger.logError("markRead " + e.toString());
            } finally {
                db.close();
            }
        }
    }

    /**
     * Clears the unread count of the logged-in user's conversation with otherId.
     */
    public static void markRead(Context context, String otherId) {
        String userId = DesCrypto.getJid(context);
        if (userId == null || otherId == null) {
            return;
        }
        getInstance(context).clearUnread(userId, otherId);
    }

    /**
     * Clears the unread count of the logged-in user's system messages of this subject.
     */
    public static void markRead(Context context, int subject) {
        markRead(context, String.valueOf(subject));
    }

    private List<MeetRecord> query(String sql, String[] args) {
        List<MeetRecord> list = new ArrayList<MeetRecord>();
        if (args[0] == null) {
            return list;
        }
        synchronized (dbHelper) {
            SQLiteDatabase db = open();
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, args);
                while (cursor.moveToNext()) {
                    list.add(MeetRecord.fromCursor(cursor, this));
                }
            } catch (Exception e) {
                Logger.logError("MeetRecordDao " + e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.close();
            }
        }
        return list;
    }
}
