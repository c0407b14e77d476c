package com.fenvolio.wxapp.frame.xhttp.bean;

import java.util.List;

/**
 * Recommended resources for the net school home: videos and exercises of knowledge points.
 */
public class RecommendBean extends SuperBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ResourceListBean> resourceList;

        public List<ResourceListBean> getResourceList() {
            return resourceList;
        }

        /**
         * One resource: its knowledge point and video, subject and type code, thumbnail, page,
         * and how often it was played or done.
         */
        public static class ResourceListBean {
            private int pointId;
            private String pointName;
            private int videoId;
            private int subject;
            private int type;
            private String thumb;
            private String pageUrl;
            private int videoPlayNum;
            private int exerciseNum;

            public int getPointId() {
                return pointId;
            }

            public String getPointName() {
                return pointName;
            }

            public int getVideoId() {
                return videoId;
            }

            public int getSubject() {
                return subject;
            }

            public int getType() {
                return type;
            }

            public String getThumb() {
                return thumb;
            }

            public String getPageUrl() {
                return pageUrl;
            }

            public int getVideoPlayNum() {
                return videoPlayNum;
            }

            public int getExerciseNum() {
                return exerciseNum;
            }
        }
    }
}
