/*
 * Fills a fixed-size area: the view always measures as wide as the screen and two thirds as tall,
 * whatever its parent asks.
 */
package com.zaldetix.xy.check.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zaldetix.xy.utils.DensityUtils;

public class EmptyView extends View {
    public EmptyView(Context context) {
        super(context);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer arithmetic, so a width of 1080 gives a height of 720 and a width of 1000 gives
        // 666.
        setMeasuredDimension(DensityUtils.getScreenWidth(getContext()), DensityUtils.getScreenWidth(getContext()) * 2 / 3);
    }
}
