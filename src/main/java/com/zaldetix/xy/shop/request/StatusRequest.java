/*
 * Request for the shop status URL, with no arguments; getMethod returns 1.
 */
package com.zaldetix.xy.shop.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class StatusRequest extends BaseRequest {

    public StatusRequest() {
        super("http://api.example/shop/status");
    }

    @Override
    public int getMethod() {
        return 1;
    }

}
