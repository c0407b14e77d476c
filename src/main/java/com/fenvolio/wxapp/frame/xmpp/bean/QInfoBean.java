/*
 * Holds the question card of a message body. Gson can fill the private fields by name from a
 * body's qInfo object, and getQInfoBean extracts the card directly from a whole body string with
 * org.json.
 */
package com.fenvolio.wxapp.frame.xmpp.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 答疑信息实体
 */
public class QInfoBean implements Serializable {
    private String title, describe, iconUrl,qId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getQId() {
        return qId;
    }

    public void setQId(String qId) {
        this.qId = qId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     *
     * @param jsonStr 整个body的string
     * @return QInfoBean
     */
    public static QInfoBean getQInfoBean(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // Returns null when the body has no qInfo key. title, describe and iconUrl are
            // required, so a missing one throws a JSONException that is caught and also gives
            // null, while qId is optional.
            if (jsonObject.has("qInfo")) {
                JSONObject qInfo = jsonObject.getJSONObject("qInfo");
                QInfoBean bean = new QInfoBean();
                bean.setTitle(qInfo.getString("title"));
                bean.setDescribe(qInfo.getString("describe"));
                bean.setIconUrl(qInfo.getString("iconUrl"));
                if (qInfo.has("qId")) {
                    bean.setQId(qInfo.getString("qId"));
                }
                return bean;
            } else {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
