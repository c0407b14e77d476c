/*
 * Data holder whose CameraFileData wraps a list of AttachUrl entries, each carrying one attachment
 * URL string.
 */
package com.fenvolio.wxapp.frame.xhttp.bean;

import java.util.List;

public class CameraFileBean extends SuperBean {

    private CameraFileData data;

    public CameraFileData getData() {
        return data;
    }

    public void setData(CameraFileData data) {
        this.data = data;
    }

    public class CameraFileData {
        List<AttachUrl> attachUrlList;

        public List<AttachUrl> getAttachUrlList() {
            return attachUrlList;
        }

        public void setAttachUrlList(List<AttachUrl> attachUrlList) {
            this.attachUrlList = attachUrlList;
        }
    }

    /**
     * A sibling inner class rather than nested in CameraFileData; like it, it needs an enclosing
     * CameraFileBean instance to be created.
     */
    public class AttachUrl {
        String attachUrl;

        public String getAttachUrl() {
            return attachUrl;
        }

        public void setAttachUrl(String attachUrl) {
            this.attachUrl = attachUrl;
        }
    }
}
