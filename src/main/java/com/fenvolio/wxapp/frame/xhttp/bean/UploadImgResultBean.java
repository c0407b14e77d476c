/*
 * Holds a code, a msg and a downloadUrl list of small and big URL pairs, with getFirstOne picking
 * the first pair.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import java.util.List;

public class UploadImgResultBean {
    public int code;
    public String msg;
    public List<DownloadUrlForm> downloadUrl;


    public class DownloadUrlForm {
        public String smallurl;
        public String bigurl;
    }

    /**
     * Returns null when downloadUrl is null or empty. For a list of two pairs it returns the one
     * at index 0.
     */
    public DownloadUrlForm getFirstOne() {
        if (downloadUrl == null||downloadUrl.size()==0) {
            return null;
        } else {
            return downloadUrl.get(0);
        }
    }
}
