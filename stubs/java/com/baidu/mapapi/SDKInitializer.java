// Stand-in for the Baidu map SDK (com.baidu.mapapi.SDKInitializer): no registry serves the SDK.
// Initialising only records the application context; the stand-in map needs no engine or key.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context appContext;

    private SDKInitializer() {
    }

    public static synchronized void initialize(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
