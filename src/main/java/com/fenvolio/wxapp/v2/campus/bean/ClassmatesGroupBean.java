/*
 * Holds one class or grade group of classmates and also defines the SQLite table class_table for
 * part of it. Column names sit in COLUMN_NAME and the int constants index that array, so
 * CREATE_SQL and cursor code can refer to a column by position. Only the id, classId, className,
 * studentNumber and groupType columns exist; avater, the user list, subjectName and the expanded
 * state live only in the object.
 */
package com.fenvolio.wxapp.v2.campus.bean;

import android.provider.BaseColumns;

import com.fenvolio.wxapp.frame.xhttp.bean.UserBean;

import java.io.Serializable;
import java.util.List;

public class ClassmatesGroupBean implements BaseColumns, Serializable {

    public static final String TABLE_NAME = "class_table";

    /**
     * _ID comes from BaseColumns and is "_id"; the order here must match the index constants
     * below.
     */
    public static final String COLUMN_NAME[] = {_ID, "classId", "className", "studentNumber",
            "groupType"};

    /**
     * Each index is the previous one plus one, so COLUMN_NAME[GROUP_TYPE] is the fifth entry,
     * "groupType"; inserting a column means updating both the array and these constants.
     */
    public static final int ID = 0;
    public static final int CLASS_ID = ID + 1;
    public static final int CLASS_NAME = CLASS_ID + 1;
    public static final int STUDENT_NUMBER = CLASS_NAME + 1;
    public static final int GROUP_TYPE = STUDENT_NUMBER + 1;

    public static final String CREATE_SQL = "CREATE TABLE "
            + TABLE_NAME
            + "("
            + COLUMN_NAME[ID] + " INTEGER PRIMARY KEY,"
            + COLUMN_NAME[CLASS_ID] + " INTEGER,"
            + COLUMN_NAME[CLASS_NAME] + " TEXT,"
            + COLUMN_NAME[STUDENT_NUMBER] + " TEXT,"
            + COLUMN_NAME[GROUP_TYPE] + " INTEGER);";

    private String avater;

    // 年级id或行政班id
    private String classId;

    private String className;

    private String studentNumber;

    /**
     * The table declares groupType as INTEGER; ClassmatesGroupType.value() and getType convert
     * between the enum and an int.
     */
    private ClassmatesGroupType groupType;

    private List<UserBean> userList;

    // 课程名
    private String subjectName;

    /**
     * Has no column in class_table.
     */
    private boolean isExpend;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public List<UserBean> getUserList() {
        return userList;
    }

    public void setUserList(List<UserBean> userList) {
        this.userList = userList;
    }

    public ClassmatesGroupType getGroupType() {
        return groupType;
    }

    public void setGroupType(ClassmatesGroupType groupType) {
        this.groupType = groupType;
    }

    public String getAvater() {
        return avater;
    }

    public void setAvater(String avater) {
        this.avater = avater;
    }

    public String getStudentNumber() {
        return studentNumber;
    }

    public void setStudentNumber(String studentNumber) {
        this.studentNumber = studentNumber;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public boolean isExpend() {
        return isExpend;
    }

    public void setIsExpend(boolean isExpend) {
        this.isExpend = isExpend;
    }
}
