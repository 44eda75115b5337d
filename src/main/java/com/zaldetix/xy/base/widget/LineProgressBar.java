/*
 * Draws a horizontal progress bar as two stroked lines across the view's full width: a background
 * line, then a progress line whose length is the set percent of that width. Colors come from
 * layout attributes if present, else from the application's green and grey resources. The stroke
 * thickness is the view's measured height, read on the first draw. setPercent stores the value and
 * requests a redraw.
 */
package com.zaldetix.xy.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

import com.zaldetix.xy.R;
import com.zaldetix.xy.base.PDApplication;

public class LineProgressBar extends View {
    /**
     * Resolved once at class load through the application singleton, so that instance must exist
     * before the first bar is created.
     */
    private static final int defaultProgressColor = PDApplication.getInstance().getResources().
            getColor(R.color.master_green_color);
    private static final int defaultBackgroundColor = PDApplication.getInstance().getResources().
            getColor(R.color.master_grey_color);

    private int progressColor = defaultProgressColor;
    private int backgroundColor = defaultBackgroundColor;

    /**
     * Stays zero until the first onDraw, so a zero value also marks that the measured size has not
     * been read yet.
     */
    private float strokeWidth;
    private Paint backgroundPaint;
    private Paint progressPaint;

    private float measuredWidth;

    private float percent;

    private PaintFlagsDrawFilter drawFilter;

    public LineProgressBar(Context context) {
        super(context);
        init(context, null);
    }

    public LineProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LineProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Reuses the NumberProgressBar styleable and reads only the colors at index 2 and 1;
            // recycle in finally runs even if reading throws.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberProgressBar);
            try {
                progressColor = a.getColor(2, defaultProgressColor);
                backgroundColor = a.getColor(1, defaultBackgroundColor);
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                a.recycle();
            }
        }

        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.STROKE);

        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);

        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);

        // Example: a 200 by 10 view gets a 10 px stroke, so both lines run at y = 5 and fill the
        // height.
        if (strokeWidth == 0) {
            strokeWidth = this.getMeasuredHeight();
            measuredWidth = this.getMeasuredWidth();
            backgroundPaint.setStrokeWidth(strokeWidth);
            progressPaint.setStrokeWidth(strokeWidth);
        }

        canvas.drawLine(0, strokeWidth / 2, this.measuredWidth, strokeWidth / 2, backgroundPaint);
        // Percent is on a 0 to 100 scale; with 25 on that view the progress line ends at x = 50,
        // drawn over the background.
        canvas.drawLine(0, strokeWidth / 2, this.measuredWidth * percent / 100, strokeWidth / 2, progressPaint);
    }

    public void setPercent(float percent) {
        this.percent = percent;
        invalidate();
    }

}
