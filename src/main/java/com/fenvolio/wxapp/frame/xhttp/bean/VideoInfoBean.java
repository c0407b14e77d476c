/*
 * Adds a data part that reuses RecommendVideoBean's nested VideoData type to SuperBean's response
 * fields.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

public class VideoInfoBean extends SuperBean {
    RecommendVideoBean.RecommendVideoData.VideoData data;

    public RecommendVideoBean.RecommendVideoData.VideoData getData() {
        return data;
    }

    public void setData(RecommendVideoBean.RecommendVideoData.VideoData data) {
        this.data = data;
    }
}
