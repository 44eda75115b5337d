/*
 * Lets the user drag its first child vertically with a ViewDragHelper, both to scroll content
 * taller than the view and to pull it down past the top, revealing a header and starting a
 * refresh. The drag callback moves the content and stores its top in offsetY. onLayout places the
 * content at offsetY with the header directly above it, so each change requests a layout.
 * Releasing past the header's lock height settles there with state 1 and calls onRefresh, while
 * setRefreshing(false) goes through state 2 and an OffsetAnimation back to 0, where the
 * animation's end sets state 0. Header listeners receive offsetY and the state along the way.
 */
package com.zaldetix.xy.base.widget.refreshlayout;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.zaldetix.xy.base.ui.BaseActivity;

import java.util.ArrayList;

/**
 * draghelper实现的拖拽控件
 */
public class PullScrollView extends ViewGroup {
    private ViewDragHelper dragHelper;
    private View contentView;
    private BaseHeaderView headerView;
    /**
     * Raw y of the down event, compared on each move to decide interception.
     */
    float downRawY = 0;
    boolean isDragging = false;
    /**
     * 0 idle, 1 loading, 2 completed until the return animation reaches 0.
     */
    private int state = 0;
    /**
     * Top of the content: positive while pulled down, negative while content taller than the view
     * is scrolled up.
     */
    private int offsetY = 0;
    private LockRunnable refreshRunnable;
    private ArrayList<IRefreshLayoutHeaderListener> headerListeners;
    private IVerticalRefreshListener refreshListener = new IVerticalRefreshListener() {
        @Override
        public void onRefresh() {

        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        }

        @Override
        public void onLoadComplete(boolean empty) {

        }

        @Override
        public void onLoadMore() {

        }
    };

    public PullScrollView(Context context) {
        this(context, null, 0);
    }

    public PullScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Animates offsetY to offset over 300 ms through an Animation on this view; clearAnimation
     * first stops any running one. Arriving at 0 resets the state to idle.
     */
    private void animateOffsetTo(final int offset) {
        clearAnimation();
        final OffsetAnimation animation = new OffsetAnimation(offset);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation1) {
                // Marks the animation so a late applyTransformation call cannot move offsetY
                // again.
                animation.markCancelled();
                if (offset == 0) {
                    state = 0;
                    notifyHeaderListeners();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animation.setDuration(300l);
        startAnimation(animation);
    }

    private void initView(Context context) {
        dragHelper = ViewDragHelper.create(this, 1.25f, new DragCallback());
        headerListeners = new ArrayList<IRefreshLayoutHeaderListener>();
        refreshRunnable = new LockRunnable();
    }

    /**
     * Enters loading and animates the header to its lock height through OffsetAnimation rather
     * than the drag helper.
     */
    private void lockAtHeader() {
        state = 1;
        animateOffsetTo((int) headerView.getLockHeight());
    }

    //通知回调
    private void notifyHeaderListeners() {
        for (IRefreshLayoutHeaderListener listener : headerListeners) {
            if (listener == null) {
                headerListeners.remove(listener);
                continue;
            }
            //标头的过程中附加状态
            listener.onProgress(offsetY, state);
        }
    }

    //告诉组件加载已经完成
    private void setComplete(int delay) {
        // State 2 means a return is already scheduled.
        if (state == 2) {
            return;
        }
        if (state == 1) {
            state = 2;
            notifyHeaderListeners();
            ((BaseActivity) getContext()).apiClient.getHandler().postDelayedIfNotCancelled(new Runnable() {
                @Override
                public void run() {
                    animateOffsetTo(0);
                }
            }, delay);
        } else {
            animateOffsetTo(0);
        }
    }

    public void addHeaderListener(IRefreshLayoutHeaderListener listener) {
        headerListeners.add(listener);
    }

    public boolean isLoading() {
        return state == 1;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Advances the settle started in onViewReleased and keeps redrawing until it ends.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(PullScrollView.this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first inflated child becomes the content and the header is added after it; onMeasure
        // and onLayout use both, so the view needs a child declared in its layout.
        if (contentView == null) {
            contentView = getChildAt(0);
            headerView = new BaseHeaderView(getContext());
            addHeaderListener(headerView);
            addView(headerView);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawY = ev.getRawY();
                isDragging = false;
//            主要是获取滑动中的初始位置downTime和initialMotionX、initialMotionY
                dragHelper.processTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (isDragging == false) {
                    // Movement in either direction past the helper's slop starts interception; the
                    // down was already passed to the helper, so it can continue from there.
                    if (Math.abs(ev.getRawY() - downRawY) > dragHelper.getTouchSlop()) {
                        isDragging = true;
                    }
                }
                break;
        }
        return isDragging;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Both children are placed from offsetY, so the header always ends at the content's top
        // edge.
        contentView.layout(0, offsetY, contentView.getMeasuredWidth(), offsetY + contentView.getMeasuredHeight());
        headerView.layout(0, offsetY - headerView.getMeasuredHeight(), headerView.getMeasuredWidth(), offsetY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // Short content is stretched to the view's height; taller content is measured unbounded to
        // keep its full height, which the drag range depends on.
        if (contentView.getMeasuredHeight() < getMeasuredHeight()) {
            contentView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        } else {
            contentView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.UNSPECIFIED));
        }
        headerView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.UNSPECIFIED));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
//      onInterceptTouchEvent()拦截到，也需要你来处理了，不然事件就丢失了。
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here for the drag helper.
        return true;
    }

    public void setOnVerticalRefreshListener(IVerticalRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * Does nothing outside a BaseActivity; turning on posts the lock after 500 ms, and turning off
     * removes a pending lock and completes after 300 ms.
     */
    public void setRefreshing(boolean refreshing) {
        if (getContext() instanceof BaseActivity) {
            if (refreshing) {
                ((BaseActivity) getContext()).apiClient.getHandler().postDelayedIfNotCancelled(refreshRunnable, 500l);
            } else {
                ((BaseActivity) getContext()).apiClient.getHandler().removeCallbacks(refreshRunnable);
                setComplete(300);
            }
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            if (isLoading()) {
                return false;
            }
            if (child == headerView) {
                dragHelper.captureChildView(contentView, pointerId);
            }
            headerView.reset();
            return contentView == child;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Keeps top between the view height minus the content height and the header height,
            // e.g. view 800, content 1200 and header 150 give a range of -400 to 150.
            return Math.min(headerView.getMeasuredHeight(), Math.max(getMeasuredHeight() - contentView.getMeasuredHeight(), top));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // The header hides once the content is scrolled up, and listeners hear only of
            // non-negative offsets.
            headerView.setVisibility(top >= 0 ? View.VISIBLE : View.GONE);
            offsetY = top;
            if (offsetY >= 0) {
                notifyHeaderListeners();
            }
            // The layout pass reapplies offsetY so the header follows the content.
            requestLayout();
        }

//        xvel，yvel : 代表xy方向上的速度，单位是 pixel/seconds（像素/秒）
        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            if (offsetY > 0) {
                // A pull past the lock height settles at it and starts a refresh; a shorter pull
                // settles back at 0.
                if (offsetY > 0 && offsetY >= headerView.getLockHeight()) {
                    state = 1;
                    notifyHeaderListeners();
                    //开始滚动
                    dragHelper.settleCapturedViewAt(releasedChild.getLeft(), (int) headerView.getLockHeight());
                    refreshListener.onRefresh();
                } else {
                    dragHelper.settleCapturedViewAt(releasedChild.getLeft(), 0);
                }
                invalidate();
            } else {
                // Scrolled content coasts by a tenth of the fling velocity: top -200 with yvel
                // -1500 aims at -350, then it is clamped to the same range as dragging.
                int _top = releasedChild.getTop() + (int) yvel / 10;
                if (_top >= 0) {//上边越界
                    dragHelper.settleCapturedViewAt(releasedChild.getLeft(), 0);
                } else if (_top <= getMeasuredHeight() - contentView.getMeasuredHeight()) {//下边越界
                    dragHelper.settleCapturedViewAt(releasedChild.getLeft(), getMeasuredHeight() - contentView.getMeasuredHeight());
                } else {//没越界
                    dragHelper.settleCapturedViewAt(releasedChild.getLeft(), _top);
                }
                invalidate();
            }
        }

    }

    private class LockRunnable implements Runnable {
        @Override
        public void run() {
            lockAtHeader();
        }
    }

    /**
     * Moves offsetY from its value when the animation is created toward the target, laying out and
     * notifying listeners on each frame.
     */
    private class OffsetAnimation extends Animation {
        private boolean cancelled = false;
        /**
         * Captured at construction, which animateOffsetTo does only after clearing the previous
         * animation.
         */
        private int startOffset = offsetY;
        private int targetOffset;

        public OffsetAnimation(int target) {
            targetOffset = target;
        }

        public void markCancelled() {
            cancelled = true;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            if (!cancelled) {
                int deltaOffset = targetOffset - startOffset;
                offsetY = (int) (startOffset + deltaOffset * interpolatedTime);
                requestLayout();
                notifyHeaderListeners();
            }
        }
    }

    public interface onVerticalRefreshListener {
    }
}
