// Stand-in for the QQ connect SDK's system utilities (com.tencent.open.utils.SystemUtils), under
// the obfuscated name the app calls: g.a(context, package) gives the installed version of the
// package (null when absent), g.b(context) whether QQ is recent enough for sign-in and share.
// QQ counts as installed, version 8.9.0, unless the system property stub.qq.installed is "false".
package com.tencent.open.utils;

import android.content.Context;

public final class g {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private g() {
    }

    private static boolean qqInstalled() {
        return !"false".equalsIgnoreCase(System.getProperty("stub.qq.installed"));
    }

    public static String a(Context context, String packageName) {
        return QQ_PACKAGE.equals(packageName) && qqInstalled() ? "8.9.0" : null;
    }

    public static boolean b(Context context) {
        return qqInstalled();
    }
}
