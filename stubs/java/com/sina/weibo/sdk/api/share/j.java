// Stand-in for the Weibo SDK's factory (com.sina.weibo.sdk.api.share.WeiboShareSDK), under the
// obfuscated name the app calls: j.a(context, appKey) makes the share API.
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public final class j {
    private j() {
    }

    public static d a(Context context, String appKey) {
        return new d(context, appKey);
    }
}
