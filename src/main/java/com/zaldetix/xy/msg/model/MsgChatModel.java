package com.zaldetix.xy.msg.model;

import com.zaldetix.xy.utils.TimeFormatter;

import org.json.JSONObject;

/**
 * One private conversation in the message centre: the other user and the time of the latest
 * message.
 */
public class MsgChatModel {
    public int uid;
    public String name = "";
    public String portraitUrl = "";
    public String latestContent = "";
    public long latestTime;

    public MsgChatModel() {
    }

    public MsgChatModel(JSONObject json) {
        parseJson(json);
    }

    private void parseJson(JSONObject json) {
        try {
            uid = json.optInt("uid");
            name = json.optString("name", "");
            portraitUrl = json.optString("portraitThumb", "http://cdn.example/av_default_circle.png");
            latestContent = json.optString("content", "");
            latestTime = json.optLong("sendtime");
        } catch (Exception e) {
        }
    }

    public String getLatestTimeText() {
        return TimeFormatter.formatRelativeTime(latestTime);
    }
}
