/*
 * Request with a caller-supplied endpoint. The order detail screen uses it for ship and cancel,
 * choosing the endpoint per action.
 */
package com.zaldetix.xy.store.agricultural.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class DynamicUrlRequestEx extends BaseRequest {

    public DynamicUrlRequestEx(String url) {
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
