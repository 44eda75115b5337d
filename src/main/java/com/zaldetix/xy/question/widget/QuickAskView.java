package com.zaldetix.xy.question.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldetix.xy.utils.DensityUtils;

import java.util.ArrayList;

/**
 * @Description: 首页快速提问的扇形菜单。菜单项排在以视图底部中点为圆心的一段圆弧上，
 * 角度以正上方为 0 度、向左为负；点击菜单项以外的地方收起菜单。
 */
public class QuickAskView extends FrameLayout implements View.OnClickListener {
    private static final int ANIMATION_DURATION = 200;

    private final ArrayList<View> itemViews = new ArrayList<View>();
    private double startAngle;
    private double endAngle;
    private int radius;
    private int bottomOffset;
    private Callback callback;

    public QuickAskView(Context context) {
        this(context, null);
    }

    public QuickAskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.parseColor("#99000000"));
        setOnClickListener(this);
        setVisibility(GONE);
    }

    public void setiQuickAskViewCallBack(Callback callback) {
        this.callback = callback;
    }

    /**
     * Removes every item, so the next layout call starts from an empty fan.
     */
    public void clear() {
        for (View itemView : itemViews) {
            removeView(itemView);
        }
        itemViews.clear();
    }

    /**
     * Places the items evenly from startAngle to endAngle (degrees) on a circle of radiusDp,
     * centred bottomDp above the bottom middle of this view. A single item sits at startAngle.
     */
    public void layout(double startAngle, double endAngle, int radiusDp, int bottomDp, Item... items) {
        this.startAngle = startAngle;
        this.endAngle = endAngle;
        this.radius = DensityUtils.dpToPx(radiusDp);
        this.bottomOffset = DensityUtils.dpToPx(bottomDp);
        for (final Item item : items) {
            LinearLayout itemView = new LinearLayout(getContext());
            itemView.setOrientation(LinearLayout.VERTICAL);
            itemView.setGravity(Gravity.CENTER_HORIZONTAL);

            ImageView iconView = new ImageView(getContext());
            iconView.setImageResource(item.iconRes);
            itemView.addView(iconView, new LinearLayout.LayoutParams(DensityUtils.dpToPx(50), DensityUtils.dpToPx(50)));

            TextView textView = new TextView(getContext());
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            textView.setText(item.text);
            itemView.addView(textView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            itemView.setOnClickListener(item.clickListener);
            addView(itemView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            itemViews.add(itemView);
        }
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int count = itemViews.size();
        int centerX = (right - left) / 2;
        int centerY = (bottom - top) - bottomOffset;
        for (int i = 0; i < count; i++) {
            View itemView = itemViews.get(i);
            double angle = count == 1 ? startAngle : startAngle + (endAngle - startAngle) * i / (count - 1);
            double radians = Math.toRadians(angle);
            int x = centerX + (int) Math.round(radius * Math.sin(radians));
            int y = centerY - (int) Math.round(radius * Math.cos(radians));
            int width = itemView.getMeasuredWidth();
            int height = itemView.getMeasuredHeight();
            itemView.layout(x - width / 2, y - height / 2, x - width / 2 + width, y - height / 2 + height);
        }
    }

    public void show() {
        setVisibility(VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(ANIMATION_DURATION);
        startAnimation(animation);
        if (callback != null) {
            callback.onShow();
        }
    }

    /**
     * Hides the menu, fading out when animated; does nothing while already hidden.
     */
    public void hide(boolean animated) {
        if (getVisibility() != VISIBLE) {
            return;
        }
        if (animated) {
            AlphaAnimation animation = new AlphaAnimation(1f, 0f);
            animation.setDuration(ANIMATION_DURATION);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setVisibility(GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            startAnimation(animation);
        } else {
            setVisibility(GONE);
        }
        if (callback != null) {
            callback.onHide();
        }
    }

    /**
     * A tap on the dimmed background closes the menu.
     */
    @Override
    public void onClick(View v) {
        hide(true);
    }

    public static class Item {
        final int iconRes;
        final String text;
        final View.OnClickListener clickListener;

        public Item(int iconRes, String text, View.OnClickListener clickListener) {
            this.iconRes = iconRes;
            this.text = text;
            this.clickListener = clickListener;
        }
    }

    public interface Callback {
        void onShow();

        void onHide();
    }
}
