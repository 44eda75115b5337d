/*
 * Builds one category of crop items from JSON. The constructor reads the category name and its
 * "plants" array, and parseItemsWithCategory stamps each parsed CropItemModel with that name, the
 * category's index and whether it comes first in the category. parseItems parses an array without
 * that stamping.
 */
package com.zaldetix.xy.question.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CropCategoryModel {

    public String categoryName;

    public final ArrayList<CropItemModel> items = new ArrayList<CropItemModel>();

    public int categoryIndex;
    public int sortIndex;

    /**
     * A null json throws inside the try and is swallowed, leaving categoryName null, categoryIndex
     * 0 and items empty. sortIndex is never set here.
     */
    public CropCategoryModel(JSONObject json, int index) {
        try {
            categoryName = json.optString("fenlei", "");
            JSONArray array = json.optJSONArray("plants");
            categoryIndex = index;
            items.addAll(parseItemsWithCategory(array, categoryName, categoryIndex));
        } catch (Exception e) {
        }
    }

    public static ArrayList<CropItemModel> parseItems(JSONArray array) {
        ArrayList<CropItemModel> result = new ArrayList<CropItemModel>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                CropItemModel question = new CropItemModel(array.optJSONObject(i));
                result.add(question);
            }
        }
        return result;
    }

    public static ArrayList<CropItemModel> parseItemsWithCategory(JSONArray array,
            String category, int parentIndex) {
        ArrayList<CropItemModel> result = new ArrayList<CropItemModel>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                CropItemModel question = new CropItemModel(array.optJSONObject(i));
                question.fenlei = category;
                question.index = parentIndex;
                // Only the item at position 0 gets isFirst true. An empty or null array yields an
                // empty list.
                question.isFirst = (i == 0);
                result.add(question);
            }
        }
        return result;
    }
}
