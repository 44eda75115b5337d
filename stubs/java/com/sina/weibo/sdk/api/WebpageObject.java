// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.WebpageObject): a link card; field g is its
// default text.
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
    public String g;
}
