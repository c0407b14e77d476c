/*
 * Pairs an int group count with a RankData list in PointClassData, using plain pass-through
 * accessors.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import java.io.Serializable;
import java.util.List;

public class PointInfoBean extends SuperBean implements Serializable {
    PointClassData data;

    public PointClassData getData() {
        return data;
    }

    public void setData(PointClassData data) {
        this.data = data;
    }

    public class PointClassData implements Serializable{
        /**
         * groupNum reads 0 until set and is not derived from the size of rankInfoList; for
         * example, a list of 5 entries may sit beside any groupNum.
         */
        int groupNum;
        List<RankData> rankInfoList;


        public int getGroupNum() {
            return groupNum;
        }

        public void setGroupNum(int groupNum) {
            this.groupNum = groupNum;
        }

        public List<RankData> getRankInfoList() {
            return rankInfoList;
        }

        public void setRankInfoList(List<RankData> rankInfoList) {
            this.rankInfoList = rankInfoList;
        }
    }
}
