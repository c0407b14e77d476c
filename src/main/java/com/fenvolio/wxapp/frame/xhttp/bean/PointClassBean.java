/*
 * Pairs a ClassData list with a RankData list in PointClassData; the two lists are stored
 * independently, so nothing links a rank entry to a class entry.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import java.io.Serializable;
import java.util.List;

public class PointClassBean extends SuperBean implements Serializable {
    PointClassData data;

    public PointClassData getData() {
        return data;
    }

    public void setData(PointClassData data) {
        this.data = data;
    }

    /**
     * Shares its simple name with PointInfoBean.PointClassData but is a different type, holding
     * classList where that one holds groupNum.
     */
    public class PointClassData implements Serializable{
        List<ClassData> classList;
        List<RankData> rankInfoList;

        public List<ClassData> getClassList() {
            return classList;
        }

        public void setClassList(List<ClassData> classList) {
            this.classList = classList;
        }

        public List<RankData> getRankInfoList() {
            return rankInfoList;
        }

        public void setRankInfoList(List<RankData> rankInfoList) {
            this.rankInfoList = rankInfoList;
        }
    }
}
