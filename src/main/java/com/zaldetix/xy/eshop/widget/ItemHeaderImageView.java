/*
 * Sizes itself to the full offered width with a 16:9 height, for example a width of 1080 gives a
 * height of 607.
 */
package com.zaldetix.xy.eshop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class ItemHeaderImageView extends ImageView {

    public ItemHeaderImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ItemHeaderImageView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the width spec is read. The height is the width divided by 16/9, truncated,
        // whatever the height spec allows.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                (int) (MeasureSpec
                        .getSize(widthMeasureSpec) / (16f / 9f)));
    }
}
