// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.TextObject): field g is the text.
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
    public String g;
}
