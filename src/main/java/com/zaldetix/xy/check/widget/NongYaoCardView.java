/*
 * Renders one NongYaoModel as a tappable card that launches NongYaoActivity. initViews looks up
 * the two text views, setInfo fills them from the model and then registers the listener on
 * innerView, and onClick hands the model over by assigning the static NongYaoActivity.nongYaoModel
 * field before starting the activity. Because that field is static, each tap overwrites it for
 * every card.
 */
package com.zaldetix.xy.check.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.check.model.NongYaoModel;
import com.zaldetix.xy.check.ui.NongYaoActivity;
import com.zaldetix.xy.utils.ClickUtils;

public class NongYaoCardView extends BaseCardView implements View.OnClickListener {
    private NongYaoModel model;

    private TextView timeView;
    private TextView contentView;

    public NongYaoCardView(Context context) {
        super(context);
    }

    public NongYaoCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NongYaoCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initViews() {
        // Both fields stay null until this runs, and setInfo writes to them without a check.
        timeView = findView(R.id.shop_cmt_card_time);
        contentView = findView(R.id.content);
    }

    @Override
    public int getLayoutId() {
        return R.layout.nongyao_card_view;
    }

    @Override
    public void onClick(View v) {
        // The activity is started only when ClickUtils.isFastClick returns false.
        if (!ClickUtils.isFastClick()) {
            Intent intent = new Intent();
            intent.setClass(getContext(), NongYaoActivity.class);
            NongYaoActivity.nongYaoModel = model;
            getContext().startActivity(intent);
        }
    }

    @Override
    public void setInfo(Object obj) {
        // A non-matching object leaves the model, texts and listener as they were.
        if (obj instanceof NongYaoModel) {
            model = (NongYaoModel) obj;
            contentView.setText(String.format("%s(%s)", model.title, model.subTitle));
            timeView.setText(model.time);
            
            innerView.setOnClickListener(this);
        }
    }
}
