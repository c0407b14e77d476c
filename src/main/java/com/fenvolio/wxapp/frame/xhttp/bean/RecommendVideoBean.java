/*
 * Lays out the answer as data, then videoList, then one VideoData per video with its id, title,
 * picture and play url; every level is Serializable, so the whole list can be handed on with Java
 * serialization.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Videos a teacher may give as a task (recommended for a lesson or found by a search).
 */
public class RecommendVideoBean extends SuperBean {

    RecommendVideoData data;

    public RecommendVideoData getData() {
        return data;
    }

    public static class RecommendVideoData implements Serializable {
        List<VideoData> videoList;

        public List<VideoData> getVideoList() {
            return videoList;
        }

        public static class VideoData implements Serializable {
            /**
             * The id is a String here, not a number.
             */
            String videoId;
            String videoTitle;
            String videoPic;
            String videoUrl;

            public String getVideoId() {
                return videoId;
            }

            public String getVideoTitle() {
                return videoTitle;
            }

            public String getVideoPic() {
                return videoPic;
            }

            public String getVideoUrl() {
                return videoUrl;
            }
        }
    }
}
