/*
 * Holds an id and a word read from a JSON object. optInt and optString give 0 and an empty string
 * for missing keys, and anything thrown during construction is caught so that the fields keep
 * their default values.
 */
package com.zaldetix.xy.search.word;

import org.json.JSONObject;

public class SearchWord {

    public int id;
    public String word;

    public SearchWord() {
    }

    public SearchWord(JSONObject data) {
        try {
            id = data.optInt("id");
            word = data.optString("word");
        } catch (Throwable e) {
        }
    }


}
