package com.fenvolio.wxapp.frame.xhttp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The score ranking of one group of a class (groupName null for the whole class); groupNum is the
 * number of groups the class has.
 */
public class RankData implements Serializable {

    String groupName;
    int groupNum;
    List<RankUserData> userRankList;

    public String getGroupName() {
        return groupName;
    }

    public int getGroupNum() {
        return groupNum;
    }

    public List<RankUserData> getUserRankList() {
        return userRankList;
    }
}
