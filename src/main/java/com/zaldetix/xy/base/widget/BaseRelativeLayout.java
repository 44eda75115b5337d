/*
 * Reads two ratio integers from styled attributes at construction and applies them in onMeasure.
 * There both measure specs become EXACTLY, so children are laid out against the forced size.
 */
package com.zaldetix.xy.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zaldetix.xy.R;

/**
 * RelativeLayout whose height follows its width by the ratio ratioHeight / ratioWidth when both are set.
 */
public class BaseRelativeLayout extends RelativeLayout {
  private int ratioWidth;
  private int ratioHeight;

  public BaseRelativeLayout(Context context) {
    super(context);
    initAttributes(context, null);
  }

  public BaseRelativeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    initAttributes(context, attrs);
  }

  public BaseRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initAttributes(context, attrs);
  }

  private void initAttributes(Context context, AttributeSet attrs) {
    // Indexes 0 and 1 of R.styleable.Base give the ratios, with a default of 0, which turns the
    // ratio off. recycle runs even if reading fails.
    TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Base);
    try {
      ratioWidth = ta.getInt(0, 0);
      ratioHeight = ta.getInt(1, 0);
    } catch (Throwable ignore) {
    } finally {
      ta.recycle();
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // A zero or negative part keeps the normal measurement.
    if (ratioWidth <= 0 || ratioHeight <= 0) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    } else {
      int width = MeasureSpec.getSize(widthMeasureSpec);
      // Integer division truncates: a width of 1080 at 16:9 gives 1080 × 9 / 16 = 607. The
      // incoming height spec is ignored.
      int height = MeasureSpec.getSize(widthMeasureSpec) * ratioHeight / ratioWidth;
      super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
              MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
  }

}
