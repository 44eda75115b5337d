/*
 * Shows one NongYaoModel.Use row: setInfo copies its name, killName, value and method into four
 * text views, then styles the card according to the mode given at construction. Mode 0 shows the
 * use_top view; modes 1 and 2 hide it, and each of the three modes sets its own background.
 */
package com.zaldetix.xy.check.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.widget.refreshlayout.BaseCardView;
import com.zaldetix.xy.check.model.NongYaoModel;

public class NongYaoUseCardView extends BaseCardView {
    private TextView nameView;
    private TextView killNameView;
    private TextView valueView;
    private TextView methodView;

    /**
     * Set only by the (Context, int) constructor; the other constructors leave it 0, which selects
     * the style with use_top visible.
     */
    private int mode;

    public NongYaoUseCardView(Context context, int mode) {
        super(context);
        // Stored after super returns, and read only in setInfo.
        this.mode = mode;
    }

    public NongYaoUseCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NongYaoUseCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initViews() {
        killNameView = findView(R.id.use_kill_name);
        nameView = findView(R.id.use_name);
        valueView = findView(R.id.use_value);
        methodView = findView(R.id.use_method);
    }

    @Override
    public int getLayoutId() {
        return R.layout.nongyao_use_card_view;
    }

    @Override
    public void setInfo(Object obj) {
        // Objects of other types are ignored.
        if (obj instanceof NongYaoModel.Use) {
            NongYaoModel.Use use = (NongYaoModel.Use) obj;
            nameView.setText(use.name);
            killNameView.setText(use.killName);
            valueView.setText(use.value);
            methodView.setText(use.method);

            // A mode other than 0, 1 or 2 matches no case, so the background and the use_top
            // visibility stay as they were.
            switch (mode) {
                case 0:
                    setBackgroundColor(Color.parseColor("#d3f7f2"));
                    findView(R.id.use_top).setVisibility(VISIBLE);
                    break;
                case 1:
                    setBackgroundColor(Color.parseColor("#fcfcfc"));
                    findView(R.id.use_top).setVisibility(GONE);
                    break;
                case 2:
                    setBackgroundColor(Color.parseColor("#f4fafc"));
                    findView(R.id.use_top).setVisibility(GONE);
                    break;
            }
        }
    }
}
