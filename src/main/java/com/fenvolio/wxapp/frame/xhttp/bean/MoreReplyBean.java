/*
 * Carries one page of user replies: MoreReplyData holds the page number, the ReplyData list, a
 * look count, a UserData record and a content length limit.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import java.util.List;

public class MoreReplyBean extends SuperBean {

    MoreReplyData data;

    public MoreReplyData getData() {
        return data;
    }

    public void setData(MoreReplyData data) {
        this.data = data;
    }

    public class MoreReplyData {
        int pageNum;
        List<ReplyData> userReplyList;
        int contentLimit;
        int lookNum;

        UserData userInfo;


        /*****************
         *    分割线
         ****************/


        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public List<ReplyData> getUserReplyList() {
            return userReplyList;
        }

        public void setUserReplyList(List<ReplyData> userReplyList) {
            this.userReplyList = userReplyList;
        }

        /**
         * Falls back to 500 only when the stored value is 0, which is also the default when
         * setContentLimit was never called; for example 0 gives 500 and 300 gives 300, while a
         * negative value is returned unchanged.
         */
        public int getContentLimit() {
            return contentLimit == 0 ? 500 : contentLimit;
        }

        public void setContentLimit(int contentLimit) {
            this.contentLimit = contentLimit;
        }

        public int getLookNum() {
            return lookNum;
        }

        public void setLookNum(int lookNum) {
            this.lookNum = lookNum;
        }

        public UserData getUserInfo() {
            return userInfo;
        }

        public void setUserInfo(UserData userInfo) {
            this.userInfo = userInfo;
        }
    }
}
