/*
 * Request whose endpoint is supplied by the caller at construction. getMethod and getEncryptType
 * both return 1 to the base request.
 */
package com.zaldetix.xy.store.agricultural.request;

import com.zaldetix.xy.base.net.BaseRequest;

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
