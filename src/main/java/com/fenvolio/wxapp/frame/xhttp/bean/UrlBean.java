/*
 * Adds a data part carrying one video URL to the response fields SuperBean supplies.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

public class UrlBean extends SuperBean{
   UrlData data;

    public UrlData getData() {
        return data;
    }

    public void setData(UrlData data) {
        this.data = data;
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing UrlBean.
     */
    public class UrlData{
        String videoUrl;

        public String getVideoUrl() {
            return videoUrl;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }
    }
}
