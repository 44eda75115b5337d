/*
 * Shows one crop item's name as a small card, with a close view that can be hidden and a setter
 * for a tap listener.
 */
package com.zaldetix.xy.user.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.question.model.CropItemModel;

public class CropButtonView extends BaseCardView {
    private TextView nameView;

    public CropButtonView(Context context) {
        this(context, null, 0);
    }

    public CropButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initViews() {
        nameView = findView(R.id.name);
    }

    public void hideCloseButton() {
        // The close view is looked up on each call rather than kept in a field. GONE frees its
        // space.
        findView(R.id.close).setVisibility(GONE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.crop_button_view;
    }

    @Override
    public void setInfo(Object object) {
        // Objects that are not a CropItemModel leave the name unchanged.
        if (object instanceof CropItemModel) {
            CropItemModel item = (CropItemModel) object;
            nameView.setText(item.name);
        }
    }

    public void setOnClose(View.OnClickListener listener) {
        // The listener goes on the name text, so tapping the name fires it.
        nameView.setOnClickListener(listener);
    }
}
