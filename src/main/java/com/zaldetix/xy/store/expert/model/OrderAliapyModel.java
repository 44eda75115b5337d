package com.zaldetix.xy.store.expert.model;

import org.json.JSONObject;

/**
 * The pay link of an order as the server hands it out for sharing into WeChat: page title,
 * description, image and the link itself. A null object leaves every field null.
 */
public class OrderAliapyModel {
    public String title;
    public String description;
    public String imageUrl;
    public String url;

    public OrderAliapyModel(JSONObject json) {
        if (json != null) {
            title = json.optString("title");
            description = json.optString("description");
            imageUrl = json.optString("imageUrl");
            url = json.optString("url");
        }
    }
}
