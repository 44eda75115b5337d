/*
 * Holds a name and an id read from a JSON object; each falls back to an empty string when its key
 * is absent.
 */
package com.zaldetix.xy.store.expert.model;

import org.json.JSONObject;

/**
 * 通用条目类型
 */
public class NamedItemModel {

    public String name;
    public String itemId;

    public NamedItemModel(JSONObject json){
        try {
            name = json.optString("name", "");
            itemId = json.optString("id", "");
        }catch (Exception e){
        }
    }
}
