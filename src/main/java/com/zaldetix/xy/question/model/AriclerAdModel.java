package com.zaldetix.xy.question.model;

import android.text.TextUtils;

import com.zaldetix.xy.base.model.PicModel;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * An article shown as an item of the featured feed (item_type 5): title, cover image and comment
 * count; a tap opens the article by id.
 */
public class AriclerAdModel {

    public int id;
    public String title = "";
    public String imageUrl = "";
    public int commentCount;

    public AriclerAdModel(JSONObject json) {
        parse(json);
    }

    private void parse(JSONObject json) {
        try {
            id = json.optInt("id");
            title = json.optString("title", "");
            imageUrl = json.optString("picUrl", "");
            commentCount = json.optInt("cmtcount");
        } catch (Exception e) {
        }
    }

    /**
     * The cover image as a one-picture album; empty when the article has no image.
     */
    public ArrayList<PicModel> getPics() {
        ArrayList<PicModel> pics = new ArrayList<PicModel>();
        if (!TextUtils.isEmpty(imageUrl)) {
            PicModel pic = new PicModel();
            pic.id = imageUrl;
            pic.thumbLink = imageUrl;
            pic.srcLink = imageUrl;
            pics.add(pic);
        }
        return pics;
    }
}
