package com.zaldetix.xy.msg.model;

import com.zaldetix.xy.utils.TimeFormatter;

import org.json.JSONObject;

/**
 * One row of the message centre. type picks the screen the row opens (see MsgCardView.setAction);
 * the extra ids and names are that screen's arguments, e.g. for a comment (120) extraId1 is the
 * reply id, extraId2 the question id, extraId3 the replier id, extraName3 his name and extraId4
 * the asker id.
 */
public class MsgModel {
    public int id;
    public int type;
    public String typeTitle = "";
    public String title = "";
    public String content = "";
    public long createTime;
    public int extraId1;
    public int extraId2;
    public int extraId3;
    public int extraId4;
    public String extraName3 = "";
    public String extraString = "";
    /**
     * For a follow-up visit (type 131): below 1 while the user has not answered it yet.
     */
    public int finished;

    public MsgModel() {
    }

    public MsgModel(JSONObject json) {
        parseJson(json);
    }

    private void parseJson(JSONObject json) {
        try {
            id = json.optInt("id");
            type = json.optInt("type");
            typeTitle = json.optString("typetitle", "");
            title = json.optString("title", "");
            content = json.optString("content", "");
            createTime = json.optLong("ctime");
            extraId1 = json.optInt("exid1");
            extraId2 = json.optInt("exid2");
            extraId3 = json.optInt("exid3");
            extraId4 = json.optInt("exid4");
            extraName3 = json.optString("exname3", "");
            extraString = json.optString("exstr", "");
            finished = json.optInt("finished");
        } catch (Exception e) {
        }
    }

    public String getCreateTimeText() {
        return TimeFormatter.formatRelativeTime(createTime);
    }
}
