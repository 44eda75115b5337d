/*
 * Declares a card whose layout holds a time row, a title and an image label. initViews looks these
 * up, but setInfo writes nothing, so the card shows whatever the layout defines. It has no
 * single-Context constructor, so it can only be built with an AttributeSet, as during XML
 * inflation.
 */
package com.zaldetix.xy.article.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;

public class ZhifuCardView extends BaseCardView {
    private LinearLayout timeLayout;
    private TextView timeText;
    private TextView titleText;
    private TextView imageText;

    public ZhifuCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZhifuCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        timeLayout = findView(R.id.time_layout);
        timeText = findView(R.id.zhifu_time);
        titleText = findView(R.id.zhifu_title);
        imageText = findView(R.id.zhifu_image);
    }

    @Override
    public int getLayoutId() {
        return R.layout.zhifu_card_view;
    }

    @Override
    public void setInfo(Object data) {
    }
}
