// Stand-in for the Weibo SDK's single message (com.sina.weibo.sdk.api.WeiboMessage), under the
// obfuscated name the app uses: field a is its media object.
package com.sina.weibo.sdk.api;

public class a {
    public BaseMediaObject a;
}
