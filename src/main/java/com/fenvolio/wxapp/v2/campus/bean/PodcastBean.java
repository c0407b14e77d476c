/*
 * Describes one target item (type, id, picture, title, teacher, introductions, collected state,
 * share link, time) and the SQLite table podcast_table that can hold it. Its thirteen column names
 * sit in COLUMN_NAME and are reached through index constants, and CREATE_SQL looks each name up by
 * index, so the array order, the constants and the SQL must agree. The object side keeps the same
 * values as plain properties.
 */
package com.fenvolio.wxapp.v2.campus.bean;

import android.provider.BaseColumns;

import java.io.Serializable;

public class PodcastBean implements BaseColumns, Serializable {

    public static final String TABLE_NAME = "podcast_table";

    /**
     * Thirteen names, starting with BaseColumns' _id; each position must match its index constant
     * below.
     */
    public static final String COLUMN_NAME[] = {_ID, "targetType", "targetId", "pic", "targetTitle",
            "teacher", "subTitle", "gradeId", "topicIntroduce", "teacherIntroduce", "collected",
            "shareUrl", "time"};

    /**
     * The indices run 0 to 12 in array order, each one more than the last; for example
     * TARGET_TITLE is 4 and COLUMN_NAME[4] is "targetTitle".
     */
    public static final int ID = 0;
    public static final int TARGET_TYPE = ID + 1;
    public static final int TARGET_ID = TARGET_TYPE + 1;
    public static final int PIC = TARGET_ID + 1;
    public static final int TARGET_TITLE = PIC + 1;
    public static final int TEACHER = TARGET_TITLE + 1;
    public static final int SUB_TITLE = TEACHER + 1;
    public static final int GRADE_ID = SUB_TITLE + 1;
    public static final int TOPIC_INTRODUCE = GRADE_ID + 1;
    public static final int TEACHER_INTRODUCE = TOPIC_INTRODUCE + 1;
    public static final int COLLECTED = TEACHER_INTRODUCE + 1;
    public static final int SHARE_URL = COLLECTED + 1;
    public static final int TIME = SHARE_URL + 1;

    /**
     * Builds the statement by indexing COLUMN_NAME, so reordering the array changes which name
     * gets which declared type.
     */
    public static final String CREATE_SQL = "CREATE TABLE "
            + TABLE_NAME
            + "("
            + COLUMN_NAME[ID] + " INTEGER PRIMARY KEY,"
            + COLUMN_NAME[TARGET_TYPE] + " TEXT,"
            + COLUMN_NAME[TARGET_ID] + " TEXT,"
            + COLUMN_NAME[PIC] + " TEXT,"
            + COLUMN_NAME[TARGET_TITLE] + " TEXT,"
            + COLUMN_NAME[TEACHER] + " TEXT,"
            + COLUMN_NAME[SUB_TITLE] + " INTEGER,"
            + COLUMN_NAME[GRADE_ID] + " TEXT,"
            + COLUMN_NAME[TOPIC_INTRODUCE] + " TEXT,"
            + COLUMN_NAME[TEACHER_INTRODUCE] + " INTEGER,"
            + COLUMN_NAME[COLLECTED] + " TEXT,"
            + COLUMN_NAME[SHARE_URL] + " TEXT,"
            + COLUMN_NAME[TIME] + ");";

    /**
     * targetType and targetId take any int or long as given, with no checks.
     */
    private int targetType;

    private long targetId;

    private String pic;

    private String targetTitle;

    private String teacher;

    private String subTitle;

    private int gradeId;

    private String topicIntroduce;

    private String teacherIntroduce;

    /**
     * Kept as the raw int passed to setCollected; getCollected turns it into a boolean.
     */
    private int collected;

    private String shareUrl;

    private String time;

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public long getTargetId() {
        return targetId;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getTargetTitle() {
        return targetTitle;
    }

    public void setTargetTitle(String targetTitle) {
        this.targetTitle = targetTitle;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public int getGradeId() {
        return gradeId;
    }

    public void setGradeId(int gradeId) {
        this.gradeId = gradeId;
    }

    public String getTopicIntroduce() {
        return topicIntroduce;
    }

    public void setTopicIntroduce(String topicIntroduce) {
        this.topicIntroduce = topicIntroduce;
    }

    public String getTeacherIntroduce() {
        return teacherIntroduce;
    }

    public void setTeacherIntroduce(String teacherIntroduce) {
        this.teacherIntroduce = teacherIntroduce;
    }

    /**
     * True only for exactly 1: setCollected(0) or setCollected(2) both make this false.
     */
    public boolean getCollected() {
        return collected == 1;
    }

    public void setCollected(int collected) {
        this.collected = collected;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
