/*
 * Hosts a single vertical RecyclerView and turns a downward pull at the top of the list into a
 * header offset, which registered header listeners receive along with a refresh state.
 * onInterceptTouchEvent decides when a pull starts, onTouchEvent turns finger movement into the
 * offset, and release either starts a refresh and calls onRefresh or animates the offset back to
 * 0. The state moves IDLE, REFRESHING, FINISHING, IDLE, with the last two steps timed through the
 * handler of the hosting BaseActivity. As RefreshController for a RefreshAdapter it freezes,
 * scrolls and closes the list, and its scroll listener asks for more data near the end.
 */
package com.zaldetix.xy.base.widget.refreshlayout;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.Transformation;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.utils.DensityUtils;

import java.util.ArrayList;

public class ZoomRefreshLayout extends ViewGroup implements RefreshController {

    /**
     * Pulls are intercepted only in IDLE. startRefresh enters REFRESHING, setComplete enters
     * FINISHING, and resetStateDelayed returns to IDLE.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_REFRESHING = 1;
    private static final int STATE_FINISHING = 2;

    private RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;

    private RefreshAdapter adapter;

    private View emptyView;

    /**
     * 0 means no start point yet; it is cleared whenever interception is declined and refilled
     * from the first move that sees it at 0.
     */
    private float downY;

    /**
     * 拖动起始的Y坐标
     */
    private float dragOriginY;

    /**
     * Last offset reported to header listeners, written only in notifyHeaderListeners; release
     * logic and the closing animation start from it.
     */
    private float offset;

    private ArrayList<IRefreshLayoutHeaderListener> headerListeners;

    /**
     * One shared instance, so setRefreshing(false) can remove a pending setRefreshing(true) post
     * before it fires.
     */
    private RefreshTrigger refreshTrigger;

    /**
     * 最大偏移量
     */
    private int maxScroll = DensityUtils.dpToPx(200f);

    /**
     * 触发刷新时触发值
     */
    private int maxScrollRefresh = DensityUtils.dpToPx(120f);

    private int touchSlop = 0; //触摸时系统判定的最小移动值

    private int state = STATE_IDLE;

    private boolean dragging = false;

    /**
     * Offset already reached when another finger took over; added to that finger's movement so the
     * header does not jump.
     */
    private int dragBase = 0;

    private int pointerIndex = 0;

    private boolean allowDrag = true;

    /**
     * -1 means no tracked pointer; release handling runs only when it is set.
     */
    private int activePointerId = -1;
    /**
     * Set when load-more fires and cleared by onRefreshFinished; while set, further requests wait
     * out the 15-second window in the scroll listener.
     */
    private boolean loadingMore = false;
    /**
     * How many items before the end a scroll may stop and still trigger load-more.
     */
    private int preLoadCount = 10;
    private boolean locked;

    /**
     * 无状态监听器
     */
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
        public void onLoadComplete(boolean hasMore) {

        }

        @Override
        public void onLoadMore() {

        }
    };

    /**
     * 加载更多超时时间记录
     */
    private long lastLoadTime = 0L;

    public ZoomRefreshLayout(Context context) {
        this(context, null, 0);
    }

    public ZoomRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 返回指定触点的Y坐标，找不到触点时返回-1
     */
    private float getPointerY(MotionEvent event, int pointerId) {
        int pointerIndex = event.findPointerIndex(pointerId);
        if (pointerIndex >= 0) {
            return MotionEventCompat.getY(event, pointerIndex);
        }
        return -1;
    }

    private void animateOffset(float newOffset, int duration) {
        // The animation starts from the current offset and starts on this view; each frame reaches
        // listeners through OffsetAnimation.applyTransformation.
        OffsetAnimation anim = new OffsetAnimation(offset, newOffset);
        anim.setDuration(duration);
        anim.setInterpolator(new OvershootInterpolator());
        startAnimation(anim);
    }

    private void notifyHeaderListeners(int state, float newOffset) {
        // The offset is stored before listeners run, so it always equals the last value reported.
        offset = newOffset;
        for (IRefreshLayoutHeaderListener listener : headerListeners) {
            if (listener == null) {
                headerListeners.remove(listener);
            } else {
                listener.onProgress(newOffset, state);
            }
        }
    }

    private void init(Context context) {
        headerListeners = new ArrayList<>();
        refreshTrigger = new RefreshTrigger();
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        //初始化recycler_view
        recyclerView = (RecyclerView) LayoutInflater.from(context).inflate(R.layout.vertical_recycler_view, null);
        addView(recyclerView);
        recyclerView.setHasFixedSize(true);//优化recyclerView
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);

        ViewCompat.setChildrenDrawingOrderEnabled(this, true);
        //允许该viewgourp进行绘制
        setWillNotDraw(false);
    }

    private void notifyStateChanged(int state) {
        // Re-reports the unchanged offset so listeners see the new state.
        notifyHeaderListeners(state, offset);
    }

    private void startRefresh() {
        setState(STATE_REFRESHING);
    }


    /**
     * 返回true表示不能进行下列操作
     */
    private boolean isBusy() {
        return state != STATE_IDLE;
    }

    /**
     * Reset and close the header.
     *
     * @param delay Time delay in ms before resetting to the IDLE state.
     */
    private void setComplete(final int delay) {

        // Ignored while already FINISHING. From REFRESHING with delay 500, the state is FINISHING
        // at once; the offset animates to 0 from 500 to 1000 ms, and IDLE is posted for 1000 ms.
        // From any other state, both start now. getContext() must be a BaseActivity here.
        if (state != STATE_FINISHING) {

            if (state == STATE_REFRESHING) {
                setState(STATE_FINISHING);
                ((BaseActivity) getContext()).apiClient.getHandler().postDelayedIfNotCancelled(new Runnable() {
                    @Override
                    public void run() {
                        animateOffset(0, delay);
                        resetStateDelayed(delay);
                    }
                }, delay);
            } else {
                animateOffset(0, delay);
                resetStateDelayed(delay);
            }
        }
    }

    private void setState(int newstate) {
        // Every transition also re-notifies header listeners with the current offset.
        state = newstate;
        notifyStateChanged(state);
    }

    private class RefreshTrigger implements Runnable {
        @Override
        public void run() {
            // Only moves the state to REFRESHING; onRefresh is not called from this path.
            startRefresh();
        }
    }

    @Override
    public void freezeLayout() {
        recyclerView.setLayoutFrozen(true);
    }

    /**
     * 停止滚动并带偏移地滚动到指定位置
     * @param position 元素位置
     * @param y 距顶部的偏移量
     */
    @Override
    public final void scrollToOffset(int position, int y) {
        // A fling is stopped first so it does not carry on after the jump.
        recyclerView.stopScroll();
        layoutManager.scrollToPositionWithOffset(position, y);
    }

    public void addHeaderListener(IRefreshLayoutHeaderListener headerRefreshLayoutListener) {
        headerListeners.add(headerRefreshLayoutListener);
    }

    @Override
    public void onRefreshFinished(boolean hasMore) {
        // RefreshAdapter calls this after refreshes and appends alike, so either one reopens
        // load-more.
        loadingMore = false;
        refreshListener.onLoadComplete(hasMore);
    }

    @Override
    public void unfreezeLayout() {
        recyclerView.setLayoutFrozen(false);
    }

    @Override
    public final void smoothScrollTo(int scrollTarget) {
        layoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), scrollTarget);
    }

    public boolean canScrollUp() {
        // True while the list is not at its top; a pull is then left to the list in both touch
        // handlers.
        return ViewCompat.canScrollVertically(recyclerView, -1);
    }

    public View getEmptyView() {
        return emptyView;
    }

    public final LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    /**
     * Maximum distance the content can be offset dragging.
     *
     * @return Maximum distance of drag.
     */
    public int getMaxScroll() {
        return maxScroll;
    }

    public int getMaxScrollRefresh() {
        return maxScrollRefresh;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (locked && e.getAction() == MotionEvent.ACTION_DOWN) locked = false;


        // Declines while the list is not at the top, a refresh cycle is running, the layout is
        // disabled or dragging is turned off, and clears downY.
        if (!isEnabled() || locked || canScrollUp() || isBusy()||!allowDrag) {
            downY = 0.0f;
            return false;
        } else {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    activePointerId = MotionEventCompat.getPointerId(e, 0);
                    dragging = false;
                    dragBase = 0;
                    float y = getPointerY(e, activePointerId);
                    if (y == -1) {
                        return false;
                    }
                    downY = y;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (activePointerId == -1) {
                        return false;
                    }

                    float currentY = getPointerY(e, activePointerId);

                    if (currentY == -1) {
                        return false;
                    }

                    // A 0 start point means the down event was not recorded here, so this move
                    // becomes the start.
                    if (downY == 0.0f) {
                        downY = currentY;
                    }

                    // A pull starts only after moving down by more than touchSlop. The origin is
                    // moved by the slop so the offset starts near 0: with slop 8, a down at 100
                    // and a move to 110 give origin 108.
                    if ((currentY - downY > touchSlop) && (!dragging)) {
                        dragOriginY = downY + touchSlop;
                        dragging = true;
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    dragging = false;
                    activePointerId = -1;
                    break;
            }
        }

        // Returning true takes the remaining gesture from the RecyclerView and sends it to
        // onTouchEvent.
        return dragging;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The list is placed at 0,0 with its measured size.
        recyclerView.layout(0, 0, recyclerView.getMeasuredWidth(), recyclerView.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The list is measured to exactly this view's size minus padding.
        recyclerView.measure(
                MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (locked && e.getAction() == MotionEvent.ACTION_DOWN) locked = false;

        if (!isEnabled() || locked || canScrollUp()) {
            return false;

        } else {
            // getActionMasked removes the pointer index, so the ACTION_POINTER_DOWN case matches
            // for any extra finger.
            switch (e.getActionMasked()) {

                case MotionEvent.ACTION_DOWN:
                    dragging = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    float pointerY = getPointerY(e, activePointerId);
                    // Offset is 80% of the distance from the origin plus dragBase. With origin
                    // 108, y 208 and dragBase 0, it is 80. Values at or below 0, or moves before
                    // dragging, are not reported; values above maxScroll are reported as
                    // maxScroll.
                    float newOffset = (pointerY - dragOriginY) * 0.8f + dragBase;
                    if (dragging && newOffset > 0) {
                        if (newOffset <= maxScroll) {
                            notifyHeaderListeners(state, newOffset);
                        } else {
                            notifyHeaderListeners(state, maxScroll);
                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (activePointerId != -1) {
                        // With a positive offset, reaching maxScrollRefresh starts a refresh and
                        // notifies the listener; the header then stays at that offset until
                        // setRefreshing(false) closes it. Any shorter pull closes over 500 ms.
                        if (offset > 0) {
                            if (offset >= maxScrollRefresh) {
                                startRefresh();
                                refreshListener.onRefresh();
                            } else {
                                setComplete(500);
                            }
                        }

                        dragging = false;
                        downY = 0.0f;
                        activePointerId = -1;
                    }

                    return false;

                case MotionEvent.ACTION_POINTER_DOWN:
                    pointerIndex = e.getActionIndex();
                    // The new finger takes over. Its position becomes the origin, and dragBase
                    // becomes the current offset truncated to int, so the offset continues from
                    // where it is.
                    activePointerId = e.getPointerId(pointerIndex);
                    dragOriginY = e.getY(pointerIndex);
                    dragBase = (int) (dragBase + (offset - dragBase));

                    break;
            }

            return true;
        }
    }

    /**
     * 滚动停止且接近底部时触发加载更多
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView view, int newState) {
            super.onScrollStateChanged(view, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Asks for more only when scrolling stops near the end and the adapter's hasMore
                // is false. With 50 items and preLoadCount 10, a last visible position of 40
                // qualifies. Needs an adapter set through setAdapter.
                if (layoutManager.findLastVisibleItemPosition() + preLoadCount >= view.getAdapter().getItemCount() && !adapter.getHasMore()) {
                    if (!loadingMore) {
                        lastLoadTime = System.currentTimeMillis();
                        loadingMore = true;
                        refreshListener.onLoadMore();
                    } else {
                        // A request still marked as loading is repeated only once 15 seconds have
                        // passed since the last one.
                        if ((System.currentTimeMillis()-lastLoadTime)>15*1000){
                            //超过最大时间，直接进行加载
                            lastLoadTime = System.currentTimeMillis();
                            loadingMore = true;
                            refreshListener.onLoadMore();
                        }
                    }
                }
            }
            // The outer listener receives every scroll-state change, whether or not load-more
            // fired.
            refreshListener.onScrollStateChanged(view, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            refreshListener.onScrolled(recyclerView, dx, dy);
        }
    };

    /**
     * The request is neither stored nor passed to the parent, so children cannot stop this layout
     * from intercepting a pull.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean b) {
        // 忽略子视图的请求，始终由本布局决定是否拦截
    }

    public final void setAdapter(RefreshAdapter newAdapter) {
        adapter = newAdapter;
        // The layout itself acts as the content view; a null emptyView here is replaced when
        // setEmptyView runs later.
        adapter.setPlaceholders(emptyView, this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * @param needDrag true代表可以被拖动，false代表不能拖动
     */
    public void setAllowDragged(boolean needDrag) {
        allowDrag = needDrag;
    }

    public void setEmptyView(View view) {
        // Can be called before or after setAdapter; with an adapter already set, the placeholders
        // are passed again.
        emptyView = view;
        if (adapter != null) {
            adapter.setPlaceholders(emptyView, this);
        }
    }

    public final void setItemAnimator(RecyclerView.ItemAnimator animator) {
        recyclerView.setItemAnimator(animator);
    }

    public void setMaxScroll(int scroll) {
        // Upper limit of the reported drag offset. If maxScrollRefresh is set above it, a release
        // can never reach the refresh threshold.
        maxScroll = scroll;
    }

    public void setMaxScrollRefresh(int maxScrollRefresh) {
        this.maxScrollRefresh = maxScrollRefresh;
    }

    public final void setOnVerticalRefreshListener(IVerticalRefreshListener newListener) {
        // Replaces the default no-op listener that receives refresh, scroll, load-more and
        // load-complete calls.
        refreshListener = newListener;
    }

    public final void setPreLoad(int preLoad) {
        preLoadCount = preLoad;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // Does nothing unless the context is a BaseActivity. True posts refreshTrigger for 500 ms
        // later; false removes any pending trigger and closes through setComplete(500).
        if (this.getContext() instanceof BaseActivity) {
            if (refreshing) {
                ((BaseActivity) getContext()).apiClient.getHandler().postDelayedIfNotCancelled(refreshTrigger, 500L);

            } else {
                ((BaseActivity) getContext()).apiClient.getHandler().removeCallbacks(refreshTrigger);
                setComplete(500);
            }
        }
    }

    /**
     * Posted so that IDLE arrives only after the closing animation of the same length ends.
     */
    private void resetStateDelayed(int delay) {
        ((BaseActivity) getContext()).apiClient.getHandler().postDelayedIfNotCancelled(new Runnable() {
            @Override
            public void run() {
                setState(STATE_IDLE);
            }
        }, delay);
    }

    /**
     * Interpolates from the start offset to the end offset. From 150 to 0, an interpolated time of
     * 0.5 reports 75. Each frame goes to listeners with the current state, and the animation
     * cancels itself once the interpolated time reaches 1.
     */
    class OffsetAnimation extends Animation {

        private float fromOffset;
        private float toOffset;

        public OffsetAnimation(float start, float end) {
            fromOffset = start;
            toOffset = end;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            float newOffset = fromOffset + ((toOffset - fromOffset) * interpolatedTime);
            notifyHeaderListeners(state, newOffset);
            if (interpolatedTime >= 1.0f) {
                cancel();
            }
        }
    }
}
