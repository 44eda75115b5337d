/*
 * Compares the window positions of two views. Each method reads both views' top-left corners with
 * getLocationInWindow and builds window-space rectangles from those corners and the views' current
 * sizes. From these it returns a vertical distance, a containment test or a vertical offset. The
 * methods share no state, so the views should already be laid out; a view that has not been
 * measured reports zero width and height.
 */
package com.zaldetix.xy.utils;

import android.graphics.Rect;
import android.view.View;

public class ViewLocationUtils {
    public static int getVerticalDistance(View v1, View v2) {
        int[] v1Location = new int[2];
        int[] v2Location = new int[2];
        v1.getLocationInWindow(v1Location);
        v2.getLocationInWindow(v2Location);
        // Positive when v2's top edge lies below v1's, since window y grows downward; for example,
        // tops at 100 and 250 give 150.
        return v2Location[1] - v1Location[1];
    }

    public static boolean isViewInside(View boundary, View target) {
        int[] bLocation = new int[2];
        int[] tLocation = new int[2];
        boundary.getLocationInWindow(bLocation);
        target.getLocationInWindow(tLocation);

        Rect bRect = new Rect(bLocation[0], bLocation[1], bLocation[0] + boundary.getWidth(), bLocation[1] + boundary.getHeight());
        Rect tRect = new Rect(tLocation[0], tLocation[1], tLocation[0] + target.getWidth(), tLocation[1] + target.getHeight());
        return bRect.contains(tRect);
    }

    // Returns 0 when target lies fully inside boundary, otherwise a vertical offset between the two.
    public static int getOverlapOffset(View boundary, View target) {
        int offset = 0;
        int[] bLocation = new int[2];
        int[] tLocation = new int[2];
        boundary.getLocationInWindow(bLocation);
        target.getLocationInWindow(tLocation);

        Rect bRect = new Rect(bLocation[0], bLocation[1], bLocation[0] + boundary.getWidth(), bLocation[1] + boundary.getHeight());
        Rect tRect = new Rect(tLocation[0], tLocation[1], tLocation[0] + target.getWidth(), tLocation[1] + target.getHeight());

        if (!bRect.contains(tRect)) {
            if (Rect.intersects(bRect, tRect)) {
                int bt = bRect.top - tRect.top;
                int bb = tRect.bottom - bRect.bottom;
                // Picks the edge that sticks out. With a boundary spanning 100..500, a target at
                // 80..200 gives bt 20 and bb -300, so the result is -20 (20 px above). A target at
                // 400..600 gives bt -300 and bb 100, so the result is 100 (100 px below).
                offset = bb <= bt ? -bt : bb;
            } else {
                // With no overlap, a target wholly below gives a positive offset to its bottom
                // edge. Every other case, including a target beside the boundary, uses the top
                // edges: a target at 0..50 against 100..500 gives -100.
                if (bRect.bottom < tRect.top) {
                    offset = tRect.bottom - bRect.bottom;
                } else {
                    offset = tRect.top - bRect.top;
                }
            }

        }
        return offset;
    }
}
