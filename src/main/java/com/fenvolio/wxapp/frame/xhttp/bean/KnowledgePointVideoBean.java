/*
 * Holds one server answer for a knowledge point: the status from SuperBean plus data, whose
 * DataEntity carries the courseware url and a list of VideoListEntity rows. objectFromData turns a
 * JSON string into this whole tree in one step, and callers then read it through getData() and the
 * nested getters. After parsing, the only values that can change are a video's praise count and
 * its isWatched and isDone flags, through their setters, so one row can be updated in place.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import com.google.gson.Gson;

import java.util.List;

/**
 * The videos of one knowledge point, with the point's courseware url.
 */
public class KnowledgePointVideoBean extends SuperBean {

    /**
     * Null when the answer has no data object, so check it before reading the videos.
     */
    private DataEntity data;

    /**
     * Makes a new Gson for each call and fills the private fields by name through reflection;
     * malformed JSON throws a JsonSyntaxException, and a null string gives null.
     */
    public static KnowledgePointVideoBean objectFromData(String json) {
        return new Gson().fromJson(json, KnowledgePointVideoBean.class);
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private String coursewareUrl;
        private List<VideoListEntity> videoList;

        public String getCoursewareUrl() {
            return coursewareUrl;
        }

        public List<VideoListEntity> getVideoList() {
            return videoList;
        }

        /**
         * One video: where it plays from, who made it, its praise count, its test paper, and the
         * user's flags isWatched and isDone (1 when set).
         */
        public static class VideoListEntity {
            private long videoId;
            private String videoName;
            private String videoImg;
            private String videoUrl;
            private String fromImg;
            private String fromUrl;
            private String schoolName;
            private String teacherName;
            private String paperUrl;
            private int praiseNum;
            /**
             * Kept as an int flag, not a boolean, so it holds whatever number the server sends.
             */
            private int isWatched;
            private int isDone;

            public long getVideoId() {
                return videoId;
            }

            public String getVideoName() {
                return videoName;
            }

            public String getVideoImg() {
                return videoImg;
            }

            public String getVideoUrl() {
                return videoUrl;
            }

            public String getFromImg() {
                return fromImg;
            }

            public String getFromUrl() {
                return fromUrl;
            }

            public String getSchoolName() {
                return schoolName;
            }

            public String getTeacherName() {
                return teacherName;
            }

            public String getPaperUrl() {
                return paperUrl;
            }

            public int getPraiseNum() {
                return praiseNum;
            }

            public void setPraiseNum(int praiseNum) {
                this.praiseNum = praiseNum;
            }

            public int getIsWatched() {
                return isWatched;
            }

            public void setIsWatched(int isWatched) {
                this.isWatched = isWatched;
            }

            public int getIsDone() {
                return isDone;
            }

            public void setIsDone(int isDone) {
                this.isDone = isDone;
            }
        }
    }
}
