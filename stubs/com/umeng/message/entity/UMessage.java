// Stands in for Umeng push's message, UMessage. Read from the push JSON:
// {"display_type":"custom"|"notification","body":{"custom":..,"title":..,"text":..,"builder_id":..}}.
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class UMessage {

    public static final String DISPLAY_TYPE_CUSTOM = "custom";

    public String display_type;
    public String title;
    public String text;
    public String custom;
    public int builder_id;

    /**
     * Reads only these five fields; the real UMessage keeps more, such as ticker and url.
     */
    public UMessage(JSONObject json) throws JSONException {
        display_type = json.getString("display_type");
        JSONObject body = json.getJSONObject("body");
        title = body.optString("title", null);
        text = body.optString("text", null);
        custom = body.optString("custom", null);
        builder_id = body.optInt("builder_id", 0);
    }
}
