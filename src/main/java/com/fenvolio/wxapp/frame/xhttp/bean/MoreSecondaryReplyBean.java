/*
 * Carries one page of secondary replies: MoreSecondaryReplyData pairs an int page number with a
 * list of SecondaryReplyData, and both accessors pass values through unchanged.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import java.util.List;

public class MoreSecondaryReplyBean extends SuperBean {
    MoreSecondaryReplyData data;

    public MoreSecondaryReplyData getData() {
        return data;
    }

    public void setData(MoreSecondaryReplyData data) {
        this.data = data;
    }

    public class MoreSecondaryReplyData {
        int pageNum;
        /**
         * Null until set; unlike MoreReplyBean, this payload carries no content limit or user
         * record, only the page and the list.
         */
        List<SecondaryReplyData> secondaryReplyList;


        /*****************
         *    分割线
         * *****************/


        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public List<SecondaryReplyData> getSecondaryReplyList() {
            return secondaryReplyList;
        }

        public void setSecondaryReplyList(List<SecondaryReplyData> secondaryReplyList) {
            this.secondaryReplyList = secondaryReplyList;
        }
    }
}
