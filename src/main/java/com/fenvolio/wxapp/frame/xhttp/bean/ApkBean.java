package com.fenvolio.wxapp.frame.xhttp.bean;

/**
 * An installable companion app: its name, the size to show and the url of the package.
 */
public class ApkBean extends SuperBean {

    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private String name;
        private String sizeStr;
        private String url;

        public String getName() {
            return name;
        }

        public String getSizeStr() {
            return sizeStr;
        }

        public String getUrl() {
            return url;
        }
    }
}
