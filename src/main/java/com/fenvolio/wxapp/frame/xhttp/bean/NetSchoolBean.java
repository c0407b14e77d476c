/*
 * Models a response whose NetSchoolData holds two ClassInfo records, one online and one real,
 * along with a list of VideoItem entries and two int task counters. ClassInfo, SubjectList and
 * VideoItem are sibling inner classes of NetSchoolBean rather than of NetSchoolData, so each is
 * created from a NetSchoolBean instance. Every accessor is a plain pass-through, so missing values
 * stay null or 0.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import java.util.List;

public class NetSchoolBean extends SuperBean {

    /**
     * Private here, unlike the package-private data fields of the other beans, so it is reached
     * only through getData and setData.
     */
    private NetSchoolData data;

    public NetSchoolData getData() {
        return data;
    }

    public void setData(NetSchoolData data) {
        this.data = data;
    }

    public class NetSchoolData {

        /**
         * Both class records share the ClassInfo type, and each may be null independently of the
         * other.
         */
        ClassInfo onlineClassInfo;
        ClassInfo realClassInfo;
        List<VideoItem> videoItemList;

        /**
         * One counter for the online side and one for the real side, each 0 until set.
         */
        int onlineTaskUnNum;
        int realTaskUnNum;

        public ClassInfo getOnlineClassInfo() {
            return onlineClassInfo;
        }

        public void setOnlineClassInfo(ClassInfo onlineClassInfo) {
            this.onlineClassInfo = onlineClassInfo;
        }

        public ClassInfo getRealClassInfo() {
            return realClassInfo;
        }

        public void setRealClassInfo(ClassInfo realClassInfo) {
            this.realClassInfo = realClassInfo;
        }

        public List<VideoItem> getVideoItemList() {
            return videoItemList;
        }

        public void setVideoItemList(List<VideoItem> videoItemList) {
            this.videoItemList = videoItemList;
        }

        public int getOnlineTaskUnNum() {
            return onlineTaskUnNum;
        }

        public void setOnlineTaskUnNum(int onlineTaskUnNum) {
            this.onlineTaskUnNum = onlineTaskUnNum;
        }

        public int getRealTaskUnNum() {
            return realTaskUnNum;
        }

        public void setRealTaskUnNum(int realTaskUnNum) {
            this.realTaskUnNum = realTaskUnNum;
        }
    }


    public class ClassInfo {

        String lastStudyTime;
        /**
         * noLesson is an int flag whose values the class does not interpret; lastStudyTime is kept
         * as a raw string and never parsed here.
         */
        int noLesson;

        /**
         * Despite its name, each SubjectList element is a single subject entry with an int id and
         * a time hint string.
         */
        List<SubjectList> subjectList;


        /******************
         *   分割线
         ****************/

        public int getNoLesson() {
            return noLesson;
        }

        public void setNoLesson(int noLesson) {
            this.noLesson = noLesson;
        }

        public String getLastStudyTime() {
            return lastStudyTime;
        }

        public void setLastStudyTime(String lastStudyTime) {
            this.lastStudyTime = lastStudyTime;
        }

        public List<SubjectList> getSubjectList() {
            return subjectList;
        }

        public void setSubjectList(List<SubjectList> subjectList) {
            this.subjectList = subjectList;
        }
    }

    public class SubjectList {
        int subjectId;
        String timeHint;

        /*****************
         *    分割线
         *****************/


        public int getSubjectId() {
            return subjectId;
        }

        public void setSubjectId(int subjectId) {
            this.subjectId = subjectId;
        }

        public String getTimeHint() {
            return timeHint;
        }

        public void setTimeHint(String timeHint) {
            this.timeHint = timeHint;
        }
    }

    /**
     * Each video item keeps its picture, name, hint and detail link as strings, with no format
     * checks.
     */
    public class VideoItem {
        String videoPic;
        String videoName;
        String videoHint;

        String infoUrl;


        /************
         * 分割线
         ******************************/

        public String getVideoPic() {
            return videoPic;
        }

        public void setVideoPic(String videoPic) {
            this.videoPic = videoPic;
        }

        public String getVideoName() {
            return videoName;
        }

        public void setVideoName(String videoName) {
            this.videoName = videoName;
        }

        public String getVideoHint() {
            return videoHint;
        }

        public void setVideoHint(String videoHint) {
            this.videoHint = videoHint;
        }

        public String getInfoUrl() {
            return infoUrl;
        }

        public void setInfoUrl(String infoUrl) {
            this.infoUrl = infoUrl;
        }
    }
}
