/*
 * A horizontal tab strip: a RecyclerView fills the view, with one fade view laid over its left
 * edge and one over its right. Subclasses give the strip height, the fade widths and the fade
 * backgrounds. onMeasure sizes every child from these, and onLayout pins the fades to the edges.
 * The recycler is added first, so the fades draw above it.
 */
package com.zaldetix.xy.base.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseTabView extends ViewGroup {

    private RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    protected View leftFadeView;
    protected View rightFadeView;

    public BaseTabView(Context context) {
        super(context);
        init(context);
    }

    public BaseTabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseTabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * This runs from every constructor, so getLeftFadeBgResId and getRightFadeBgResId are called
     * before subclass fields are initialized; they should return constants.
     */
    private void init(Context context) {
        recyclerView = new RecyclerView(getContext());
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        addView(recyclerView);

        leftFadeView = new View(getContext());
        leftFadeView.setBackgroundResource(getLeftFadeBgResId());
        addView(leftFadeView);
        rightFadeView = new View(getContext());
        rightFadeView.setBackgroundResource(getRightFadeBgResId());
        addView(rightFadeView);
    }

    public void scrollToTab(int position) {
        // The layout manager animates toward the position instead of jumping to it, using a
        // freshly made State.
        layoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), position);
    }

    protected abstract int getMyHeight();

    protected abstract int getLeftFadeBgResId();

    protected abstract int getRightFadeBgResId();

    protected abstract int getLeftFadeWidth();

    protected abstract int getRightFadeWidth();

    @Override
    protected void onLayout(boolean b, int i, int i1, int i2, int i3) {
        // The recycler and the left fade start at (0,0), and the right fade ends at the measured
        // width. Padding only reduces their measured sizes.
        recyclerView.layout(0, 0, recyclerView.getMeasuredWidth(), recyclerView.getMeasuredHeight());
        leftFadeView.layout(0, 0, leftFadeView.getMeasuredWidth(), leftFadeView.getMeasuredHeight());
        rightFadeView.layout(getMeasuredWidth() - rightFadeView.getMeasuredWidth(), 0, getMeasuredWidth(), rightFadeView.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This replaces what super.onMeasure set. The width is the width spec's size whatever its
        // mode, and the height is getMyHeight. With a height of 120 and 10 px padding at top and
        // bottom, each child is measured 100 high.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), getMyHeight());
        leftFadeView.measure(
                MeasureSpec.makeMeasureSpec(getLeftFadeWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        rightFadeView.measure(
                MeasureSpec.makeMeasureSpec(getRightFadeWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        recyclerView.measure(
                MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

}
