package com.zaldetix.xy.base.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;

/**
 * ViewPager that can switch off swiping, fade the pages while they scroll, and keeps the object
 * its adapter made for each position so the page view can be found again.
 */
public class PDViewPager extends ViewPager {

    /**
     * 页面切换效果
     */
    public enum TransitionEffect {
        Standard
    }

    private TransitionEffect effect = TransitionEffect.Standard;
    private boolean pagingEnabled = true;
    private boolean fadeEnabled = false;
    private final HashMap<Integer, Object> objects = new HashMap<>();
    private int scrollState = SCROLL_STATE_IDLE;

    public PDViewPager(Context context) {
        super(context);
        init();
    }

    public PDViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
            }
        });
    }

    /**
     * @return SCROLL_STATE_IDLE, SCROLL_STATE_DRAGGING or SCROLL_STATE_SETTLING
     */
    public int getScrollState() {
        return scrollState;
    }

    public void setTransitionEffect(TransitionEffect effect) {
        this.effect = effect;
    }

    /**
     * false: the pages change only through setCurrentItem, not by swiping.
     */
    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    public void setFadeEnabled(boolean enabled) {
        this.fadeEnabled = enabled;
    }

    /**
     * Adapters call this from instantiateItem with the object they return.
     */
    public void setObjectForPosition(Object obj, int position) {
        objects.put(position, obj);
    }

    /**
     * @return the child page of the object kept for the position, or null
     */
    public View findViewFromObject(int position) {
        Object obj = objects.get(position);
        PagerAdapter adapter = getAdapter();
        if (obj == null || adapter == null) {
            return null;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (adapter.isViewFromObject(child, obj)) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onTouchEvent(ev);
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        if (fadeEnabled) {
            // The page leaving fades out while the page coming in fades in.
            View left = findViewFromObject(position);
            View right = findViewFromObject(position + 1);
            if (left != null) {
                left.setAlpha(1 - offset);
            }
            if (right != null) {
                right.setAlpha(offset);
            }
        }
        super.onPageScrolled(position, offset, offsetPixels);
    }
}
