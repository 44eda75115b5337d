/*
 * Request for a single order's details. The detail screen adds the order id under "id" before
 * sending, and method and encryption type are both 1.
 */
package com.zaldetix.xy.store.agricultural.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class OrderDetailRequest extends BaseRequest {

    public OrderDetailRequest() {
        super("http://shop.example:8088/shop/order/detail");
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
