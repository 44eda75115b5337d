/*
 * Pull-to-refresh header that turns a pull distance and a refresh status into visibility, prompt
 * text and icon motion. The icon turns with the pull, then spins with a loaded animation while
 * refreshing.
 */
package com.zaldetix.xy.base.widget.refreshlayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldetix.xy.R;

public class BaseHeaderView extends FrameLayout implements IRefreshLayoutHeaderListener {
    private ImageView icon;
    private TextView textView;
    private TextView titleView;

    public BaseHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public void reset() {
    }

    // refreshStatus: 0 pulling down, 1 refreshing, 2 refresh done
    @Override
    public void onProgress(float progress, int refreshStatus) {

        setVisibility(progress > 0 ? VISIBLE : GONE);

        // Progress is divided by the lock height, which is the header height minus its title.
        // Above 1, the prompt switches to release-to-refresh. A value of 0.25 rotates the icon 90
        // degrees.
        float realProgress = progress / getLockHeight();
        if (realProgress <= 0f) {
            // A fully retracted header stops any spin left over from refreshing.
            icon.clearAnimation();
        }

        if (refreshStatus == 0 && realProgress > 0) {
            if (realProgress > 1) {
                textView.setText("放手刷新");
            } else {
                textView.setText("下拉刷新");
            }
            icon.setRotation(realProgress * 360f);
        } else if (refreshStatus == 1) {
            // Repeated refreshing callbacks start the spin only while no animation has started on
            // the icon.
            if (icon.getAnimation() == null || !icon.getAnimation().hasStarted()) {
                textView.setText("加载中...");

                Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.loading);
                LinearInterpolator interpolator = new LinearInterpolator();
                rotate.setInterpolator(interpolator);
                icon.startAnimation(rotate);
            }
        } else if (refreshStatus == 2) {
            textView.setText("加载完成");
        }
    }

    protected void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.cardview_baseheader, this);
        icon = findViewById(R.id.icon);
        textView = findViewById(R.id.text);
        titleView = findViewById(R.id.title);
    }

    public float getLockHeight() {
        return getMeasuredHeight() - titleView.getMeasuredHeight();
    }
}
