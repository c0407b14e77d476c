package com.fenvolio.wxapp.frame.xhttp.bean;

import java.io.Serializable;

/**
 * One user in a score ranking: place (rankNum), points, name and photo, and the group the user
 * belongs to.
 */
public class RankUserData implements Serializable {

    String userName;
    String photo;
    int rankNum;
    int rankPoint;
    String groupName;

    public String getUserName() {
        return userName;
    }

    public String getPhoto() {
        return photo;
    }

    public int getRankNum() {
        return rankNum;
    }

    public int getRankPoint() {
        return rankPoint;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
