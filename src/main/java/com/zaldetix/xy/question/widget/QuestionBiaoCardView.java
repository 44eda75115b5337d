/*
 * Renders a pill-shaped label that shows either a crop (CropItemModel) or a question tag
 * (QuestionTagModel). Its width is estimated from the label text so that a horizontal list can
 * size each card. setInfo keeps only the model just bound and picks the background and text color;
 * tags marked isEnd get the white background and blue text. updatePadding then applies spacing for
 * the item's place in the row and sizes the card through getMyWidth.
 */
package com.zaldetix.xy.question.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.question.model.CropItemModel;
import com.zaldetix.xy.question.model.QuestionTagModel;
import com.zaldetix.xy.utils.DensityUtils;

public class QuestionBiaoCardView extends BaseCardView implements View.OnClickListener {
    private TextView titleView;

    private QuestionTagModel tagModel;
    private CropItemModel cropModel;

    public QuestionBiaoCardView(Context context) {
        super(context);
    }

    public QuestionBiaoCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionBiaoCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Estimates the width as the character count times the h5 text size, as if every character
     * were one text size wide, plus 20dp and the inner padding; e.g. 3 characters at 36px with a
     * dpToPx(20f) of 60 and 42px of left padding give 108 + 60 + 42 = 210. With no model bound,
     * only 20dp plus the padding remain.
     */
    private int getMyWidth() {
        if (tagModel != null)
            return (int) (tagModel.text.length() * this.getResources().getDimension(R.dimen.textsize_h5) +
                    DensityUtils.dpToPx(20f)) + innerView.getPaddingRight() + innerView.getPaddingLeft();
        else if (cropModel != null)
            return (int) (cropModel.name.length() * this.getResources().getDimension(R.dimen.textsize_h5) +
                    DensityUtils.dpToPx(20f)) + innerView.getPaddingRight() + innerView.getPaddingLeft();
        else
            return DensityUtils.dpToPx(20f) + innerView.getPaddingRight() + innerView.getPaddingLeft();
    }

    @Override
    protected void initViews() {
        titleView = findView(R.id.biao_item_title);
        titleView.setOnClickListener(this);
    }

    public void updatePadding(boolean addLeft, boolean addRight) {
        // The left flag wins when both flags are set. Every case uses a 17dp top padding, and a
        // middle item gets 5dp on the left only.
        if (addLeft) {
            innerView.setPadding(DensityUtils.dpToPx(14f), DensityUtils.dpToPx(17f), 0, 0);
        } else if (addRight) {
            innerView.setPadding(DensityUtils.dpToPx(0f), DensityUtils.dpToPx(17f), DensityUtils.dpToPx(14f), 0);
        } else {
            innerView.setPadding(DensityUtils.dpToPx(5f), DensityUtils.dpToPx(17f), 0, 0);
        }
        setInnerViewForRecyclerViewWidth(getMyWidth());
    }

    @Override
    public int getLayoutId() {
        return R.layout.biao_cardview;
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void setInfo(Object obj) {
        // Each branch clears the other model, so getMyWidth measures only the label now on screen.
        if (obj instanceof CropItemModel) {
            cropModel = (CropItemModel) obj;
            tagModel = null;

            titleView.setBackgroundResource(R.drawable.biao_shape_tv);
            titleView.setTextColor(getResources().getColor(R.color.master_text_color_2));
            titleView.setText(cropModel.name);
        } else if (obj instanceof QuestionTagModel) {
            tagModel = (QuestionTagModel) obj;
            cropModel = null;

            if (tagModel.isEnd) {
                titleView.setBackgroundResource(R.drawable.biao_shape_whitetv);
                titleView.setTextColor(getResources().getColor(R.color.master_text_color_blue));
            } else {
                titleView.setBackgroundResource(R.drawable.biao_shape_tv);
                titleView.setTextColor(getResources().getColor(R.color.master_text_color_2));
            }

            titleView.setText(tagModel.text);
        }
    }
}
