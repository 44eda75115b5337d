/*
 * Row for one crop item. setInfo stores the model, sets the fenlei text and loads the thumbnail.
 * The name is set separately by setNameTextView, which the adapter calls with the search keyword.
 * The add and image views are exposed so the adapter can wire the add tap and pass the image
 * along.
 */
package com.zaldetix.xy.user.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.image.ImageLoader;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.question.model.CropItemModel;

public class CropItemView extends BaseCardView {
    private TextView nameView;
    private TextView fenleiView;
    private ImageView imageView;
    /**
     * Set by setInfo and read later by setNameTextView. It stays null until a CropItemModel is
     * bound.
     */
    private CropItemModel model;
    private View addView;

    public CropItemView(Context context) {
        this(context, null, 0);
    }

    public CropItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initViews() {
        nameView = findView(R.id.name);
        fenleiView = findView(R.id.fenlei);
        imageView = findView(R.id.image);
        addView = findView(R.id.add);
    }

    public void setFenleiInvisible(boolean invisible) {
        // INVISIBLE keeps the label's space, so the row height does not change. hideFenlei uses
        // GONE and removes it.
        fenleiView.setVisibility(invisible ? INVISIBLE : VISIBLE);
    }

    public void hideFenlei() {
        fenleiView.setVisibility(GONE);
    }

    public View getAddView() {
        return addView;
    }

    public View getImageView() {
        return imageView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.crop_item_view;
    }

    @Override
    public void setInfo(Object object) {
        if (object instanceof CropItemModel) {
            model = (CropItemModel) object;
            fenleiView.setText(model.fenlei);
            ImageLoader.loadImage(imageView, model.picThumb);
        }
    }

    public void setNameTextView(String keyword) {
        if (model != null) {
            // getLinkName builds the shown text from the keyword, which may be null or empty when
            // no search is active.
            nameView.setText(model.getLinkName(keyword));
        }
    }
}
