/*
 * Plain serializable holder for one subject entry: display hints, name, numeric id, count of
 * unfinished tasks and icon. WorkBean reads lists of it with a default Gson, which matches JSON
 * keys to these field names, so renaming a field changes which key fills it.
 */
package com.fenvolio.wxapp.v2.campus.bean;

import java.io.Serializable;

public class CourseBean implements Serializable {

    private String classHint;

    private String dateHint;

    private String subjectName;

    private int subjectId;

    /**
     * Stays 0 when the key is absent from the JSON.
     */
    private int unfinishedNum;

    private String subjectIcon;

    public String getClassHint() {
        return classHint;
    }

    public void setClassHint(String classHint) {
        this.classHint = classHint;
    }

    public String getDateHint() {
        return dateHint;
    }

    public void setDateHint(String dateHint) {
        this.dateHint = dateHint;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public int getUnfinishedNum() {
        return unfinishedNum;
    }

    public void setUnfinishedNum(int unfinishedNum) {
        this.unfinishedNum = unfinishedNum;
    }

    public String getSubjectIcon() {
        return subjectIcon;
    }

    public void setSubjectIcon(String subjectIcon) {
        this.subjectIcon = subjectIcon;
    }
}
