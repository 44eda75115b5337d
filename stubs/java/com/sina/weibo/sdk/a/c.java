// Stand-in for the Weibo SDK's network utility, under the obfuscated name the app calls:
// com.sina.weibo.sdk.a.c.a(context) tells whether the device has a connected network.
package com.sina.weibo.sdk.a;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class c {
    private c() {
    }

    public static boolean a(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
