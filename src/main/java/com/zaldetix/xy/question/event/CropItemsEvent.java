/*
 * Carries a list of CropItemModel objects; the constructor stores the given list reference without
 * copying it.
 */
package com.zaldetix.xy.question.event;

import com.zaldetix.xy.question.model.CropItemModel;

import java.util.ArrayList;

public class CropItemsEvent {
    public ArrayList<CropItemModel> cropItems;

    public CropItemsEvent(ArrayList<CropItemModel> cropItems) {
        this.cropItems = cropItems;
    }
}
