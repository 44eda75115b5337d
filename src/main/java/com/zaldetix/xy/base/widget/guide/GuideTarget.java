/*
 * Pairs a view to highlight with its tip text; the view is unavailable when null, not VISIBLE, or
 * zero-sized.
 */
package com.zaldetix.xy.base.widget.guide;

import android.view.View;

public class GuideTarget {
    public View view;
    public String text;

    public GuideTarget(View view, String text) {
        this.view = view;
        this.text = text;
    }

    public boolean isUnavailable() {
        return view == null || view.getVisibility() != View.VISIBLE || view.getWidth() == 0 || view.getHeight() == 0;
    }
}
