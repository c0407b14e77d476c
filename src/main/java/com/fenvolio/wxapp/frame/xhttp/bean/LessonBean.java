/*
 * Holds a lesson detail response whose only payload is a LessonData record. LessonData exposes the
 * lesson's identifiers, texts, media links and flags through plain getter and setter pairs with no
 * logic. It nests recommended lessons as a list of its own type, so each recommended entry can
 * carry the same fields, including its own recommendation list. LessonData is a non-static inner
 * class, so code that creates one directly needs an existing LessonBean, as in bean.new
 * LessonData().
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import java.util.List;

public class LessonBean extends SuperBean {

    /**
     * Stays null until setData is called, and getData returns it unchanged, so callers must handle
     * null.
     */
    LessonData data;

    public LessonData getData() {
        return data;
    }

    public void setData(LessonData data) {
        this.data = data;
    }

    public class LessonData {
        String targetId;
        String targetTitle;
        String targetHint;
        int subjectId;
        String pic;
        String teacherIntroduce;
        /**
         * collected is an int rather than a boolean; the class gives its values no meaning and it
         * defaults to 0.
         */
        int collected;
        String shareUrl;
        /**
         * Defaults to 0 when never set; this class fixes no unit for it.
         */
        int videoTime;
        String fromImg;
        String fromUrl;

        String teacher;

        /**
         * Its element type is the enclosing class, so the structure can nest to any depth; it is
         * null until set, not an empty list.
         */
        List<LessonData> recommondLessonList;

        /**
         * Starts false; it is read through isChoice() and written through setIsChoice, and nothing
         * in the class changes it on its own.
         */
        boolean isChoice = false;


        /******************
         *    分割线
         ******************/

        public String getTargetId() {
            return targetId;
        }

        public void setTargetId(String targetId) {
            this.targetId = targetId;
        }

        public String getTargetTitle() {
            return targetTitle;
        }

        public void setTargetTitle(String targetTitle) {
            this.targetTitle = targetTitle;
        }

        public int getSubjectId() {
            return subjectId;
        }

        public void setSubjectId(int subjectId) {
            this.subjectId = subjectId;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getTeacherIntroduce() {
            return teacherIntroduce;
        }

        public void setTeacherIntroduce(String teacherIntroduce) {
            this.teacherIntroduce = teacherIntroduce;
        }

        public int getCollected() {
            return collected;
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

        public int getVideoTime() {
            return videoTime;
        }

        public void setVideoTime(int videoTime) {
            this.videoTime = videoTime;
        }

        public String getFromImg() {
            return fromImg;
        }

        public void setFromImg(String fromImg) {
            this.fromImg = fromImg;
        }

        public String getFromUrl() {
            return fromUrl;
        }

        public void setFromUrl(String fromUrl) {
            this.fromUrl = fromUrl;
        }

        public List<LessonData> getRecommondLessonList() {
            return recommondLessonList;
        }

        public void setRecommondLessonList(List<LessonData> recommondLessonList) {
            this.recommondLessonList = recommondLessonList;
        }

        public String getTargetHint() {
            return targetHint;
        }

        public void setTargetHint(String targetHint) {
            this.targetHint = targetHint;
        }

        public boolean isChoice() {
            return isChoice;
        }

        public void setIsChoice(boolean isChoice) {
            this.isChoice = isChoice;
        }

        public String getTeacher() {
            return teacher;
        }

        public void setTeacher(String teacher) {
            this.teacher = teacher;
        }
    }
}
