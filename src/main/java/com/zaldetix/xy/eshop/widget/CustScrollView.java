/*
 * Extends ScrollView so that it keeps a vertical gesture for itself until the user, having touched
 * down while already scrolled to the bottom, drags upward by more than 2 pixels. At that point it
 * lets the parent intercept and returns false for the rest of the gesture. On every ACTION_DOWN it
 * records the raw Y and decides whether it is at the bottom, using a scroll range that is cached
 * on the first scroll change.
 */
package com.zaldetix.xy.eshop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustScrollView extends ScrollView{
    
    /**
     * Decided again at each ACTION_DOWN and read by later moves of the same gesture.
     */
    boolean atBottom = true;
    float downY = 0;
    boolean interceptEnabled = true;
    /**
     * Stays -1 until the first scroll change, so before any scrolling the view never counts as at
     * the bottom.
     */
    int scrollRange = -1;

    public CustScrollView(Context context) {
        this(context, null);
    }

    public CustScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getRawY();
            interceptEnabled = true;
            // A 2-pixel tolerance counts as the bottom: with a range of 2000 and a height of 800,
            // scrollY 1199 gives 1999 >= 1998.
            if (scrollRange > 0
                    && (getScrollY() + getMeasuredHeight() >= scrollRange - 2)) {
                atBottom = true;
            } else {
                atBottom = false;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            if (!interceptEnabled) {
                getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
            // A positive downY minus rawY means the finger moved up, so a pull past the bottom
            // goes to the parent.
            if (atBottom && downY - ev.getRawY() > 2) {
                interceptEnabled = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        }
        // While the gesture still belongs here, the parent is told not to intercept it.
        getParent().requestDisallowInterceptTouchEvent(interceptEnabled);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        // The range is computed only on the first scroll change and kept afterwards.
        if (scrollRange < 0) {
            scrollRange = computeVerticalScrollRange();
        }
        super.onScrollChanged(x, y, oldX, oldY);
    }
}
