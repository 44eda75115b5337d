package com.zaldetix.xy.user.model;

import org.json.JSONObject;

/**
 * One row of the friend lists: a phone contact (name, phone, pinyin and section letter filled on
 * the device) or a user from the server. parseJson only overwrites the fields the JSON carries,
 * so the server's answer for a contact keeps the contact's own name and phone.
 */
public class FriendModel {
    public int uid;
    /**
     * 0 not on the app (invite), 1/3 can follow, 2 followed, 4 mutual.
     */
    public int relation;
    public String name = "";
    public String nickname = "";
    public String phone = "";
    public String avatarUrl = "";
    public String pinyin = "";
    public String pinyinFull = "";
    public String letter = "";
    public boolean isGroupHead;
    public boolean showFirstChat;
    public String firstChatText = "";

    public FriendModel() {
    }

    public FriendModel(JSONObject json) {
        parseJson(json);
    }

    public void parseJson(JSONObject json) {
        if (json == null) {
            return;
        }
        uid = json.optInt("id", uid);
        relation = json.optInt("rel", relation);
        name = json.optString("name", name);
        nickname = json.optString("nickname", nickname);
        avatarUrl = json.optString("portraitThumb", avatarUrl);
        firstChatText = json.optString("firstchat", firstChatText);
        showFirstChat = firstChatText != null && firstChatText.length() > 0;
    }
}
