package com.zaldetix.xy.utils;

import android.view.View;

/**
 * Small view animations.
 */
public class AnimationUtils {

    /**
     * Pops the view in: it fades in while growing from 80 % to its full size.
     *
     * @param duration in milliseconds
     * @param endAction run when the animation ends, may be null
     */
    public static void animate(View view, int duration, Runnable endAction) {
        view.animate().cancel();
        view.setAlpha(0f);
        view.setScaleX(0.8f);
        view.setScaleY(0.8f);
        view.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(duration);
        if (endAction != null) {
            view.animate().withEndAction(endAction);
        }
        view.animate().start();
    }
}
