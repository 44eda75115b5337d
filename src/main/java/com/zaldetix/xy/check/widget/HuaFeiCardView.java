/*
 * Shows one HuaFeiModel as a card and opens HuaFeiActivity when tapped. setInfo stores the model,
 * writes its title, subtitle and time into the views found by initViews, and only then attaches
 * this class's click listener. The model reaches the activity through the static
 * HuaFeiActivity.huaFeiModel field rather than intent extras, so that field holds whichever card
 * was tapped last.
 */
package com.zaldetix.xy.check.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.check.model.HuaFeiModel;
import com.zaldetix.xy.check.ui.HuaFeiActivity;
import com.zaldetix.xy.utils.ClickUtils;

public class HuaFeiCardView extends BaseCardView implements View.OnClickListener {
    private HuaFeiModel model;

    private TextView timeView;
    private TextView contentView;

    public HuaFeiCardView(Context context) {
        super(context);
    }

    public HuaFeiCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HuaFeiCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initViews() {
        // setInfo dereferences timeView and contentView, so it relies on this having run first.
        timeView = findView(R.id.shop_cmt_card_time);
        contentView = findView(R.id.content);

        ImageView img = findView(R.id.shop_list_card_av);
    }

    @Override
    public int getLayoutId() {
        return R.layout.huafei_card_view;
    }

    @Override
    public void onClick(View v) {
        // A tap is ignored while ClickUtils.isFastClick returns true; the static field is assigned
        // before startActivity so it is already set at launch.
        if (!ClickUtils.isFastClick()) {
            Intent intent = new Intent();
            intent.setClass(getContext(), HuaFeiActivity.class);
            HuaFeiActivity.huaFeiModel = model;
            getContext().startActivity(intent);
        }
    }

    @Override
    public void setInfo(Object obj) {
        // Objects of any other type are ignored and leave the card unchanged.
        if (obj instanceof HuaFeiModel) {
            model = (HuaFeiModel) obj;
            // Title Tea with subtitle Box shows as Tea(Box).
            contentView.setText(String.format("%s(%s)", model.title, model.subTitle));
            timeView.setText(model.time);

            innerView.setOnClickListener(this);
        }
    }
}
