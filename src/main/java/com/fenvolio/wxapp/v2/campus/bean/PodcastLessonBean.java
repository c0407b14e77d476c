package com.fenvolio.wxapp.v2.campus.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A podcast topic ready to play: the podcast fields plus its video URL and its outline, the
 * chapter titles with the second (moment) at which each starts.
 */
public class PodcastLessonBean extends PodcastBean {

    private String videoUrl;

    private List<Outline> listOutLine;

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setListOutLine(List<Outline> listOutLine) {
        this.listOutLine = listOutLine;
    }

    public class Outline implements Serializable {

        private String title;

        private int moment;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setMoment(int moment) {
            this.moment = moment;
        }
    }
}
