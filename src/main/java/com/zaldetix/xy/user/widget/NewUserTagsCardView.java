/*
 * Card that shows one CropItemModel name as a tag. setInfo stores the item and styles the tag;
 * setWidth then estimates a pixel width from the stored name and passes it to
 * setInnerViewForRecyclerViewWidth.
 */
package com.zaldetix.xy.user.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.question.model.CropItemModel;
import com.zaldetix.xy.utils.DensityUtils;

public class NewUserTagsCardView extends BaseCardView implements View.OnClickListener {
    private CropItemModel cropItem;
    private TextView tagView;


    public NewUserTagsCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewUserTagsCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    // Estimated width: one text-size unit per character plus a 20dp margin and the inner padding
    private int getMyWidth() {

        if (cropItem != null) {
            int w = DensityUtils.dpToPx(20);
            // The compound assignment narrows the float sum back to int: with 20dp at 40 px, a
            // 28.5 px text size and a three-character name, w = 40 + 85.5, stored as 125.
            w += cropItem.name.length() * getResources().getDimension(R.dimen.textsize_h5);
            return w + innerView.getPaddingRight() + innerView.getPaddingLeft();
        }

        // Without a bound item only the margin and padding count, so calling setWidth before
        // setInfo gives this minimum.
        return DensityUtils.dpToPx(20) + innerView.getPaddingRight() + innerView.getPaddingLeft();
    }


    @Override
    protected void initViews() {
        tagView = findView(R.id.biao_item_title);

        tagView.setOnClickListener(this);
    }


    @Override
    public int getLayoutId() {
        return R.layout.biao_cardview;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void setInfo(Object obj) {
        if (obj instanceof CropItemModel) {
            cropItem = (CropItemModel) obj;
            tagView.setBackgroundResource(R.drawable.biao_shape_tv);
            tagView.setTextColor(getResources().getColor(R.color.master_text_color_2));
            tagView.setText(cropItem.name);
        }
    }

    public void setWidth(boolean fix) {
        // Zeroing left and right padding first means getMyWidth's padding terms add nothing here;
        // only the 7dp top padding remains.
        innerView.setPadding(0, DensityUtils.dpToPx(7), 0, 0);
        setInnerViewForRecyclerViewWidth(getMyWidth());
    }
}
