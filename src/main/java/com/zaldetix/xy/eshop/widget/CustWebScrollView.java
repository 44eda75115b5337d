/*
 * Mirror of the bottom-edge scroll view for a lower page. A gesture that starts with the view
 * scrolled to the top and then drags downward by more than 2 pixels is handed to the parent for
 * the rest of that gesture. Until then the parent is asked not to intercept, so the view scrolls
 * normally.
 */
package com.zaldetix.xy.eshop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustWebScrollView extends ScrollView{

    boolean atTop = true;
    float downY = 0;
    boolean interceptEnabled = true;

    public CustWebScrollView(Context context) {
        this(context, null);
    }

    public CustWebScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustWebScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Scrolled to the top of the view
     */
    private boolean isScrolledToTop() {
        return getScrollY() == 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getRawY();
            interceptEnabled = true;
            // Captured once per gesture at ACTION_DOWN, so scrolling back to the top mid-gesture
            // does not start a handoff.
            atTop = isScrolledToTop();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            if (!interceptEnabled) {
                getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
            // A positive rawY minus downY means the finger moved down, which is a pull above the
            // top.
            if (atTop && ev.getRawY() - downY > 2) {
                interceptEnabled = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        }
        // While interceptEnabled is true, the parent is told not to intercept this gesture.
        getParent().requestDisallowInterceptTouchEvent(interceptEnabled);
        return super.dispatchTouchEvent(ev);
    }


    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
    }

}
