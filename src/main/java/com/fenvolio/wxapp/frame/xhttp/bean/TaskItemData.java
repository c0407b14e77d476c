/*
 * Holds one task entry's fields with plain getters and setters, and implements Serializable so it
 * can be written out with Java serialization. Most fields are private, but isUrgent, taskNum and
 * subName are package-private. isVideo is public with no accessors, so code reads it directly. No
 * method checks a field or derives one field from another.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import java.io.Serializable;

public class TaskItemData implements Serializable {

    private String taskId;
    private String taskName;
    private int taskType;
    private String taskDescribe;
    private String taskIconUri;
    private String urgentHint;
    private int undeal;//0：已做完  1：未做
    private String dateHint;
    private String scaleHint;
    /**
     * isDone is a separate boolean from undeal. setIsDone never touches undeal and setUndeal never
     * touches isDone, so callers that change one must update the other themselves if both are
     * read.
     */
    private boolean isDone;

    /**
     * taskSubType and taskType are independent ints. Nothing here restricts which sub-type goes
     * with which type.
     */
    private int taskSubType;
    private String jspUrl;
    private String classId;
    /**
     * isUrgent is an int flag next to the urgentHint string, and neither is derived from the
     * other.
     */
    int isUrgent;

    /**
     * isVideo defaults to false and has no getter or setter, so it is set only by direct field
     * writes.
     */
    public boolean isVideo;//判断是否为视频课程
    int taskNum;
    String subName;

    public String getTaskDescribe() {
        return taskDescribe;
    }

    public void setTaskDescribe(String taskDescribe) {
        this.taskDescribe = taskDescribe;
    }

    public String getTaskIconUri() {
        return taskIconUri;
    }

    public void setTaskIconUri(String taskIconUri) {
        this.taskIconUri = taskIconUri;
    }

    public String getUrgentHint() {
        return urgentHint;
    }

    public void setUrgentHint(String urgentHint) {
        this.urgentHint = urgentHint;
    }

    public int getUndeal() {
        return undeal;
    }

    public void setUndeal(int undeal) {
        this.undeal = undeal;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public boolean isDone() {
        return isDone;
    }

    public void setIsDone(boolean isDone) {
        this.isDone = isDone;
    }

    public String getDateHint() {
        return dateHint;
    }

    public void setDateHint(String dateHint) {
        this.dateHint = dateHint;
    }

    public String getScaleHint() {
        return scaleHint;
    }

    public void setScaleHint(String scaleHint) {
        this.scaleHint = scaleHint;
    }

    public int getTaskSubType() {
        return taskSubType;
    }

    public void setTaskSubType(int taskSubType) {
        this.taskSubType = taskSubType;
    }

    public String getJspUrl() {
        return jspUrl;
    }

    public void setJspUrl(String jspUrl) {
        this.jspUrl = jspUrl;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public int getTaskNum() {
        return taskNum;
    }

    public void setTaskNum(int taskNum) {
        this.taskNum = taskNum;
    }

    public int getIsUrgent() {
        return isUrgent;
    }

    public void setIsUrgent(int isUrgent) {
        this.isUrgent = isUrgent;
    }
}
