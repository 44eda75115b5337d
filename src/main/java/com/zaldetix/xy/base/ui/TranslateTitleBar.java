package com.zaldetix.xy.base.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Title bar for screens drawn under a transparent status bar; binding it to its activity also
 * sets up the status-bar spacer above the bar.
 */
public class TranslateTitleBar extends BaseTitleBar {
    private boolean backgroundsSaved;
    private Drawable barBackground;
    private Drawable headerBackground;

    public TranslateTitleBar(Context context) {
        super(context);
    }

    public TranslateTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The back button finishes the activity, and the status bar is made transparent.
     *
     * @param translucentStatusBar true: no spacer, the bar starts at the top of the screen
     */
    public void bindActivity(Activity activity, boolean translucentStatusBar) {
        bindActivity(activity);
        adjustForStatusBar(activity, translucentStatusBar);
    }

    /**
     * Lays the bar out again, after its spacer height changed.
     */
    public void refresh() {
        translateHeader.requestLayout();
    }

    /**
     * true: the bar and its status-bar spacer show what lies behind them; false: their own
     * backgrounds.
     */
    public void setTransparent(boolean transparent) {
        View bar = getBackGroundView();
        if (!backgroundsSaved) {
            barBackground = bar.getBackground();
            headerBackground = translateHeader.getBackground();
            backgroundsSaved = true;
        }
        bar.setBackground(transparent ? null : barBackground);
        translateHeader.setBackground(transparent ? null : headerBackground);
    }
}
