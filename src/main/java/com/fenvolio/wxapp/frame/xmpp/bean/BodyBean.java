/*
 * Carries the JSON body of a chat message in both directions. Gson fills the public fields from an
 * incoming body string. The getBodyJson overloads build outgoing body strings for text (subject
 * 1), voice (subject 2) and image (subject 3). Gson maps keys to fields by name, so the keys the
 * builders write must match the field names or they are not read back. The builders set only pid,
 * time, subject and one payload.
 */
package com.fenvolio.wxapp.frame.xmpp.bean;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天消息的正文的bean
 * 
 */
public class BodyBean  implements Serializable
{
    //发送方个人信息
    public UserBean user;
    //消息包id
    public String pid;
    //发送时间
    public long time;
    /**
     * 消息主题类型
     * <br>	1普通消息 2语音消息 3图片消息
     * <br>	301、401-404、601-604 的消息整体保存body
     */
    public int subject;
    //普通信息内容(txt)
    public String content;
    //语音信息对象
    public VoiceBean voice;
    //图片消息对象
    public ImgBean image;
    //答疑信息信息对象
    public QInfoBean qInfo;
    //作业和布置对象
    public TaskBean taskInfo;
    //作业评语对象
    public ShowBean showInfo;

    /**
     * Gson creates the bean and fills each field whose name matches a key; absent keys keep Java
     * defaults, so a body without subject yields subject 0 and null payload objects.
     */
    public static BodyBean getBodyBean(String body){
        Gson gson = new Gson();
        return gson.fromJson(body, BodyBean.class);
    }

    /**
     * A JSONException is only printed, so the string returned holds whatever keys were put before
     * the failure; the voice and image overloads behave the same way.
     */
    public static String getBodyJson(String pid, long time, String content){
        JSONObject object = new JSONObject();
        try {
            object.put("pid",pid);
            object.put("time",time);
            object.put("subject",1);
            object.put("content",content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
    public static String getBodyJson(String pid, long time,int voicetime,String voiceurl){
        JSONObject object = new JSONObject();
        try {
            object.put("pid",pid);
            object.put("time",time);
            object.put("subject",2);
            object.put("voice", VoiceBean.getVoiceJson(voicetime,voiceurl));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
    public static String getBodyJson(String pid, long time,String smallUrl,String bigUrl,int height,int width){
        JSONObject object = new JSONObject();
        try {
            object.put("pid",pid);
            object.put("time",time);
            object.put("subject",3);
            object.put("image", ImgBean.getImgJson(bigUrl,smallUrl,height,width));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

}
