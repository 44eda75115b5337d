package com.zaldetix.xy.utils;

import com.zaldetix.xy.base.SharedPrefs;

/**
 * Counts the taps on the quick-ask button of the main screen; the count is kept in the shared
 * preferences.
 */
public class QuickClickHelper {
    private static final String KEY_QUICK_CLICK_COUNT = "KEY_QUICK_CLICK_COUNT";

    public static void onQuickClick() {
        SharedPrefs prefs = SharedPrefs.getInstance();
        prefs.putInt(KEY_QUICK_CLICK_COUNT, prefs.getInt(KEY_QUICK_CLICK_COUNT, 0) + 1);
    }
}
