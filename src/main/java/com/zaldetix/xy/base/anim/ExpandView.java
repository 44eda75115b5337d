/*
 * Shows a single child cut to a fraction of its natural height. The first measure pass measures
 * the child against a very large AT_MOST height and caches the result. Every pass then reports
 * childHeight * expandRatio as this view's height, while the child is laid out at full size from
 * the top-left, so with default clipping only its top part shows. expandRatio starts at 0.
 */
package com.zaldetix.xy.base.anim;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ExpandView extends ViewGroup{
    public interface IBaseAnimationListener {

    }

    private ArrayList<IBaseAnimationListener> listeners = new ArrayList<>();

    private float expandRatio;

    private int duration = 500;

    public ExpandView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
    }

    private int childHeight;
    private View child;
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The child is found and measured only once; later passes reuse the cached height even if
        // the child's content has changed.
        if (child == null) {
            child = getChildAt(0);
            // Zero children and more than one both throw.
            if (child == null || getChildCount() > 1) {
                throw new NullPointerException("ExpandView must have one child");
            }
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((1 << 29) - 1, MeasureSpec.AT_MOST));
            childHeight = child.getMeasuredHeight();
        }
        setMeasuredDimension(widthMeasureSpec, (int) (childHeight * expandRatio));
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
