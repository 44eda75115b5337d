/*
 * Request for the shop statuscode URL; the constructor takes nothing and getMethod returns 1.
 */
package com.zaldetix.xy.shop.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class StatusCodeRequest extends BaseRequest {

    public StatusCodeRequest() {
        super("http://api.example/shop/statuscode");
    }

    @Override
    public int getMethod() {
        return 1;
    }

}
