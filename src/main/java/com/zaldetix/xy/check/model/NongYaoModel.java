package com.zaldetix.xy.check.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A registered pesticide: title is the product name, subTitle its registration number and time
 * the end of the registration; uses lists the registered crops with target, dose and method.
 */
public class NongYaoModel {
    public String title = "";
    public String subTitle = "";
    public String time = "";
    public String company = "";
    public String content = "";
    public String form = "";
    public String toxicity = "";
    public final ArrayList<Use> uses = new ArrayList<>();

    /**
     * One registered use: the crop (name), the pest or disease (killName), the dose (value) and
     * how it is applied (method).
     */
    public static class Use {
        public String name = "";
        public String killName = "";
        public String value = "";
        public String method = "";

        public Use() {
        }

        public Use(JSONObject json) {
            name = json.optString("crop", "");
            killName = json.optString("target", "");
            value = json.optString("dose", "");
            method = json.optString("method", "");
        }
    }

    public NongYaoModel() {
    }

    public NongYaoModel(JSONObject json) {
        try {
            title = json.optString("name", "");
            subTitle = json.optString("regno", "");
            time = json.optString("validto", "");
            company = json.optString("company", "");
            content = json.optString("content", "");
            form = json.optString("form", "");
            toxicity = json.optString("toxicity", "");
            JSONArray array = json.optJSONArray("uses");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject use = array.optJSONObject(i);
                    if (use != null) {
                        uses.add(new Use(use));
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
