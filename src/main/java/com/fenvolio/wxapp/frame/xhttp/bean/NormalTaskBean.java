/*
 * Describes a task with text content. TaskData keeps the task id and title, the content and
 * analysis text, a source image and link, an info type, a state, a ResourcesData list, the
 * ReplyData replies and a last-page flag. The accessors only store and return values, so nothing
 * ties taskInfoType to which fields are filled. This TaskData is a separate type from
 * LittleTaskBean.TaskData despite the shared name and several shared fields.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import java.util.List;

public class NormalTaskBean extends SuperBean{

    TaskData data;

    public TaskData getData() {
        return data;
    }

    public void setData(TaskData data) {
        this.data = data;
    }

    public class TaskData{
        String taskId;
        String taskTitle;
        String taskContent;
        String taskAnalytical;

        String fromImg;
        String fromUrl;

        /**
         * taskInfoType and taskState are uninterpreted ints that read 0 until set.
         */
        int taskInfoType;
        int taskState;
        /**
         * Both lists stay null, not empty, until their setters run, so iterating them needs a null
         * check first.
         */
        List<ResourcesData> resourceList;
        List<ReplyData> userReplyList;

        /**
         * An int rather than a boolean; LittleTaskBean.TaskData has a field of the same name and
         * type.
         */
        int isLastPage;

        /***********
         *  分割线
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

        public String getTaskContent() {
            return taskContent;
        }

        public void setTaskContent(String taskContent) {
            this.taskContent = taskContent;
        }

        public String getTaskAnalytical() {
            return taskAnalytical;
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

        /**
         * This setter for taskAnalytical sits apart from its getter but works the same way as the
         * other setters.
         */
        public void setTaskAnalytical(String taskAnalytical) {
            this.taskAnalytical = taskAnalytical;
        }

        public int getTaskInfoType() {
            return taskInfoType;
        }

        public void setTaskInfoType(int taskInfoType) {
            this.taskInfoType = taskInfoType;
        }

        public int getTaskState() {
            return taskState;
        }

        public void setTaskState(int taskState) {
            this.taskState = taskState;
        }

        public List<ResourcesData> getResourceList() {
            return resourceList;
        }

        public void setResourceList(List<ResourcesData> resourceList) {
            this.resourceList = resourceList;
        }

        public List<ReplyData> getUserReplyList() {
            return userReplyList;
        }

        public void setUserReplyList(List<ReplyData> userReplyList) {
            this.userReplyList = userReplyList;
        }

        public int getIsLastPage() {
            return isLastPage;
        }

        public void setIsLastPage(int isLastPage) {
            this.isLastPage = isLastPage;
        }
    }
}
