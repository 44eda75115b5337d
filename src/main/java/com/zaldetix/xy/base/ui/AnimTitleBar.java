/*
 * Title bar that slides two titles vertically against each other. updateTitles sets both texts on
 * every call; only when the offset changes does it move the base title up and the second title in
 * from below, each by the offset times getBarHeight.
 */
package com.zaldetix.xy.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaldetix.xy.R;

public class AnimTitleBar extends BaseTitleBar {
    private TextView animTitleView;
    /**
     * Starts at -1, outside the 0..1 range, so the first updateTitles call always positions both
     * views.
     */
    private float offset = -1;
    private TextView titleView2;

    public AnimTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateTitles(float offset, String title1, String title2) {
        titleView2.setText(title1);
        animTitleView.setText(title2);
        if (this.offset != offset) {
            this.offset = offset;
            if (offset >= 1) {
                titleView2.setTranslationY(-getBarHeight());
                animTitleView.setTranslationY(0);
            } else if (offset <= 0) {
                titleView2.setTranslationY(0);
                animTitleView.setTranslationY(getBarHeight());
            } else {
                // For a bar height of 120 and offset 0.25, the base title moves to -30 and the
                // second title to 90.
                titleView2.setTranslationY(-offset * getBarHeight());
                animTitleView.setTranslationY(getBarHeight() * (1 - offset));
            }
        }
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        animTitleView = findViewById(R.id.title_bar_title_amin);
        // Both view fields get their values during the superclass constructor through initView;
        // they have no initializer, so those values survive after construction.
        titleView2 = titleView;
    }

    public int getBarHeight() {
        return getHeight() - translateHeader.getHeight();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.title_bar_anim;
    }
}
