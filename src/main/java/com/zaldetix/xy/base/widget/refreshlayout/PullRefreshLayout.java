/*
 * Wraps an inflated RecyclerView with a header placed above its top edge, so the user can pull the
 * whole layout down to start a refresh, and it fires load-more when scrolling stops near the end
 * of the list. Touch handling intercepts only when the list cannot scroll further up. It then
 * scrolls this layout itself to a negative y through a Scroller, and computeScroll applies each
 * Scroller step. A shared state field goes from 0 to 1 when the pull passes the header's lock
 * height or setRefreshing posts a delayed lock, then through 2 back to 0 on completion. Header
 * listeners are told the state and the pull distance on each change and each scroll, and scroll
 * tasks bring a card into view, waiting in a queue until the list goes idle when the target is not
 * yet laid out.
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
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.base.widget.guide.GuideStep;
import com.zaldetix.xy.utils.DensityUtils;
import com.zaldetix.xy.utils.ViewLocationUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class PullRefreshLayout extends ViewGroup implements RefreshController {
    /**
     * Platform touch slop in pixels, read in initView; a downward move must exceed it before a
     * drag starts.
     */
    private int touchSlop = 0;
    /**
     * Refresh state: 0 idle, 1 loading after setLoading, 2 completed after setComplete until
     * resetStateDelayed returns it to 0.
     */
    private int state = 0;
    /**
     * Y of the first touch; 0 doubles as not yet recorded, so a move that finds downY at 0 takes
     * the current y as its start.
     */
    private float downY;
    private boolean isDragging = false;
    private boolean allowDragged = true;
    private boolean ignoreTouch;
    /**
     * Y from which pull distance is measured, set to downY plus touchSlop so the header starts
     * from 0 rather than jumping by the slop.
     */
    private float dragStartY;
    /**
     * Measured header height, cached in onMeasure and used as the furthest the layout can be
     * pulled.
     */
    private int headerHeight;
    private int activePointerId = -1;
    /**
     * Set when load-more has fired and cleared by onRefreshFinished; while it stays set, load-more
     * fires again only after 15 seconds.
     */
    private boolean loadMoreTriggered = false;
    private RecyclerView recyclerView;
    private BaseHeaderView headerView;
    private VerticalSwipeLayoutManager layoutManager;
    private RefreshAdapter adapter;
    private Scroller scroller;
    private ArrayList<IRefreshLayoutHeaderListener> headerListeners;
    private LoadingRunnable loadingTask;
    /**
     * Number of items before the end of the list at which load-more fires.
     */
    private int preLoadCount = 10;
    /**
     * Scroll tasks waiting for a smooth scroll to lay their target out; drained when the list goes
     * idle.
     */
    private ArrayList<ScrollTask> pendingTasks = new ArrayList<>();
    private ArrayList<IJustifyCanScrollListener> canScrollListeners = new ArrayList<>();
    private View emptyView;
    /**
     * No-op listener so callbacks can be invoked without null checks until
     * setOnVerticalRefreshListener replaces it.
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
        public void onLoadComplete(boolean empty) {

        }

        @Override
        public void onLoadMore() {

        }
    };
    /**
     * Time of the last load-more call in milliseconds, used for the 15 second repeat rule.
     */
    private long lastLoadMoreTime = 0;
    //滚动停止且最后可见条目加预加载数达到条目总数时触发加载更多
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // With last visible position 35, preLoadCount 10 and 45 items, 35 + 10 >= 45
                // passes; the adapter's getHasMore must also return false.
                if (layoutManager.findLastVisibleItemPosition() + preLoadCount >= recyclerView.getAdapter().getItemCount() && !adapter.getHasMore()) {
                    if (!loadMoreTriggered) {
                        lastLoadMoreTime = System.currentTimeMillis();
                        loadMoreTriggered = true;
                        refreshListener.onLoadMore();
                    } else if (System.currentTimeMillis() - lastLoadMoreTime > 15000l) {
                        lastLoadMoreTime = System.currentTimeMillis();
                        loadMoreTriggered = true;
                        refreshListener.onLoadMore();
                    }
                }
                // Queued scroll tasks run at idle because their smooth scroll has ended and the
                // target card is now laid out.
                processPendingTasks();
            }
            refreshListener.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            refreshListener.onScrolled(recyclerView, dx, dy);
        }
    };

    public PullRefreshLayout(Context context) {
        this(context, null, 0);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Returns -1 when the pointer id is no longer in the event; callers treat -1 as a reason to
     * stop handling the event.
     */
    private float getPointerY(MotionEvent ev, int pointerId) {
        int index = MotionEventCompat.findPointerIndex(ev, pointerId);
        if (index < 0) {
            return -1;
        } else {
            return MotionEventCompat.getY(ev, index);
        }
    }

    /**
     * Scrolls this layout, not the list, from the Scroller's current y to y; computeScroll applies
     * each step. A duration of 0 jumps straight to y on the next computeScroll, which touch
     * dragging relies on.
     */
    private void animateScrollTo(float y, int duration) {
        scroller.startScroll(0, scroller.getCurrY(), 0, ((int) y - scroller.getCurrY()), duration);
        invalidate();
    }

    /**
     * Passes the state and progress to each non-null header listener; progress is the pull
     * distance in pixels, the negated scroll y.
     */
    public void notifyHeaderListeners(int state, float progress) {
        for (IRefreshLayoutHeaderListener listener : headerListeners) {
            if (listener == null) {
                headerListeners.remove(listener);
                continue;
            }
            listener.onProgress(progress, state);
        }
    }

    /**
     * Adds the RecyclerView first and the header second, then attaches the layout manager and the
     * load-more scroll listener, and registers the header as its own progress listener.
     */
    private void initView(Context context) {
        scroller = new Scroller(context, new DecelerateInterpolator(3.f));
        headerListeners = new ArrayList<>();
        loadingTask = new LoadingRunnable();
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        recyclerView = (RecyclerView) LayoutInflater.from(context).inflate(R.layout.vertical_recycler_view, null);
        addView(recyclerView);
        headerView = new BaseHeaderView(context);
        addView(headerView);
        recyclerView.setHasFixedSize(true);
        layoutManager = new VerticalSwipeLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);
        addHeaderListener(headerView);
        ViewCompat.setChildrenDrawingOrderEnabled(this, true);
        setWillNotDraw(false);
    }

    /**
     * When the tracked finger lifts, tracking moves to the other pointer: index 1 if the lifted
     * one was 0, else index 0.
     */
    private void handlePointerUp(MotionEvent ev) {
        final int pointerIndex = MotionEventCompat.getActionIndex(ev);
        final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
        }
    }

    /**
     * Brings the task's item view fully into view and then calls onArrived; if no card is laid out
     * at the task's position, the task is cancelled instead.
     */
    private void processScrollTask(final ScrollTask task) {
        final BaseCardView baseCardView = findCardViewAt(task.position);
        if (baseCardView != null) {
            if (!ViewLocationUtils.isViewInside(recyclerView, task.getItemView(baseCardView))) {
                // The sign of the overlap sets the direction and the task's margin extends it that
                // way, so an overlap of 30 becomes 30 plus the margin and -30 becomes -30 minus
                // it.
                int offset = ViewLocationUtils.getOverlapOffset(recyclerView, task.getItemView(baseCardView));
                if (offset > 0) {
                    offset += task.getScrollOffset(baseCardView, task.getItemView(baseCardView));
                } else {
                    offset -= task.getScrollOffset(baseCardView, task.getItemView(baseCardView));
                }
                offset += task.getScrollOffset(baseCardView, task.getItemView(baseCardView));
                // smoothScrollBy returns the estimated scroll duration, so onArrived is posted 10
                // ms after the scroll should end.
                final int duration = smoothScrollBy(0, offset);
                ((BaseActivity) getContext()).apiClient.getHandler().postDelayedIfNotCancelled(new Runnable() {
                    @Override
                    public void run() {
                        task.onArrived(baseCardView, task.getItemView(baseCardView));
                    }
                }, duration + 10);
            } else {
                task.onArrived(baseCardView, task.getItemView(baseCardView));
            }
        } else {
            // Cancelling tells the task's guide step that it did not complete.
            task.cancel();
        }
    }

    private void addPendingTask(ScrollTask t) {
        if (t != null) {
            pendingTasks.add(t);
        }
    }

    /**
     * Posts the return to state 0 on the activity's handler, so the context must be a
     * BaseActivity.
     */
    private void resetStateDelayed(int delay) {
        ((BaseActivity) getContext()).apiClient.getHandler().postDelayedIfNotCancelled(new Runnable() {
            @Override
            public void run() {
                setState(0);
            }
        }, delay);
    }

    private void notifyStateChanged(int state) {
        //0是未刷新......
        notifyHeaderListeners(state, -scroller.getCurrY());
    }

    private boolean isStateActive() {
        return state != 0;
    }

    /**
     * False with no listeners; otherwise true as soon as one non-null listener reports it can
     * scroll.
     */
    private boolean anyListenerCanScroll() {
        if (canScrollListeners.size() == 0) {
            return false;
        }
        for (IJustifyCanScrollListener listener : canScrollListeners) {
            if (listener != null && listener.canScroll()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each task runs once and is removed, whether it arrived or was cancelled, so none waits for a
     * second idle.
     */
    private void processPendingTasks() {
        Iterator<ScrollTask> iterator = pendingTasks.iterator();
        while (iterator.hasNext()) {
            ScrollTask pendingTask = iterator.next();
            processScrollTask(pendingTask);
            iterator.remove();
        }
    }

    /**
     * Ends a refresh. From loading it shows state 2 for delay ms, then scrolls the header away
     * over delay ms and resets to 0 after another delay; from idle it scrolls back and resets at
     * once. State 2 returns early so a second call schedules no extra reset.
     */
    private void setComplete(final int delay) {
        if (state == 2) {
            return;
        }
        if (state == 1) {
            setState(2);
            ((BaseActivity) getContext()).apiClient.getHandler().postDelayedIfNotCancelled(new Runnable() {
                @Override
                public void run() {
                    animateScrollTo(0, delay);
                    resetStateDelayed(delay);
                }
            }, delay);
        } else {
            animateScrollTo(0, delay);
            resetStateDelayed(delay);
        }
    }

    /**
     * Enters state 1 and scrolls to the header's lock height above the top, keeping part of the
     * header visible while loading.
     */
    private void setLoading(int delay) {
        setState(1);
        animateScrollTo(-headerView.getLockHeight(), delay);
    }

    private void setState(int state) {
        this.state = state;
        notifyStateChanged(this.state);
    }

    @Override
    public void freezeLayout() {
        recyclerView.setLayoutFrozen(true);
    }

    public final void scrollToPosition(int position) {
        scrollToOffset(position, 0);
    }

    /**
     * Runs the task now if the card is already laid out or the position is at or past the item
     * count, where it is then cancelled because no card is found; otherwise it starts a smooth
     * scroll with the given factor and queues the task until the list is idle.
     */
    public final void scrollToPositionWithTask(int position, float factor, ScrollTask task) {
        task.recyclerView = recyclerView;
        task.position = position;
        if (position < recyclerView.getAdapter().getItemCount() && findCardViewAt(position) == null) {
            layoutManager.smoothScrollWithFactor(recyclerView, new RecyclerView.State(), position, factor);
            addPendingTask(task);
        } else {
            processScrollTask(task);
        }
    }

    @Override
    public final void scrollToOffset(int position, int offset) {
        layoutManager.scrollToPositionWithOffset(position, offset);
    }

    public void addHeaderListener(IRefreshLayoutHeaderListener listener) {
        headerListeners.add(listener);
    }

    public final void addCanScrollListener(IJustifyCanScrollListener canScrollListener) {
        canScrollListeners.add(canScrollListener);
    }

    /**
     * Clears loadMoreTriggered so the next idle near the end can load more at once.
     */
    @Override
    public void onRefreshFinished(boolean isEmpty) {
        loadMoreTriggered = false;
        refreshListener.onLoadComplete(isEmpty);
    }

    /**
     * Returns the layout manager's estimate of how long the scroll will take, which
     * processScrollTask uses to time onArrived.
     */
    public final int smoothScrollBy(int dx, int dy) {
        recyclerView.smoothScrollBy(dx, dy);
        return layoutManager.computeDuration(recyclerView, dx, dy);
    }

    @Override
    public void unfreezeLayout() {
        recyclerView.setLayoutFrozen(false);
    }

    @Override
    public final void smoothScrollTo(int position) {
        layoutManager.smoothScrollWithFactor(recyclerView, new RecyclerView.State(), position, 1);
    }

    /**
     * A position that is not laid out gives a null view, so getTag throws; the exception is caught
     * and null is returned.
     */
    public <T extends BaseCardView> T findCardViewAt(int position) {
        View view = layoutManager.findViewByPosition(position);
        T result = null;
        try {
            result = (T) view.getTag(R.id.about_vertion);
        } catch (Exception ignore) {
        }
        return result;
    }

    public boolean isLoading() {
        return state == 1;
    }

    /**
     * Applies each Scroller step as this layout's own scroll, which onScrollChanged forwards to
     * header listeners.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidate();
        }
    }

    /**
     * True when the list can scroll toward its top or any registered listener says it can scroll;
     * either one blocks the pull.
     */
    public boolean canChildScrollUp() {
        return ViewCompat.canScrollVertically(recyclerView, -1) || anyListenerCanScroll();
    }

    public View getEmptyView() {
        return emptyView;
    }

    public final LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only the first down of a new gesture clears ignoreTouch.
        if (ignoreTouch && ev.getAction() == MotionEvent.ACTION_DOWN) {
            ignoreTouch = false;
        }

        // Only intercept when enabled, idle, dragging is allowed and the
        // child cannot scroll up any further.
        if (!isEnabled() || ignoreTouch || canChildScrollUp() || isStateActive() || !allowDragged) {
            // Resetting downY lets the next move record a fresh start point.
            downY = 0;
            return false;
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // clear all states and reset
                headerView.reset();
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                isDragging = false;
                float pY = getPointerY(ev, activePointerId);
                if (pY == -1) {
                    return false;
                }
                downY = pY;
                break;
            case MotionEventCompat.ACTION_POINTER_UP:
                handlePointerUp(ev);
                break;
            case MotionEvent.ACTION_MOVE:
            {
                if (activePointerId == -1) {
                    return false;
                }
                float currentY = getPointerY(ev, activePointerId);
                if (currentY == -1) {
                    return false;
                }
                // downY is still 0 when the down was not recorded here, for instance while the
                // list could still scroll up, so the first move becomes the start.
                if (downY == 0) {
                    downY = currentY;
                }

                // Only downward movement counts. With downY 100 and a slop of 16, dragging starts
                // past y 116, and dragStartY becomes 116.
                if (currentY - downY > touchSlop) {
                    if (isDragging == false) {
                        dragStartY = downY + touchSlop;
                        isDragging = true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isDragging = false;
                activePointerId = -1;
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture from the list and sends it to onTouchEvent.
        return isDragging;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The header sits entirely above the top edge and shows only while this layout is scrolled
        // to a negative y.
        headerView.layout(0, -headerView.getMeasuredHeight(), headerView.getMeasuredWidth(), 0);
        recyclerView.layout(0, 0, recyclerView.getMeasuredWidth(), recyclerView.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        recyclerView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        // Header height is unspecified so the header takes its natural height, which is cached as
        // the drag limit.
        headerView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.UNSPECIFIED));
        headerHeight = headerView.getMeasuredHeight();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // t is negative while pulled, so listeners get a positive pull distance.
        notifyHeaderListeners(state, -t);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ignoreTouch && ev.getAction() == MotionEvent.ACTION_DOWN) {
            ignoreTouch = false;
        }
        // Unlike interception, the refresh state is not checked here.
        if (!isEnabled() || ignoreTouch || canChildScrollUp()) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                isDragging = false;
                break;
            // A new finger becomes the tracked pointer.
            case MotionEventCompat.ACTION_POINTER_DOWN: {
                final int index = MotionEventCompat.getActionIndex(ev);
                activePointerId = MotionEventCompat.getPointerId(ev, index);
                break;
            }
            case MotionEventCompat.ACTION_POINTER_UP:
                handlePointerUp(ev);
                break;
            case MotionEvent.ACTION_MOVE: {
                final int i = MotionEventCompat.findPointerIndex(ev, activePointerId);
                if (i < 0) {
                    return false;
                }
                final float y = MotionEventCompat.getY(ev, i);
                // The pull moves at 0.8 of the finger: 100 px past dragStartY gives 80 px, capped
                // at headerHeight.
                final float offset = (y - dragStartY) * 0.8f;
                if (isDragging && offset > 0) {
                    if (offset <= headerHeight) {
                        animateScrollTo((int)-offset, 0);
                    } else {
                        animateScrollTo(-headerHeight, 0);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (activePointerId != -1) {
                    // Only a pulled layout needs settling: releasing at or beyond the lock height
                    // starts loading and calls onRefresh, while a shorter pull scrolls back
                    // through setComplete.
                    if (scroller.getCurrY() < 0) {
//                      下拉距离达到header的锁定高度时进入加载状态
                        if (scroller.getCurrY() <= -headerView.getLockHeight()) {
                            setLoading(500);
                            refreshListener.onRefresh();
                        } else {
                            setComplete(500);
                        }
                    }
                    isDragging = false;
                    downY = 0;
                    activePointerId = -1;
                }
                return false;
        }
        return true;
    }

    /**
     * The request is dropped and not passed on to parents, so children cannot block this layout
     * from intercepting a pull.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean b) {
//       ignore requests from children to disallow interception
    }

    /**
     * The adapter receives the current empty view, and setEmptyView passes a later one, so the two
     * calls can be made in either order.
     */
    public final void setAdapter(RefreshAdapter adapter) {
        this.adapter = adapter;
        this.adapter.setPlaceholders(emptyView, this);
        recyclerView.setAdapter(adapter);
    }

    public void setAllowDragged(boolean allowDragged) {
        this.allowDragged = allowDragged;
    }

    public void setEmptyView(View view) {
        emptyView = view;
        if (this.adapter != null) {
            this.adapter.setPlaceholders(view, this);
        }
    }

    public final void setItemAnimator(RecyclerView.ItemAnimator animator) {
        recyclerView.setItemAnimator(animator);
    }

    public final void setOnVerticalRefreshListener(IVerticalRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public final void setPreLoad(int preLoadCount) {
        this.preLoadCount = preLoadCount;
    }

    /**
     * Does nothing unless the context is a BaseActivity. Starting posts the loading lock after 500
     * ms; stopping removes a lock still pending and then completes.
     */
    @Override
    public void setRefreshing(boolean refreshing) {
        if (getContext() instanceof BaseActivity) {
            if (refreshing) {
                ((BaseActivity) getContext()).apiClient.getHandler().postDelayedIfNotCancelled(loadingTask, 500l);
            } else {
                ((BaseActivity) getContext()).apiClient.getHandler().removeCallbacks(loadingTask);
                setComplete(500);
            }
        }
    }

    public interface IJustifyCanScrollListener {
        boolean canScroll();
    }

    /**
     * Enters loading with a zero duration, so the layout jumps straight to the lock position.
     */
    private class LoadingRunnable implements Runnable {
        @Override
        public void run() {
            setLoading(0);
        }
    }

    /**
     * Work to run once a card is in view; scrollToPositionWithTask fills in position and
     * recyclerView before the task is used.
     */
    public static abstract class ScrollTask<T extends BaseCardView> {
        protected int position;
        protected RecyclerView recyclerView;
        private GuideStep listener;

        public ScrollTask() {
        }

        public ScrollTask(GuideStep listener) {
            this.listener = listener;
        }

        protected abstract View getItemView(T cardView);

        /**
         * Tells the optional guide step that it did not complete.
         */
        protected void cancel() {
            if (listener != null) {
                listener.complete(false);
            }
        }

        protected void onArrived(T cardView, View sibling) {
            if (listener != null) {
                listener.show();
            }
        }

        /**
         * Extra margin scrolled past the visible edge, 50 dp by default.
         */
        protected int getScrollOffset(T cardView, View sibling) {
            return DensityUtils.dpToPx(50);
        }
    }
}
