/*
 * Draws a cross-fading morph from one view to another. startTransition snapshots both views'
 * drawing caches and their positions relative to this view, then runs a private Animation whose
 * frames only update shared fields (progress and the current rectangle) and invalidate. onDraw
 * paints both snapshots stretched into that rectangle with opposite alphas. When the animation
 * ends the onEnd callback runs, then both snapshots are recycled and the caches disabled. Each
 * view must yield a drawing cache for its size to be read.
 */
package com.zaldetix.xy.base.anim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ZuowuAnimationView extends View{
    public ZuowuAnimationView(Context context) {
        this(context, null);
    }

    public ZuowuAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZuowuAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private float firstX;
    private float firstY;
    private float firstWidth;
    private float firstHeight;
    private Bitmap firstBitmap;

    private float secondX;
    private float secondY;
    private float secondWidth;
    private float secondHeight;
    private Bitmap secondBitmap;

    private Paint paint;
    private boolean started = false;

    private TransitionAnimation transitionAnimation;

    private float progress;
    private float currentWidth;
    private float currentHeight;
    private float currentX;
    private float currentY;

    /**
     * Exponent for both the vertical path and the alpha curve; 1 makes them linear like the
     * horizontal movement.
     */
    private float power;

    private void initPaint() {
        paint = new Paint();
        transitionAnimation = new TransitionAnimation();
    }

    public void startTransition(final View firstView, final View secondView, int duration, float power, @Nullable final Runnable onStart, @Nullable final Runnable onEnd) {
        int[] l = new int[2];
        int[] globalPos = new int[2];
        getLocationInWindow(globalPos);

        this.power = power;

        firstView.setDrawingCacheEnabled(true);
        firstBitmap = firstView.getDrawingCache();
        firstWidth = firstBitmap.getWidth();
        firstHeight = firstBitmap.getHeight();
        firstView.getLocationInWindow(l);
        // Subtracting this view's window position turns window coordinates into local ones: a view
        // at (100, 300) with this view at (0, 50) yields firstX 100 and firstY 250.
        firstX = l[0] - globalPos[0];
        firstY = l[1] - globalPos[1];

        secondView.setDrawingCacheEnabled(true);
        secondBitmap = secondView.getDrawingCache();
        secondWidth = secondBitmap.getWidth();
        secondHeight = secondBitmap.getHeight();
        secondView.getLocationInWindow(l);
        secondX = l[0] - globalPos[0];
        secondY = l[1] - globalPos[1];

        transitionAnimation.setDuration(duration);
        transitionAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (onStart != null) onStart.run();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (onEnd != null) onEnd.run();

                // The bitmaps are released only after onEnd has run; any later onDraw meets null
                // bitmaps, and its catch drops the draw.
                firstBitmap.recycle();
                firstBitmap = null;
                firstView.setDrawingCacheEnabled(false);

                secondBitmap.recycle();
                secondBitmap = null;
                secondView.setDrawingCacheEnabled(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(transitionAnimation);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            Rect rect = new Rect((int) currentX,(int) currentY, (int) currentX + (int) currentWidth, (int) currentY + (int) currentHeight);
            // With power 2 and progress 0.5, the second snapshot draws at alpha 63 and the first
            // is drawn on top of it at 191.
            paint.setAlpha((int) (255 * (float) Math.pow(progress, power)));
            canvas.drawBitmap(secondBitmap, null, rect, paint);
            paint.setAlpha((int) (255 - 255 * (float) Math.pow(progress, power)));
            canvas.drawBitmap(firstBitmap, null, rect, paint);
        } catch (Throwable ignored) {

        }
    }

    private class TransitionAnimation extends Animation {

        public TransitionAnimation() {
            // Fill before and after keep the start and end frame values applied outside the run,
            // so the final rectangle and progress stay set once the animation ends.
            setFillBefore(true);
            setFillAfter(true);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            progress = interpolatedTime;
            currentWidth = firstWidth + (secondWidth - firstWidth) * interpolatedTime;
            currentHeight = firstHeight + (secondHeight - firstHeight) * interpolatedTime;
            currentX = firstX + (secondX - firstX) * interpolatedTime;
            // Only y uses the power curve, so with power 2 at t = 0.5 the rectangle is halfway
            // across in x but only a quarter of the way in y, giving a curved path.
            currentY = firstY + (float) Math.pow(interpolatedTime, power) * (secondY - firstY);
            invalidate();
        }
    }
}
