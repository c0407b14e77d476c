/*
 * Nests the answer in two levels: data gives pageNum and noticeList, and each NoticeListData gives
 * the title, the time text and the userName shown for a notice.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of notices; each notice opens its page at noticeUrl.
 */
public class NoticeBean extends SuperBean {

    NoticeData data;

    public NoticeData getData() {
        return data;
    }

    public static class NoticeData implements Serializable {
        /**
         * The page this answer holds, as the server numbered it; the bean keeps no total, so it
         * cannot tell whether more pages follow.
         */
        int pageNum;
        List<NoticeListData> noticeList;

        public int getPageNum() {
            return pageNum;
        }

        public List<NoticeListData> getNoticeList() {
            return noticeList;
        }

        public static class NoticeListData implements Serializable {
            String noticeTitle;
            /**
             * The time stays a String, so no date parsing happens here.
             */
            String noticeTime;
            String noticeUrl;
            String userName;

            public String getNoticeTitle() {
                return noticeTitle;
            }

            public String getNoticeTime() {
                return noticeTime;
            }

            public String getNoticeUrl() {
                return noticeUrl;
            }

            public String getUserName() {
                return userName;
            }
        }
    }
}
