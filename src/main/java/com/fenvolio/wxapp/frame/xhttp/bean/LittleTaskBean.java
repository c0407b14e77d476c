/*
 * Describes one task built around a video and user replies. TaskData keeps the task identity,
 * source image and link, state flags, video play time and links, a page URL and the list of
 * ReplyData replies. Every accessor is a plain get or set with no validation, so each value is
 * exactly what was last assigned, with 0 or null as defaults. This TaskData is a different type
 * from NormalTaskBean.TaskData even though the simple names match.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import java.util.List;

public class LittleTaskBean extends SuperBean {

    TaskData data;

    public TaskData getData() {
        return data;
    }

    public void setData(TaskData data) {
        this.data = data;
    }

    public class TaskData {
        String taskId;
        String taskTitle;
        String  fromImg;
        String fromUrl;

        /**
         * taskState, studyNoteState and isLastPage are ints whose values the class leaves
         * uninterpreted; each reads 0 until set.
         */
        int taskState;

        int studyNoteState;
        int isLastPage;

        /**
         * videoPlayTime has no unit in this class and defaults to 0.
         */
        int videoPlayTime;

        String videoUrl;

        String videoPicUrl;

        String jspUrl;

        /**
         * ReplyData is shared with NormalTaskBean and MoreReplyBean, so a reply list from any of
         * them holds the same element type; null until set.
         */
        List<ReplyData> userReplyList;

        /**********
         * 分割线
         ****************************************************************/


        public String getTaskId() {
            return taskId;
        }

        public void setTaskId(String taskId) {
            this.taskId = taskId;
        }

        public String getTaskTitle() {
            return taskTitle;
        }

        public void setTaskTitle(String taskTitle) {
            this.taskTitle = taskTitle;
        }

        public int getTaskState() {
            return taskState;
        }

        public void setTaskState(int taskState) {
            this.taskState = taskState;
        }

        public int getStudyNoteState() {
            return studyNoteState;
        }

        public void setStudyNoteState(int studyNoteState) {
            this.studyNoteState = studyNoteState;
        }

        public int getIsLastPage() {
            return isLastPage;
        }

        public void setIsLastPage(int isLastPage) {
            this.isLastPage = isLastPage;
        }

        public int getVideoPlayTime() {
            return videoPlayTime;
        }

        public void setVideoPlayTime(int videoPlayTime) {
            this.videoPlayTime = videoPlayTime;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }

        public String getVideoPicUrl() {
            return videoPicUrl;
        }

        public void setVideoPicUrl(String videoPicUrl) {
            this.videoPicUrl = videoPicUrl;
        }

        public String getJspUrl() {
            return jspUrl;
        }

        public void setJspUrl(String jspUrl) {
            this.jspUrl = jspUrl;
        }

        public List<ReplyData> getUserReplyList() {
            return userReplyList;
        }

        public void setUserReplyList(List<ReplyData> userReplyList) {
            this.userReplyList = userReplyList;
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
    }

}
