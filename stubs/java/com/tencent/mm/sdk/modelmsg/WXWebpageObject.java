// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.modelmsg.WXWebpageObject): a shared link.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
