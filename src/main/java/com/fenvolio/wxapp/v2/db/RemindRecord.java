/*
 * Holds one row of the remind_record table and builds it from a cursor, either as plain columns or
 * with the content column also parsed by Gson into a payload of eight text fields. Both factories
 * read the current cursor row and leave the cursor position alone, so the caller moves the cursor.
 */
package com.fenvolio.wxapp.v2.db;

import android.database.Cursor;

import com.google.gson.Gson;

public class RemindRecord {

    String content;
    String userId;
    String otherId;
    int type;
    String packId;
    long time;
    /**
     * Neither factory fills extraData or subject; they stay null until a setter is called.
     */
    String extraData;
    /**
     * Filled from the column named new.
     */
    int isNew;
    String subject;

    /**
     * Only fromCursorWithPayload sets payload; after fromCursor it stays null.
     */
    RemindPayload payload;

    public class RemindPayload{
        // Field names are the JSON keys Gson reads from the content column.
        String a;
        String b;
        String c;
        String d;
        String e;
        String f;
        String g;
        String h;

        /**
         * getTextN and setTextN, for N from 1 to 8, read and write the field in the same position,
         * text1 as a up to text8 as h.
         */
        public String getText1() {
            return a;
        }

        public void setText1(String text1) {
            this.a = text1;
        }

        public String getText2() {
            return b;
        }

        public void setText2(String text2) {
            this.b = text2;
        }

        public String getText3() {
            return c;
        }

        public void setText3(String text3) {
            this.c = text3;
        }

        public String getText4() {
            return d;
        }

        public void setText4(String text4) {
            this.d = text4;
        }

        public String getText5() {
            return e;
        }

        public void setText5(String text5) {
            this.e = text5;
        }

        public String getText6() {
            return f;
        }

        public void setText6(String text6) {
            this.f = text6;
        }

        public String getText7() {
            return g;
        }

        public void setText7(String text7) {
            this.g = text7;
        }

        public String getText8() {
            return h;
        }

        public void setText8(String text8) {
            this.h = text8;
        }
    }

    /**
     * Every column read below must be in the cursor's query; the DAO selects all of them with
     * select *.
     */
    public static RemindRecord fromCursorWithPayload(Cursor cursor){
        RemindRecord record = new RemindRecord();
        record.setType(cursor.getInt(cursor.getColumnIndex("type")));
        // Every &9184 in the stored text becomes a double quote, so {&9184a&9184:&9184hi&9184} is
        // kept as {"a":"hi"} and the payload's getText1 then returns hi. A null content column
        // throws here.
        final String content = cursor.getString(cursor.getColumnIndex("content")).replace("&9184", "\"");
        record.setContent(content);
        record.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
        record.setOtherId(cursor.getString(cursor.getColumnIndex("other_id")));
        record.setPackId(cursor.getString(cursor.getColumnIndex("pack_id")));
        record.setTime(cursor.getLong(cursor.getColumnIndex("time")));
        record.setIsNew(cursor.getInt(cursor.getColumnIndex("new")));
        // Parses the decoded content, not the raw column; text that Gson cannot read as a JSON
        // object throws, and no record is returned.
        record.setPayload(new Gson().fromJson(record.getContent(), RemindPayload.class));
        return record;
    }

    /**
     * Maps the same columns as fromCursorWithPayload but skips the Gson step, so rows whose
     * content is not JSON still load.
     */
    public static RemindRecord fromCursor(Cursor cursor) {
        RemindRecord record = new RemindRecord();
        record.setType(cursor.getInt(cursor.getColumnIndex("type")));
        final String content = cursor.getString(cursor.getColumnIndex("content")).replace("&9184", "\"");
        record.setContent(content);
        record.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
        record.setOtherId(cursor.getString(cursor.getColumnIndex("other_id")));
        record.setPackId(cursor.getString(cursor.getColumnIndex("pack_id")));
        record.setTime(cursor.getLong(cursor.getColumnIndex("time")));
        record.setIsNew(cursor.getInt(cursor.getColumnIndex("new")));
        return record;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public RemindPayload getPayload() {
        return payload;
    }

    public void setPayload(RemindPayload payload) {
        this.payload = payload;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPackId() {
        return packId;
    }

    public void setPackId(String packId) {
        this.packId = packId;
    }
}
