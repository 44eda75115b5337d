/*
 * A GridView that ignores its parent's height limit and measures against a very large AT_MOST
 * bound, so it reports the full height of its content.
 */
package com.zaldetix.xy.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView内嵌ScrollView时使用,
 * 测量时不限制高度，让GridView完全显示
 *
 */
public class FixHeightGridView extends GridView {
    public FixHeightGridView(Context context) {
        this(context, null);
    }

    public FixHeightGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixHeightGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // MeasureSpec keeps its mode in the top two bits, so the size is shifted right by two to
        // fit in the remaining 30 bits.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
