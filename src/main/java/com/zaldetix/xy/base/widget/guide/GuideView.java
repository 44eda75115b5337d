/*
 * Full-screen overlay that dims the activity, cuts a hole around one step's target and places a
 * tip bubble beside it. It is added to the activity's content frame lazily, on the first step
 * whose target is available, and each later showStep reuses the same children. A click on the
 * overlay, after the tip's fade-in, clears the highlight and completes the step, which moves the
 * chain forward. Steps with unavailable targets are completed at once with false.
 */
package com.zaldetix.xy.base.widget.guide;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.net.ApiClient;
import com.zaldetix.xy.base.ui.BaseActivity;
import com.zaldetix.xy.utils.ClickUtils;
import com.zaldetix.xy.utils.DensityUtils;

/*package*/
class GuideView extends ViewGroup {
    /**
     * Gap kept between the tip and the overlay edges, also used as the tip's inner padding.
     */
    private static final int MARGIN = DensityUtils.dpToPx(5);
    private Activity activity;
    private HighlightView highlight;
    private TextView tipView;
    private boolean arrowUp;
    private boolean arrowLeft;
    /**
     * Padded target bounds in this view's coordinates, the same object HighlightView holds; while
     * null, onLayout leaves the tip unplaced.
     */
    private RectF targetRect;
    /**
     * Last drawable applied to the tip, so onLayout reloads the background only when the arrow
     * combination changes.
     */
    private int backgroundRes;

    public GuideView(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    private void attachTo(Activity activity) {
        final FrameLayout rootView = activity.findViewById(android.R.id.content);

        highlight = new HighlightView(activity);
        addView(highlight);

        tipView = new TextView(activity);
        tipView.setTextColor(getResources().getColor(R.color.master_white_color));
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textsize_h3));
        tipView.setPadding(MARGIN, MARGIN, MARGIN, MARGIN);


        updateBackground();
        addView(tipView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Measure and layout only run once the overlay is added here, so highlight and tipView
        // already exist when onMeasure and onLayout use them.
        rootView.addView(this);

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches are consumed only while INVISIBLE; otherwise returning false lets the
                // click listener set in showStep receive them.
                return getVisibility() == INVISIBLE;
            }
        });
    }

    private void layoutAt(View view, float left, float top) {
        view.layout((int) left, (int) top, (int) left + view.getMeasuredWidth(), (int) top + view.getMeasuredHeight());
    }

    private int getBackgroundForArrow() {
        if (arrowUp) {
            if (arrowLeft) {
                return R.drawable.bg_guide_up_left;
            } else {
                return R.drawable.bg_guide_up_right;
            }
        } else {
            if (arrowLeft) {
                return R.drawable.bg_guide_down_left;
            } else {
                return R.drawable.bg_guide_down_right;
            }
        }
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void showStep(final GuideStep step) {
        // A missing or unavailable target goes straight to the next step without attaching the
        // overlay.
        if (step == null || step.getTarget() == null || step.getTarget().isUnavailable()) {
            if (step != null) {
                step.complete(false);
            }
            return;
        }

        if (highlight == null) {
            attachTo(activity);
        }
        targetRect = highlight.highlight(step.getTarget().view);
        tipView.setText(step.getTarget().text);
        requestLayout();

        // Reset the alpha, then fade the tip in over 500 ms; the click handler ignores clicks
        // while this animator runs.
        tipView.setAlpha(1f);
        final ObjectAnimator animator = ObjectAnimator.ofFloat(tipView, "alpha", 0f, 1f);
        animator.setDuration(500);
        animator.start();

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // One tap completes a step at most once: clicks during the fade-in, after the
                // highlight is cleared, or flagged as fast by ClickUtils are dropped.
                if (animator.isRunning() || highlight.isCleared() || ClickUtils.isFastClick()) {
                    return;
                }
                tipView.setAlpha(0f);
                highlight.clear();
                step.complete(true);
            }
        });
    }

    public void updateBackground() {
        tipView.setBackgroundResource(getBackgroundForArrow());
    }

    public ApiClient getDelegate() {
        // The context must be a BaseActivity; GuideStep posts the delayed start of the chain on
        // the handler returned here.
        return ((BaseActivity) getContext()).apiClient.getHandler();
    }

    //布局tipView和highlightView
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        float targetLeft = 0f;
        float targetTop = 0f;
        // The highlight always fills the overlay from its origin.
        layoutAt(highlight, 0f, 0f);


        if (targetRect != null) {
            // The horizontal cascade is: start at the left margin if the tip cannot fit with both
            // margins, else left-align with the target, else right-align with the target.
            if (tipView.getMeasuredWidth() + 2 * MARGIN >= getMeasuredWidth()) {
                //tip过长，上下左右都现实不全
                arrowLeft = true;
                targetLeft = MARGIN;

            } else if (targetRect.left + tipView.getMeasuredWidth() + MARGIN <
                    getMeasuredWidth() || targetRect.right - tipView.getMeasuredWidth() - MARGIN < 0f) {
                //左对齐可以容纳

                targetLeft = targetRect.left;
                // A left-aligned tip is clamped so it never starts inside the left margin.
                if (targetLeft < MARGIN) {
                    targetLeft = MARGIN;
                }
                arrowLeft = true;

            } else {
                //右对齐
                targetLeft = targetRect.right - tipView.getMeasuredWidth();

                // Example: overlay width 1000, MARGIN 10, tip width 300, target 800 to 900.
                // Left-align fails because 800+300+10 is not below 1000, and 900-300-10 is not
                // below 0. The tip is right-aligned at 600, and 600+300+10 stays within 1000.
                if (targetLeft + tipView.getMeasuredWidth() + MARGIN > getMeasuredWidth()) {
                    //right-align will overflow
                    targetLeft = getMeasuredWidth() - MARGIN - tipView.getMeasuredWidth();
                }

                arrowLeft = false;
            }

            // The tip goes below the target unless it would pass the bottom margin. Example:
            // height 1600, target bottom 1500, tip height 150; 1500+150+10 is greater than 1600,
            // so the top becomes target.top minus 150.
            if (targetRect.bottom + tipView.getMeasuredHeight() + MARGIN > getMeasuredHeight()) {
                //view overflows
                targetTop = targetRect.top - tipView.getMeasuredHeight();
                arrowUp = true;
            } else {
                //tip在目标view下方显示
                arrowUp = false;
                targetTop = targetRect.bottom;
            }

            final int bg = getBackgroundForArrow();
            if (backgroundRes != bg) {
                backgroundRes = bg;
                updateBackground();
            }

            layoutAt(tipView, targetLeft, targetTop);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        highlight.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY));

        // Tip width is capped at the overlay width minus both margins; if the tip still measures
        // wider, the second pass forces exactly that width.
        tipView.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) - 2 * MARGIN, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.UNSPECIFIED));
        if (tipView.getMeasuredWidth() > MeasureSpec.getSize(widthMeasureSpec) - 2 * MARGIN) {
            tipView.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) - 2 * MARGIN, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.UNSPECIFIED));
        }
    }
}
