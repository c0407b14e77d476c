/*
 * Carries a list of play points: PlayPointData wraps the PlayPointItem list, and each item pairs a
 * string id and name with an isChoice flag.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import java.io.Serializable;
import java.util.List;

public class PlayPointBean extends SuperBean {

    PlayPointData data;

    public PlayPointData getData() {
        return data;
    }

    public void setData(PlayPointData data) {
        this.data = data;
    }

    public class PlayPointData implements Serializable {
        /**
         * Null until set; PlayPointItem is a sibling inner class, so items are not nested inside
         * PlayPointData.
         */
        List<PlayPointItem> playPointList;

        public List<PlayPointItem> getPlayPointList() {
            return playPointList;
        }

        public void setPlayPointList(List<PlayPointItem> playPointList) {
            this.playPointList = playPointList;
        }


    }

    public class PlayPointItem implements Serializable {
        String pointId;
        String pointName;
        /**
         * Stored as an int, unlike the boolean isChoice in LessonData; it is 0 until set, and the
         * class does not limit how many items are marked.
         */
        int isChoice;

        /*****************
         * 分割线
         ****************************/


        public String getPointId() {
            return pointId;
        }

        public void setPointId(String pointId) {
            this.pointId = pointId;
        }

        public String getPointName() {
            return pointName;
        }

        public void setPointName(String pointName) {
            this.pointName = pointName;
        }

        public int getIsChoice() {
            return isChoice;
        }

        public void setIsChoice(int isChoice) {
            this.isChoice = isChoice;
        }
    }
}
