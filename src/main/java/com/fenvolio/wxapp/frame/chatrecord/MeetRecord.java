/*
 * Mutable record of two ids, a time, a type, an unread count and content text, filled from a
 * database row by fromCursor. It can also hold a UserData that is attached separately.
 */
package com.fenvolio.wxapp.frame.chatrecord;

import android.database.Cursor;

import com.fenvolio.wxapp.frame.chatdb.MeetRecordDao;
import com.fenvolio.wxapp.frame.xhttp.bean.UserData;

public class MeetRecord {
    String userId;
    String otherId;
    long meetTime;
    int type;
    int unread;
    /**
     * Never read from the database; it is only set through setUserData.
     */
    UserData userData;

    public UserData getUserData() {
        return userData;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOtherId() {
        return otherId;
    }

    public void setOtherId(String otherId) {
        this.otherId = otherId;
    }

    public long getMeetTime() {
        return meetTime;
    }

    public void setMeetTime(long meetTime) {
        this.meetTime = meetTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    String content;

    /**
     * Reads the cursor's current row by column name, so the query must select user_id, other_id,
     * meet_time, type, unread and content. userData stays null until setUserData is called, and
     * the cursor is neither advanced nor closed here.
     */
    static public MeetRecord fromCursor(Cursor cursor, MeetRecordDao dao) {
        MeetRecord record = new MeetRecord();
        record.userId = cursor.getString(cursor.getColumnIndex("user_id"));
        record.otherId = cursor.getString(cursor.getColumnIndex("other_id"));
        record.meetTime = cursor.getLong(cursor.getColumnIndex("meet_time"));
        record.type = cursor.getInt(cursor.getColumnIndex("type"));
        record.unread = cursor.getInt(cursor.getColumnIndex("unread"));
        record.content = cursor.getString(cursor.getColumnIndex("content"));
        return record;
    }
}
