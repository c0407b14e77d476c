/*
 * Holds one row of the talk_record table, with constants naming its table and columns, and copies
 * the current row of a cursor into a new instance through fromCursor. TalkRecordDao uses the
 * column constants in its unread count query and as map keys, while fromCursor spells the same
 * names as literals, so a renamed column must change in both places.
 */
package com.fenvolio.wxapp.v2.db;

import android.database.Cursor;

public class TalkRecord {

    public static final String TABLE_NAME = "talk_record";
    public static final String REF = "ref";
    public static final String MES_TIME = "mes_time";
    public static final String CONTENT = "content";
    public static final String USER_ID = "user_id";
    public static final String OTHER_ID = "other_id";
    public static final String SUBJECT = "subject";
    public static final String TYPE = "type";
    /**
     * The DAO counts rows whose state is 2 as unread.
     */
    public static final String STATE = "state";

    public static final String PACK_ID = "pack_id";
    public static final String REPLY_ID = "reply_id";
    public static final String IMG_BIG_URL = "img_bigurl";
    public static final String IMG_SMALL_URL = "img_smallurl";
    public static final String SOUND_TIME = "sound_time";
    public static final String SOUND_URL = "sound_url";

    /**
     * queryTalkRecordsBetween keeps only rows whose is_groupchat is 0.
     */
    public static final String IS_GROUP_CHAT = "is_groupchat";
    public static final String GROUP_ID = "group_id";

    private int ref;
    /**
     * Filled from mes_time; the DAO orders by this column descending, so the first mapped record
     * has the largest value.
     */
    private long mesTime;
    private String content;
    private int type;
    /**
     * user_id and other_id are read with getInt, although the DAO binds ids as strings when it
     * filters on them.
     */
    private int userId;
    private int otherId;
    private int subject;
    private int state;

    private String packId;
    private String replyId;
    private String imgBigUrl;
    private String imgSmallUrl;
    private int soundTime;
    private String soundUrl;

    private int isGroupChat;
    private String groupId;

    /**
     * The cursor must include all sixteen columns read below, as the DAO's select * does; the
     * cursor position is not moved.
     */
    public static TalkRecord fromCursor(Cursor cursor) {
        TalkRecord record = new TalkRecord();
        record.setRef(cursor.getInt(cursor.getColumnIndex("ref")));
        record.setContent(cursor.getString(cursor.getColumnIndex("content")));
        record.setOtherId(cursor.getInt(cursor.getColumnIndex("other_id")));
        record.setState(cursor.getInt(cursor.getColumnIndex("state")));
        record.setSubject(cursor.getInt(cursor.getColumnIndex("subject")));
        record.setMesTime(cursor.getLong(cursor.getColumnIndex("mes_time")));
        record.setType(cursor.getInt(cursor.getColumnIndex("type")));
        record.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
        record.setSoundTime(cursor.getInt(cursor.getColumnIndex("sound_time")));
        // The image, sound, pack, reply and group fields are read as strings and are null when
        // their column is null.
        record.setImgBigUrl(cursor.getString(cursor.getColumnIndex("img_bigurl")));
        record.setImgSmallUrl(cursor.getString(cursor.getColumnIndex("img_smallurl")));
        record.setSoundUrl(cursor.getString(cursor.getColumnIndex("sound_url")));
        record.setPackId(cursor.getString(cursor.getColumnIndex("pack_id")));
        record.setReplyId(cursor.getString(cursor.getColumnIndex("reply_id")));
        record.setGroupId(cursor.getString(cursor.getColumnIndex("group_id")));
        record.setIsGroupChat(cursor.getInt(cursor.getColumnIndex("is_groupchat")));
        return record;
    }

    public String getPackId() {
        return packId;
    }

    public void setPackId(String packId) {
        this.packId = packId;
    }

    public String getReplyId() {
        return replyId;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public String getImgBigUrl() {
        return imgBigUrl;
    }

    public void setImgBigUrl(String imgBigUrl) {
        this.imgBigUrl = imgBigUrl;
    }

    public String getImgSmallUrl() {
        return imgSmallUrl;
    }

    public void setImgSmallUrl(String imgSmallUrl) {
        this.imgSmallUrl = imgSmallUrl;
    }

    public int getSoundTime() {
        return soundTime;
    }

    public void setSoundTime(int soundTime) {
        this.soundTime = soundTime;
    }

    public String getSoundUrl() {
        return soundUrl;
    }

    public void setSoundUrl(String soundUrl) {
        this.soundUrl = soundUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getOtherId() {
        return otherId;
    }

    public void setOtherId(int otherId) {
        this.otherId = otherId;
    }

    public int getRef() {
        return ref;
    }

    public void setRef(int ref) {
        this.ref = ref;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getSubject() {
        return subject;
    }

    public void setSubject(int subject) {
        this.subject = subject;
    }

    public long getMesTime() {
        return mesTime;
    }

    public void setMesTime(long mesTime) {
        this.mesTime = mesTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Returns 0 for one-to-one records, the only kind getLatestTalkRecord in the DAO can return.
     */
    public int getIsGroupChat() {
        return isGroupChat;
    }

    public void setIsGroupChat(int isGroupChat) {
        this.isGroupChat = isGroupChat;
    }

    /**
     * group_id is kept as text, unlike the int ids above.
     */
    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
