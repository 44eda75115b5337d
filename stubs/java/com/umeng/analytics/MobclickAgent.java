// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): records each page,
// session and event call in order; getRecords() (a stand-in entry, not in the SDK) reads them,
// e.g. "event:share_click", "pageStart:MainActivity", "resume".
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {
    private static final List<String> records = new ArrayList<String>();

    private MobclickAgent() {
    }

    private static void record(String entry) {
        synchronized (records) {
            records.add(entry);
        }
    }

    public static void onPageStart(String page) {
        record("pageStart:" + page);
    }

    public static void onPageEnd(String page) {
        record("pageEnd:" + page);
    }

    public static void onResume(Context context) {
        record("resume");
    }

    public static void onPause(Context context) {
        record("pause");
    }

    public static void onEvent(Context context, String eventId) {
        record("event:" + eventId);
    }

    public static List<String> getRecords() {
        synchronized (records) {
            return new ArrayList<String>(records);
        }
    }
}
