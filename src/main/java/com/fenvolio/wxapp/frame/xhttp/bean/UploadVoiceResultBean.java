/*
 * Holds an upload response's code, message and list of download URLs.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import java.util.List;

public class UploadVoiceResultBean {

    public int code;
    public String msg;
    public List<String> downloadUrl;

    /**
     * Returns the first URL, or null when the list is null or empty.
     */
    public String getFirstOne(){
        if (downloadUrl != null && downloadUrl.size() != 0) {
            return downloadUrl.get(0);
        } else {
            return null;
        }
    }

}
