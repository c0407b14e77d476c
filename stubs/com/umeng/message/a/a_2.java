// Stands in for Umeng push's message (com.umeng.message.entity.UMessage), under the obfuscated name
// the app calls (u = custom, A = builder_id). Read from the push JSON:
// {"display_type":"custom"|"notification","body":{"custom":..,"title":..,"text":..,"builder_id":..}}.
package com.umeng.message.a;

import org.json.JSONException;
import org.json.JSONObject;

public class a_2 {

    public static final String DISPLAY_TYPE_CUSTOM = "custom";

    public String display_type;
    public String title;
    public String text;
    /** custom */
    public String u;
    /** builder_id */
    public int A;

    public a_2(JSONObject json) throws JSONException {
        display_type = json.getString("display_type");
        JSONObject body = json.getJSONObject("body");
        title = body.optString("title", null);
        text = body.optString("text", null);
        u = body.optString("custom", null);
        A = body.optInt("builder_id", 0);
    }
}
