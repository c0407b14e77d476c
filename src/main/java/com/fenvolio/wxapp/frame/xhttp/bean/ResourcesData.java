package com.fenvolio.wxapp.frame.xhttp.bean;

import java.io.Serializable;

/**
 * One attached resource (picture, voice or video) by its url; voiceTime is the length in seconds
 * of a voice resource.
 */
public class ResourcesData implements Serializable {

    String resourceUrl;
    int voiceTime;

    public String getResourceUrl() {
        return resourceUrl;
    }

    public int getVoiceTime() {
        return voiceTime;
    }
}
