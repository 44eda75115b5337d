/*
 * Bundles question tags with crop items; it has no constructor, so both lists start null.
 */
package com.zaldetix.xy.question.event;

import com.zaldetix.xy.question.model.CropItemModel;
import com.zaldetix.xy.question.model.QuestionTagModel;

import java.util.ArrayList;

public class QuestionTagsEvent {
    public ArrayList<QuestionTagModel> tags;
    public ArrayList<CropItemModel> cropItems;
}
