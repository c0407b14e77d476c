/*
 * Plain Serializable value for one list entry; Java serialization carries all nine fields, since
 * none is transient. Most fields have setters, so an entry can be filled or changed outside
 * parsing, while targetType and subTitle have only getters.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import java.io.Serializable;

/**
 * One video lesson or topic in a list (search, collection, watch history). targetType 1 is a topic,
 * otherwise a single lesson; progress is the watched position kept in the history.
 */
public class LessonList implements Serializable {

    String targetId;
    /**
     * Compared against 1 to tell a topic from a lesson; any other number, including the default 0,
     * counts as a lesson.
     */
    int targetType;
    String targetTitle;
    String subTitle;
    String teacher;
    String pic;
    int gradeId;
    String topicId;
    /**
     * A long position that stays 0 on a new entry until setProgress is called.
     */
    long progress;

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public int getTargetType() {
        return targetType;
    }

    public String getTargetTitle() {
        return targetTitle;
    }

    public void setTargetTitle(String targetTitle) {
        this.targetTitle = targetTitle;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getGradeId() {
        return gradeId;
    }

    public void setGradeId(int gradeId) {
        this.gradeId = gradeId;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }
}
