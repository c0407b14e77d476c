package com.fenvolio.wxapp.frame.xhttp.bean;

/**
 * Answer of a photo upload: the url of the user's new photo.
 */
public class PhotoBean extends SuperBean {

    PhotoData data;

    public PhotoData getData() {
        return data;
    }

    public static class PhotoData {
        String userPhoto;

        public String getUserPhoto() {
            return userPhoto;
        }
    }
}
