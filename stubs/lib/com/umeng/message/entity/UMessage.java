// Stand-in for com.umeng.message.entity.UMessage of the Umeng push SDK (see
// com.umeng.message.PushAgent: the real service can't run here).
package com.umeng.message.entity;

import org.json.JSONObject;

/** One push message, read from its JSON: {"msg_id","display_type","body":{…},"extra":{…}}. */
public class UMessage {
    public final String display_type;
    public final String title;
    public final String text;
    public final String after_open;
    public final String activity;
    private final JSONObject raw;

    /**
     * Missing keys give empty strings here instead of an exception, while the SDK's constructor
     * declares JSONException.
     */
    public UMessage(JSONObject raw) {
        this.raw = raw;
        JSONObject body = raw.optJSONObject("body");
        if (body == null) body = new JSONObject();
        display_type = raw.optString("display_type", "notification");
        title = body.optString("title");
        text = body.optString("text");
        after_open = body.optString("after_open");
        activity = body.optString("activity");
    }

    public JSONObject getRaw() {
        return raw;
    }
}
