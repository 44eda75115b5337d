/*
 * Draws a circular progress ring with the whole-number percentage written in its center.
 * Construction takes the stroke width and colors from layout attributes, or falls back to 3 dp and
 * the application's green and grey. The first onDraw derives the circle geometry and text position
 * from the measured size and caches them. Each draw then paints a full background circle, a
 * clockwise arc for the percent starting at the top, and the label; setPercent stores a 0 to 100
 * value and requests a redraw.
 */
package com.zaldetix.xy.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.PDApplication;
import com.zaldetix.xy.utils.DensityUtils;

public class NumberProgressBar extends View {
    /**
     * Static defaults resolve at class load through DensityUtils and the application singleton,
     * which must be ready before the first instance.
     */
    private static final int defaultStrokeWidth = DensityUtils.dpToPx(3.0F);
    private static final int defaultProgressColor = PDApplication.getInstance().getResources().
            getColor(R.color.master_green_color);
    private static final int defaultBackgroundColor = PDApplication.getInstance().getResources().
            getColor(R.color.master_grey_color);

    private int progressColor = defaultProgressColor;
    private int backgroundColor = defaultBackgroundColor;

    private float strokeWidth = defaultStrokeWidth;

    private Paint textPaint;
    private Paint backgroundPaint;
    private Paint progressPaint;

    private RectF arcBounds;
    private float radius;
    private float centerX;
    private float centerY;

    private float textWidth;
    private float textX;
    private float textY;

    private float percent;

    private PaintFlagsDrawFilter drawFilter;

    public NumberProgressBar(Context context) {
        super(context);
        init(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public NumberProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberProgressBar);
            try {
                // Index 0 is read as a pixel dimension; the same width is applied to both ring
                // paints below.
                strokeWidth = a.getDimension(0, defaultStrokeWidth);
                progressColor = a.getColor(2, defaultProgressColor);
                backgroundColor = a.getColor(1, defaultBackgroundColor);
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                a.recycle();
            }
        }

        textPaint = new Paint();
        // The label shares the background color.
        textPaint.setColor(backgroundColor);
        textPaint.setStyle(Paint.Style.STROKE);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setStyle(Paint.Style.STROKE);

        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStyle(Paint.Style.STROKE);

        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);

        // Runs once, on the first draw after measurement; a null arcBounds marks that the geometry
        // has not been cached yet.
        if (arcBounds == null) {
            // Example: a 100 by 100 view with stroke 6 gives center (50, 50), radius 47 and bounds
            // 3 to 97, so the stroke's outer edge meets the view edge.
            radius = this.getMeasuredWidth() / 2 - strokeWidth / 2;
            centerX = this.getMeasuredWidth() / 2;
            centerY = this.getMeasuredHeight() / 2;
            arcBounds = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
            // Text size is the ring's inner radius over 1.2, about 36.7 in that example; textX
            // centers the widest label, 100%.
            textPaint.setTextSize((radius - strokeWidth / 2) / 1.2f);
            textWidth = textPaint.measureText("100%");
            Paint.FontMetrics fM = textPaint.getFontMetrics();
            // Places the baseline so the font's top-to-bottom box is vertically centered on
            // centerY.
            textY = (fM.bottom - fM.top) / 2 - fM.bottom + centerY;
            textX = centerX - textWidth / 2;
        }

        canvas.drawCircle(centerX, centerY, radius, backgroundPaint);
        // -90 degrees starts at the top; 25 percent sweeps 90 degrees clockwise.
        canvas.drawArc(arcBounds, -90, 360 * percent / 100, false, progressPaint);
        // Leading spaces pad shorter labels toward the width of 100% so the fixed textX keeps them
        // near center; the int cast truncates, so 9.9 shows as 9%.
        if (percent < 10) {
            canvas.drawText(String.format("  %s%%", (int) percent), textX, textY, textPaint);
        } else if (percent < 100) {
            canvas.drawText(String.format(" %s%%", (int) percent), textX, textY, textPaint);
        } else {
            canvas.drawText(String.format("%s%%", (int) percent), textX, textY, textPaint);
        }
    }

    public void setPercent(float percent) {
        this.percent = percent;
        invalidate();
    }

}
