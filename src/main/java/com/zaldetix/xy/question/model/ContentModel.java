/*
 * Holds an id and a text parsed from JSON. Two instances are equal and hash alike when their ids
 * match, whatever their content, so sets and list lookups dedupe by id.
 */
package com.zaldetix.xy.question.model;

import org.json.JSONObject;

/**
 * 
* 类描述：病情描述
 */
public class ContentModel {

    /**
     * 病症描述id
     */
    public int id = 0;

    public String content = "";

    public ContentModel() {

    }

    public ContentModel(JSONObject json) {
        parseJson(json);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ContentModel) {
            return ((ContentModel) o).id == id;
        }
        return false;
    }

    private void parseJson(JSONObject json) {
        try {
            id = json.optInt("id");
            content = json.optString("content");
        } catch (Throwable e) {
        }
    }

    @Override
    public int hashCode() {
        return id;
    }

}
