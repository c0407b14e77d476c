package com.fenvolio.wxapp.frame.xhttp.bean;

import java.io.Serializable;

/**
 * Answer of the version check. forceType 0 means up to date, 1 an optional update and 2 a forced
 * one; url is the package to download and title and message are shown in the update dialog.
 */
public class AppUpdateCheckBean extends SuperBean {

    UpdataData data;

    public UpdataData getData() {
        return data;
    }

    public static class UpdataData implements Serializable {
        int forceType;
        String url;
        String title;
        String message;

        public int getForceType() {
            return forceType;
        }

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }
    }
}
