package com.fenvolio.wxapp.frame.xhttp.bean;

/**
 * A command that the web page sends through an alert: result is the command code (2000 take a
 * photo, 2001 pick up to count pictures, 2002 back, 2003 open the user userId, 2004 download url,
 * 2005/2006 picture viewer shown/hidden) and data its arguments.
 */
public class HBHXAlertBean extends SuperBean {

    AlertData data;

    public AlertData getData() {
        return data;
    }

    public static class AlertData {
        int count;
        String userId;
        String url;

        public int getCount() {
            return count;
        }

        public String getUserId() {
            return userId;
        }

        public String getUrl() {
            return url;
        }
    }
}
