/*
 * Stacks its two children as pages: the first fills the view, and the second sits dragRange below
 * it. A vertical drag on either page moves the other so that they stay exactly dragRange apart.
 * ViewDragHelper tracks the drag, and moveViews keeps the two pages in step. On release,
 * settleView picks the target page from velocity or distance and starts a smooth slide that
 * computeScroll advances frame by frame. Reaching the lower page calls OnNextPageListener.
 * Interception needs both a vertical-dominant scroll from the gesture detector and the helper's
 * consent.
 */
package com.zaldetix.xy.eshop.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

@SuppressLint("NewApi")
public class CustomDragLayout extends ViewGroup {

    private View topView;
    private View bottomView;
    private int dragRange;
    /**
     * The top page's top at the latest intercepted ACTION_DOWN: 0 when the upper page was showing,
     * -dragRange when the lower one was.
     */
    private int lastTop;

    private final ViewDragHelper dragHelper = ViewDragHelper.create(this, 10f, new DragCallback());
    private OnNextPageListener pageListener;
    private GestureDetectorCompat gestureDetector;

    public CustomDragLayout(Context context) {
        this(context, null);
    }

    public CustomDragLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomDragLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_BOTTOM);

        gestureDetector = new GestureDetectorCompat(context, new ScrollGestureListener());
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Any touched child may be dragged.
            return true;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A positive vertical range is what lets the helper capture a child on a vertical
            // drag.
            return 1;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // The upper page can't move below 0 and the lower page can't move above 0. Only a
            // third of the requested move is applied, giving resistance: a child at 0 asked to go
            // to -30 moves to -10. The integer division truncates toward zero.
            if (child == topView) {
                if (top > 0) top = 0;
            } else if (child == bottomView) {
                if (top < 0) top = 0;
            }
            return child.getTop() + (top - child.getTop()) / 3;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Direction 2 means the lower page was dragged, and 1 means the upper page was.
            int direction = changedView == bottomView ? 2 : 1;
            moveViews(direction, top);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            settleView(releasedChild, yvel);
        }
    }

    /**
     * Works like View.resolveSizeAndState. UNSPECIFIED gives min. AT_MOST gives min, or the spec
     * size flagged MEASURED_STATE_TOO_SMALL when that size is smaller than min. EXACTLY gives the
     * spec size. The state bits of childState are then ORed in.
     */
    public static int resolveDimension(int min, int measuredDimension, int childState) {
        int result = min;
        switch (MeasureSpec.getMode(measuredDimension)) {
            case MeasureSpec.UNSPECIFIED:
                result = min;
                break;
            case MeasureSpec.AT_MOST:
                if (MeasureSpec.getSize(measuredDimension) < min) {
                    result = MeasureSpec.getSize(measuredDimension) | View.MEASURED_STATE_TOO_SMALL;
                } else {
                    result = min;
                }
                break;
            case MeasureSpec.EXACTLY:
                result = MeasureSpec.getSize(measuredDimension);
                break;
        }
        return (result | (childState & View.MEASURED_STATE_MASK));
    }

    private void moveViews(int direction, int dy) {
        if (direction == 1) {
            // Places the lower page exactly dragRange below the upper one: with dragRange 1000 and
            // the upper page's top at -300, the lower page's top ends at 700.
            int offset = topView.getTop() + dragRange - bottomView.getTop();
            bottomView.offsetTopAndBottom(offset);
        } else if (direction == 2) {
            int offset = bottomView.getTop() - dragRange - topView.getTop();
            topView.offsetTopAndBottom(offset);
        }

        invalidate();
    }

    private void settleView(View releasedChild, float yvel) {
        int targetTop;
        if (releasedChild == topView) {
            // Goes to the lower page on an upward fling faster than 100 px/s, or when the gesture
            // began on the upper page and it is now more than 100 px up. The listener fires at
            // release, before the slide finishes.
            if (yvel < -100 || (lastTop == 0 && topView.getTop() < -100)) {
                targetTop = -dragRange;
                if (pageListener != null) pageListener.onNextPage();
            } else {
                targetTop = 0;
            }
        } else {
            // Returns to the upper page, which puts the lower page's top at dragRange, on a
            // downward fling faster than 100 px/s or a drag of more than 100 px that began with
            // the lower page showing.
            if (yvel > 100 || (lastTop == -dragRange && releasedChild.getTop() > 100)) {
                targetTop = dragRange;
            } else {
                targetTop = 0;
            }
        }

        // smoothSlideViewTo returns true only when there is distance left to cover; the
        // invalidation then drives computeScroll.
        if (dragHelper.smoothSlideViewTo(releasedChild, 0, targetTop)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public void computeScroll() {
        // Each frame moves the view one step, and frames keep being requested until settling ends.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected void onFinishInflate() {
        // Exactly two children are expected, in the order upper page then lower page.
        topView = getChildAt(0);
        bottomView = getChildAt(1);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // When the upper page is at 0 (the first layout, or the upper page showing), both pages
        // are laid out over the full area and the lower one is pushed down by the upper page's
        // measured height. Otherwise the current offsets are kept, so a relayout doesn't jump
        // back.
        if (topView.getTop() == 0) {
            topView.layout(0, 0, r - l, b - t);
            bottomView.layout(0, 0, r - l, b - t);

            dragRange = topView.getMeasuredHeight();
            bottomView.offsetTopAndBottom(dragRange);
        } else {
            topView.layout(0, topView.getTop(), r - l, topView.getBottom());
            bottomView.layout(0, bottomView.getTop(), r - l, bottomView.getBottom());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);

        // The layout always takes the full size its parent offers, since min equals the spec size
        // here.
        int width = resolveDimension(maxWidth, widthMeasureSpec, 0);
        int height = resolveDimension(maxHeight, heightMeasureSpec, 0);

        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the upper page is partly off screen, touches are left to the children.
        if (topView.getBottom() > 0 && topView.getTop() < 0) {
            return false;
        } else {
            // both detectors see every event, even when one of them declines
            boolean verticalScroll = gestureDetector.onTouchEvent(ev);
            boolean shouldIntercept = dragHelper.shouldInterceptTouchEvent(ev);
            final int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                // The helper is fed ACTION_DOWN directly so it has the starting pointer state
                // before any intercept.
                dragHelper.processTouchEvent(ev);
                lastTop = topView.getTop();
            }

            // onScroll only fires on movement, so ACTION_DOWN itself is never intercepted.
            return shouldIntercept && verticalScroll;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            // Any throwable from the helper is caught and ignored. Returning true keeps this
            // layout receiving the rest of the gesture.
            dragHelper.processTouchEvent(ev);
        } catch (Throwable e) { }

        return true;
    }

    public void setNextPageListener(OnNextPageListener pageListener) {
        this.pageListener = pageListener;
    }

    public interface OnNextPageListener {
        void onNextPage();
    }

    class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // A scroll counts as vertical when its Y distance is larger, for example 8 against 3.
            return Math.abs(distanceY) > Math.abs(distanceX);
        }
    }

}
