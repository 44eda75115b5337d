// Stand-in for the Weibo SDK's multi-message share request
// (com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest), under the obfuscated name the
// app uses: a transaction, b message.
package com.sina.weibo.sdk.api.share;

public class f {
    public String a;
    public com.sina.weibo.sdk.api.b b;
}
