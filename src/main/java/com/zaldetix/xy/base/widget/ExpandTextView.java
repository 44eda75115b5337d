/*
 * Shows text cut to a given number of lines with an ellipsis at the end. Tapping cut-off text
 * removes the line limit and reports true to the ExpandListener. Tapping text that is not cut off
 * passes the tap on to a view the caller supplies.
 */
package com.zaldetix.xy.base.widget;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A view shows part of the text by default, then user may click to expand to see the entire content
 *
 */
public class ExpandTextView extends TextView {

    public interface ExpandListener {
        void onExpandChanged(boolean isExpanded);
    }

    /**
     * Set through setiExpandTextViewInterface; when it is null, expansion is not reported.
     */
    private ExpandListener listener;

    public ExpandTextView(Context context) {
        super(context);
        init();
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpandTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * This only notifies the listener; the callers change the line limit.
     */
    private void setExpanded(boolean expanded) {
        if (listener != null) {
            listener.onExpandChanged(expanded);
        }
    }

    private boolean isEllipsized() {
        Layout layout = getLayout();
        if (layout != null) {
            // Only the last laid-out line is checked, because END ellipsizing under maxLines marks
            // that line. Before the first layout getLayout is null, and the text counts as not cut
            // off.
            int count = layout.getLineCount();
            return count > 0 && layout.getEllipsisCount(count - 1) > 0;
        }
        return false;
    }

    private void expand() {
        setMaxLines(Integer.MAX_VALUE);
        setExpanded(true);
        // After expanding, the view is made non-clickable, so later taps no longer reach the click
        // listener.
        setClickable(false);
    }

    /**
     * The expanded branch sets no click listener. In the collapsed branch, whether a tap expands
     * or is passed on is decided at tap time from the current layout.
     */
    public void setCollapsibleText(CharSequence text, int collapseLines, boolean isExpanded, final View clickTarget) {
        if (isExpanded) {
            setMaxLines(Integer.MAX_VALUE);
            setText(text);
        } else {
            setMaxLines(collapseLines);
            setText(text);
            // 文本被截断时点击展开，否则把点击转给clickTarget
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isEllipsized()) {
                        clickTarget.performClick();
                    } else {
                        expand();
                    }
                }
            });
        }
    }

    public void setiExpandTextViewInterface(ExpandListener listener) {
        this.listener = listener;
    }

}
