package com.zaldetix.xy.base.widget.refreshlayout;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.utils.DensityUtils;

/**
 * 卡片基类.<br>
 * The card itself is never laid out: it inflates getLayoutId() as its inner view, which is what
 * lists and layouts show (getInnerView()). For a RecyclerView the inner view is wrapped together
 * with the load-more footer (getInnerViewForRecyclerView()), and the wrapper carries the card in
 * the tag R.id.about_vertion so PullRefreshLayout can find the card of a position.
 */
public abstract class BaseCardView extends View {
    /**
     * Position in the adapter and item count, set by RefreshAdapter before every bind.
     */
    public int position;
    public int itemCount;

    /**
     * 卡片内容布局
     */
    protected View innerView;

    /**
     * 列表底部的加载更多
     */
    protected TextView loadMoreView;

    private LinearLayout recyclerItemView;

    public BaseCardView(Context context) {
        super(context);
        initCard(context);
    }

    public BaseCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCard(context);
    }

    public BaseCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCard(context);
    }

    private void initCard(Context context) {
        recyclerItemView = new LinearLayout(context);
        recyclerItemView.setOrientation(LinearLayout.VERTICAL);
        recyclerItemView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        recyclerItemView.setTag(R.id.about_vertion, this);
        // Inflated against the wrapper so the root keeps its layout attributes, but not attached:
        // lists that take getInnerView() need a view without parent.
        innerView = LayoutInflater.from(context).inflate(getLayoutId(), recyclerItemView, false);

        loadMoreView = new TextView(context);
        loadMoreView.setGravity(Gravity.CENTER);
        loadMoreView.setTextColor(Color.parseColor("#999999"));
        loadMoreView.setTextSize(13);
        int padding = DensityUtils.dpToPx(12);
        loadMoreView.setPadding(padding, padding, padding, padding);
        loadMoreView.setVisibility(GONE);
        initViews();
    }

    /**
     * 卡片布局
     */
    public abstract int getLayoutId();

    /**
     * 查找控件, 布局加载后调用
     */
    protected abstract void initViews();

    /**
     * 绑定数据
     */
    public abstract void setInfo(Object info);

    public final <T extends View> T findView(int id) {
        return innerView.findViewById(id);
    }

    public final View getInnerView() {
        return innerView;
    }

    /**
     * The inner view followed by the load-more footer, as the RecyclerView item.
     */
    public final View getInnerViewForRecyclerView() {
        if (innerView.getParent() == null) {
            recyclerItemView.addView(innerView);
            recyclerItemView.addView(loadMoreView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return recyclerItemView;
    }

    /**
     * Width of the RecyclerView item, for cards in a horizontal list.
     */
    public final void setInnerViewForRecyclerViewWidth(int width) {
        ViewGroup.LayoutParams params = recyclerItemView.getLayoutParams();
        params.width = width;
        recyclerItemView.setLayoutParams(params);
    }

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getContext();
    }

    /**
     * The footer shows on the last card only: the loading text while more data can come, the
     * no-more text at the end of the data. An empty text hides it, and so does a fixed item width,
     * which puts the card in a horizontal list.
     *
     * @param isLast whether this card is the last item
     * @param noMore whether there is no more data
     */
    public void setFooterState(boolean isLast, boolean noMore) {
        boolean vertical = recyclerItemView.getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT;
        String text = isLast && vertical ? (noMore ? getRefreshNoMoreText() : getRefreshLoadingText()) : null;
        if (TextUtils.isEmpty(text)) {
            loadMoreView.setVisibility(GONE);
        } else {
            loadMoreView.setText(text);
            loadMoreView.setVisibility(VISIBLE);
        }
    }

    protected String getRefreshLoadingText() {
        return "加载中...";
    }

    protected String getRefreshNoMoreText() {
        return "没有更多了";
    }

    /**
     * The card is not shown itself, so its background is the inner view's.
     */
    @Override
    public void setBackgroundColor(int color) {
        innerView.setBackgroundColor(color);
    }
}
