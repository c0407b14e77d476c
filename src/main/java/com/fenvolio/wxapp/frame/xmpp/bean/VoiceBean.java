/*
 * Holds a voice payload's duration and URL; Gson fills it from the body's voice object, and
 * getVoiceJson writes the same two keys, printing and ignoring any JSONException.
 */
package com.fenvolio.wxapp.frame.xmpp.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音消息的bean
 * 
 */
public class VoiceBean implements Serializable
{
    public int voicetime;
    public String voiceurl;

    public static JSONObject getVoiceJson(int voicetime, String voiceurl) {
        JSONObject object = new JSONObject();
        try {
            object.put("voicetime",voicetime);
            object.put("voiceurl",voiceurl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
