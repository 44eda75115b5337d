// Stand-in for the Weibo SDK's multi message (com.sina.weibo.sdk.api.WeiboMultiMessage), under the
// obfuscated name the app uses: a text, b image, c media object.
package com.sina.weibo.sdk.api;

public class b {
    public TextObject a;
    public ImageObject b;
    public BaseMediaObject c;
}
