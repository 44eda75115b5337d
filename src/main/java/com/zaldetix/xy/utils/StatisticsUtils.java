/*
 * Forwards a named event to the Umeng MobclickAgent, always passing the application instance as
 * the context.
 */
package com.zaldetix.xy.utils;

import com.zaldetix.xy.base.PDApplication;
import com.umeng.analytics.MobclickAgent;

public class StatisticsUtils {
    public static void onEvent(String eventName) {
        MobclickAgent.onEvent(PDApplication.getInstance(), eventName);
    }
}
