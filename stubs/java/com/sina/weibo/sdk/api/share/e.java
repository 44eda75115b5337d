// Stand-in for the Weibo SDK's single-message share request
// (com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest), under the obfuscated name the app
// uses: a transaction, b message.
package com.sina.weibo.sdk.api.share;

public class e {
    public String a;
    public com.sina.weibo.sdk.api.a b;
}
