/*
 * Image view that zooms and pans a bitmap with its own matrix. A fit scale, the largest scale that
 * shows the whole bitmap, is recomputed whenever a bitmap arrives or the view is laid out. Each
 * scale change is clamped to between half and twice that value, then shifted so the image is
 * centered or covers the view. Scaling and translation accumulate in supportMatrix, which
 * AlbumPager drives through setScaleAt, postTranslateBy and animateScaleToCenter.
 */
package com.zaldetix.xy.base.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.request.target.SimpleTarget;

class AlbumImage extends ImageView {

    public SimpleTarget<Bitmap> imageTarget;
    public AlbumImage(Context context) {
        super(context);
        initMatrices();
    }

    /**
     * baseMatrix is never changed after creation, so the drawn matrix equals supportMatrix.
     */
    private Matrix baseMatrix;
    private Matrix supportMatrix;
    private Matrix drawMatrix;

    private final float[] matrixValues = new float[9];

    private Bitmap bitmap;

    private float minScaleRatio;

    private float maxScaleRatio;

    /**
     * Negative until the first layout with a bitmap; setScaleAt ignores calls until then.
     */
    private float fitScale;

    private float getMatrixScaleX(Matrix m) {
        return getMatrixValue(m, Matrix.MSCALE_X);
    }

    private float getMatrixValue(Matrix m, int valueIndex) {
        m.getValues(matrixValues);
        return matrixValues[valueIndex];
    }

    private final Handler handler = new Handler();

    // Scales linearly towards targetScale over duration milliseconds.
    private void animateTo(final float targetScale, final float focusX, final float focusY, final float duration) {
        // deltaScale is scale per millisecond: going from 1.0 to 1.5 over 200 ms gives 0.0025, so
        // at 100 ms the scale is 1.25. Each frame reposts itself until the elapsed time, capped at
        // duration, reaches it, so the last frame lands on the target.
        final float deltaScale = (targetScale - getCurrentScale()) / duration;
        final long startTime = System.currentTimeMillis();
        final float startScale = getCurrentScale();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                float t = Math.min(duration, now - startTime);
                float newScale = startScale + deltaScale * t;
                setScaleAt(newScale, focusX, focusY);
                if (t < duration) {
                    handler.post(this);
                }
            }
        });
    }

    // Centers the image when smaller than the view, otherwise keeps its edges from leaving the view.
    private void fixBounds(boolean fixX, boolean fixY) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = getDrawMatrix();
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(rect);
        final float h = rect.height();
        final float w = rect.width();
        float deltaY = 0;
        if (fixY) {
            final int viewHeight = getHeight();
            if (h < viewHeight) {
                // Example: a view 1920 high and an image 540 high with its top at 100 gives deltaY
                // 590, moving the top to 690.
                deltaY = (viewHeight - h) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < viewHeight) {
                deltaY = getHeight() - rect.bottom;
            }
        }
        float deltaX = 0;
        if (fixX) {
            final int viewWidth = getWidth();
            if (w < viewWidth) {
                deltaX = (viewWidth - w) / 2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }
        }
        postTranslateBy(deltaX, deltaY);
        setImageMatrix(getDrawMatrix());
    }


    public AlbumImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMatrices();
    }

    public AlbumImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initMatrices();
    }

    private void initMatrices() {
        baseMatrix = new Matrix();
        supportMatrix = new Matrix();
        drawMatrix = new Matrix();

        bitmap = null;

        minScaleRatio = .5f;
        maxScaleRatio = 2f;
        fitScale = -1;

        setScaleType(ScaleType.MATRIX);
    }

    private void updateFitScale() {
        if (bitmap == null) {
            return;
        }
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (viewWidth * viewHeight == 0) {
            return;
        }
        // Example: a 1080x1920 view with a 2000x1000 bitmap gives 0.54 and 1.92, so fitScale is
        // 0.54. Each call resets the scale to fit, so a relayout discards any zoom.
        float scaleX = 1f * (float) viewWidth / (float) bitmap.getWidth();
        float scaleY = 1f * (float) viewHeight / (float) bitmap.getHeight();
        fitScale = Math.min(scaleX, scaleY);
        setScaleAt(fitScale, viewWidth / 2, viewHeight / 2);
    }

    private Matrix getDrawMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(supportMatrix);
        return drawMatrix;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void animateScaleToCenter(float scale, float duration) {
        animateTo(scale, getWidth() / 2, getHeight() / 2, duration);
    }

    public void setScaleAt(float newScale, float cx, float cy) {
        if (fitScale < 0) {
            return;
        }
        // With fitScale 0.54 the scale stays between 0.27 and 1.08. Scaling by the ratio to the
        // current scale about (cx, cy) keeps that point still before fixBounds shifts the image.
        if (newScale < minScaleRatio * fitScale) {
            newScale = minScaleRatio * fitScale;
        }
        if (newScale > maxScaleRatio * fitScale) {
            newScale = maxScaleRatio * fitScale;
        }
        float delta = newScale / getCurrentScale();
        supportMatrix.postScale(delta, delta, cx, cy);
        setImageMatrix(getDrawMatrix());
        fixBounds(true, true);
    }

    /**
     * Throws when no bitmap is set; AlbumPager checks getBitmap before calling this.
     */
    public float getBitmapWidth() {
        return bitmap.getWidth();
    }

    public void postTranslateBy(float dx, float dy) {
        supportMatrix.postTranslate(dx, dy);
        setImageMatrix(getDrawMatrix());
    }

    public float getBitmapHeight() {
        return bitmap.getHeight();
    }

    public float getFitScale() {
        return fitScale;
    }

    /**
     * Reads only the X scale, which stands for both axes because scaling always uses equal
     * factors.
     */
    public float getCurrentScale() {
        return getMatrixScaleX(supportMatrix);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateFitScale();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        updateFitScale();
    }
}
