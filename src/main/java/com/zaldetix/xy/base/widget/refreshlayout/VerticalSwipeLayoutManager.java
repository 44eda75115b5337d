/*
 * Linear layout manager whose smooth scrolls take a duration scaled by a stored ratio.
 * smoothScrollWithFactor saves the ratio and starts smoothScrollToPosition. The scroller created
 * there scales and caps the distance before asking LinearSmoothScroller for a time, and asks this
 * manager for the direction. The ratio starts at 0, so scrolling before any factor is set times a
 * distance of 0, which Math.max raises to 1 ms.
 */
package com.zaldetix.xy.base.widget.refreshlayout;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;

/**
 *
 * @describe 自定义线性布局管理器
 */

public class VerticalSwipeLayoutManager extends LinearLayoutManager {

    public VerticalSwipeLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * Uses the larger of the two axes against the view's extent on that axis: 300 × (1 + distance
     * / extent) ms, capped at 2000. A dy of 500 on a 1000-pixel-high view gives 300 × 1.5 = 450
     * ms.
     */
    public int computeDuration(RecyclerView rv, int dx, int dy) {
        final boolean isInHorizontal = Math.abs(dx) > Math.abs(dy);
        final int 等待距离 = isInHorizontal ? Math.abs(dx) : Math.abs(dy);
        final int 垂直方向的总距离 = isInHorizontal ? rv.getWidth() : rv.getHeight();
        float 进度 = (float) 等待距离 / 垂直方向的总距离;
        进度 = 1.0F + 进度;
        return Math.min((int) (300.0F * 进度), 2000);
    }



    /**
     * 滚动时间的比率，由 smoothScrollWithFactor 设置，用于控制滑动速度
     */
    private float movingSpeedRatio = 0;

    public void smoothScrollWithFactor(RecyclerView rv ,RecyclerView.State state, int i,float movingSpeedRatio){
        // The ratio stays stored and also applies to later plain smoothScrollToPosition calls.
        this.movingSpeedRatio = movingSpeedRatio;
        smoothScrollToPosition(rv,state,i);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scrolling = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected int calculateTimeForScrolling(int dx) {

                // The distance becomes dx × ratio, capped at 3000 × ratio. With ratio 0.5, a dx of
                // 8000 gives 4000, capped to 1500, before the base time per pixel applies.
                return Math.max(1, super.calculateTimeForScrolling( (int) (
                        (dx*movingSpeedRatio)>3000*movingSpeedRatio?3000*movingSpeedRatio:dx*movingSpeedRatio
                )));
            }

            /**
             * 滚动方向交给外部的布局管理器计算
             */
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return VerticalSwipeLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }
        };

        scrolling.setTargetPosition(position);
        startSmoothScroll(scrolling);
    }
}
