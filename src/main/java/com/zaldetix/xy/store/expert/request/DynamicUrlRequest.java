/*
 * Sends to whatever URL the caller supplies, which is passed unchanged to BaseRequest; getMethod
 * and getEncryptType both return 1.
 */
package com.zaldetix.xy.store.expert.request;

import com.zaldetix.xy.base.net.BaseRequest;

/** 由调用方传入 Url */
public class DynamicUrlRequest extends BaseRequest {

    public DynamicUrlRequest(String url) {
        super(url);
    }

    @Override
    public int getMethod() {
        return 1;
    }

    @Override
    public int getEncryptType() {
        return 1;
    }
}
