// Stand-in for the Weibo SDK's utility, under the obfuscated name the app calls:
// com.sina.weibo.sdk.a.d.a() makes a new unique identifier for a shared object.
package com.sina.weibo.sdk.a;

import java.util.UUID;

public final class d {
    private d() {
    }

    public static String a() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
