/*
 * Holds an image payload's two URLs and the large image's size; Gson fills it from the body's
 * image object, and getImgJson writes the same four keys for outgoing bodies.
 */
package com.fenvolio.wxapp.frame.xmpp.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片消息的bean
 * 
 */
public class ImgBean implements Serializable
{
    //图片消息大尺寸
    public String bigurl;
    //图片消息小尺寸
    public String smallurl;
    //大图片宽度
    public int width;
    //大图片高度
    public int height;


    /**
     * Takes height before width, so callers must pass them in that order.
     */
    public static JSONObject getImgJson(String bigUrl, String smallUrl, int height,int width) {
        JSONObject object = new JSONObject();
        try {
            object.put("bigurl",bigUrl);
            object.put("smallurl",smallUrl);
            object.put("width",width);
            object.put("height",height);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
