/*
 * Dimming layer that covers its parent with translucent black and erases a blurred rounded
 * rectangle around a target view. highlight computes that rectangle and invalidates. clear empties
 * it, after which onDraw draws nothing, so the layer becomes fully transparent.
 */
package com.zaldetix.xy.base.widget.guide;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;

class HighlightView extends View {
    public static final int MASK_COLOR = Color.argb((int) (255 * 0.55f), 0, 0, 0);
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public RectF highlightRect = new RectF(0, 0, 0, 0);
    private BlurMaskFilter blurFilter = new BlurMaskFilter(12f, BlurMaskFilter.Blur.NORMAL);
    private PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

    public HighlightView(Context context) {
        super(context);
        // A software layer is needed for the blur mask filter and the CLEAR transfer mode to erase
        // the mask drawn just before them.
        setLayerType(LAYER_TYPE_SOFTWARE, paint);
    }

    public RectF highlight(View view) {
        int[] location = new int[2];
        this.getLocationInWindow(location);
        int selfLeft = location[0];
        int selfTop = location[1];

        int[] locationTarget = new int[2];
        view.getLocationInWindow(locationTarget);

        int left = locationTarget[0] - selfLeft;
        int top = locationTarget[1] - selfTop;
        // Both locations are window coordinates, so their difference is the target's offset inside
        // this view, padded by 12 px on each side. Example: a 200x50 target at relative (100,228)
        // gives (88,216) to (312,290).
        highlightRect.set(left - 12, top - 12, left + 12 + view.getWidth(), top + 12 + view.getHeight());
        invalidate();
        return highlightRect;
    }

    public void clear() {
        highlightRect.setEmpty();
        invalidate();
    }

    public boolean isCleared() {
        return highlightRect.isEmpty();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!highlightRect.isEmpty()) {
            paint.setXfermode(null);
            paint.setMaskFilter(null);
            paint.setColor(MASK_COLOR);
            canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), paint);

            paint.setColor(Color.TRANSPARENT);
            paint.setMaskFilter(blurFilter);
            paint.setXfermode(clearMode);

            canvas.drawRoundRect(highlightRect, 10, 10, paint);
        }
    }
}
