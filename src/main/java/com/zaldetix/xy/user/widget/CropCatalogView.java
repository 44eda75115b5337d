/*
 * Card for one crop category. setInfo shows its categoryName, and CropCatalogAdapter calls
 * showSelected or hideSelected on every bind to toggle the selection marker and swap the card
 * background.
 */
package com.zaldetix.xy.user.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.question.model.CropCategoryModel;

public class CropCatalogView extends BaseCardView {
    private TextView nameView;
    private View selectView;

    public CropCatalogView(Context context) {
        this(context, null, 0);
    }

    public CropCatalogView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropCatalogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initViews() {
        nameView = findView(R.id.name);
        selectView = findView(R.id.crop_card_select);
    }

    public void showSelected() {
        selectView.setVisibility(VISIBLE);
        // The selected card gets a white background (#ffffff), and unselected cards get a light
        // grey one (#f7f7f7), as set below. The colour is parsed from hex on each call.
        innerView.setBackgroundColor(Color.parseColor("#ffffff"));
    }

    public void hideSelected() {
        // GONE takes the marker out of the layout entirely for unselected rows.
        selectView.setVisibility(GONE);
        innerView.setBackgroundColor(Color.parseColor("#f7f7f7"));
    }

    @Override
    public int getLayoutId() {
        return R.layout.crop_catalog_view;
    }

    @Override
    public void setInfo(Object object) {
        // Objects that are not a CropCategoryModel leave the name unchanged.
        if (object instanceof CropCategoryModel) {
            CropCategoryModel item = (CropCategoryModel) object;
            nameView.setText(item.categoryName);
        }
    }
}
