/*
 * Nests the users under data.userList; both data and the list can be null when the answer lacks
 * them.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import java.util.List;

/**
 * A list of users (search results, fans).
 */
public class UserListBean extends SuperBean {

    UserListData data;

    public UserListData getData() {
        return data;
    }

    public static class UserListData {
        List<UserData> userList;

        public List<UserData> getUserList() {
            return userList;
        }
    }
}
