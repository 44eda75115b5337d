/*
 * Request for the shop submit create URL; no constructor arguments, and getMethod always returns
 * 1.
 */
package com.zaldetix.xy.shop.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class CreateShopRequest extends BaseRequest {

    public CreateShopRequest() {
        super("http://api.example/shop/submit/create");
    }

    @Override
    public int getMethod() {
        return 1;
    }

}
