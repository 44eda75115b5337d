package com.zaldetix.xy.store.agricultural.request;

import com.zaldetix.xy.base.net.BaseRequest;

/**
 * Seller action on an order (ship, answer or receive a return); the caller passes the action's
 * endpoint.
 */
public class OrderActionRequest extends BaseRequest {

    public OrderActionRequest(String url) {
        super(url);
    }

    @Override
    public int getMethod() {
        // Same method and cache codes as DynamicUrlRequestEx.
        return 1;
    }

    @Override
    public int getEncryptType() {
        return 1;
    }
}
