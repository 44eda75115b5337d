package com.zaldetix.xy.check.model;

import org.json.JSONObject;

/**
 * A registered fertilizer: title is the product name, subTitle its registration number and time
 * the end of the registration.
 */
public class HuaFeiModel {
    public String title = "";
    public String subTitle = "";
    public String time = "";
    public String company = "";
    public String content = "";
    public String form = "";
    public String crops = "";

    public HuaFeiModel() {
    }

    public HuaFeiModel(JSONObject json) {
        try {
            title = json.optString("name", "");
            subTitle = json.optString("regno", "");
            time = json.optString("validto", "");
            company = json.optString("company", "");
            content = json.optString("content", "");
            form = json.optString("form", "");
            crops = json.optString("crops", "");
        } catch (Exception e) {
        }
    }
}
