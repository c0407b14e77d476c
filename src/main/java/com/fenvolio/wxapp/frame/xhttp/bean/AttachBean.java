package com.fenvolio.wxapp.frame.xhttp.bean;

import java.util.List;

/**
 * Answer of a file upload: the urls of the stored files, in the order they were sent.
 */
public class AttachBean extends SuperBean {

    List<String> attachUrl;

    public List<String> getAttachUrl() {
        return attachUrl;
    }
}
