package com.fenvolio.wxapp.frame.xhttp.bean;

import java.io.Serializable;

/**
 * One chat group (or a teacher's class group). A row built with a title is a section title in the
 * group list, not a group.
 */
public class GroupData implements Serializable {

    String groupId;
    String groupName;
    String groupLogo;
    String title;
    public boolean isChoice;

    public GroupData() {
    }

    public GroupData(String title) {
        this.title = title;
    }

    public boolean isTitle() {
        return title != null;
    }

    public String getTitle() {
        return title;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupLogo() {
        return groupLogo;
    }
}
