package com.fenvolio.wxapp.frame.xhttp.bean;

import com.google.gson.Gson;

/**
 * The test task of a video: its task id and whether the user has finished it (isFinish 1).
 */
public class VideoTestBean extends SuperBean {

    private DataEntity data;

    public static VideoTestBean objectFromData(String json) {
        return new Gson().fromJson(json, VideoTestBean.class);
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private String taskId;
        private int isFinish;

        public String getTaskId() {
            return taskId;
        }

        public int getIsFinish() {
            return isFinish;
        }
    }
}
