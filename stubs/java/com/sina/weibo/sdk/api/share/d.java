// Stand-in for the Weibo SDK's share API (com.sina.weibo.sdk.api.share.IWeiboShareAPI) and the
// Weibo app behind it, under the obfuscated names the app calls: c() registers the app key, a()
// tells whether Weibo is installed and supports sharing, b() gives the level of its share API,
// a(request) sends a share request, which is recorded (getSentRequests, a stand-in entry).
// Weibo counts as installed (share API level 10772) unless the system property
// stub.weibo.installed is "false".
package com.sina.weibo.sdk.api.share;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class d {
    private static final List<Object> sentRequests = new ArrayList<Object>();

    private final String appKey;
    private boolean registered;

    d(Context context, String appKey) {
        this.appKey = appKey;
    }

    private static boolean installed() {
        return !"false".equalsIgnoreCase(System.getProperty("stub.weibo.installed"));
    }

    public boolean c() {
        registered = appKey != null && !appKey.isEmpty();
        return registered;
    }

    public boolean a() {
        return installed();
    }

    public int b() {
        return installed() ? 10772 : -1;
    }

    public boolean a(f request) {
        return send(request);
    }

    public boolean a(e request) {
        return send(request);
    }

    private boolean send(Object request) {
        if (!registered || !installed() || request == null) {
            return false;
        }
        synchronized (sentRequests) {
            sentRequests.add(request);
        }
        return true;
    }

    public static List<Object> getSentRequests() {
        synchronized (sentRequests) {
            return new ArrayList<Object>(sentRequests);
        }
    }
}
