/*
 * Request for the shop submit addpromotion URL; the constructor takes nothing and getMethod
 * returns 1.
 */
package com.zaldetix.xy.shop.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class AddPromotionRequest extends BaseRequest {

    public AddPromotionRequest() {
        super("http://api.example/shop/submit/addpromotion");
    }

    @Override
    public int getMethod() {
        return 1;
    }

}
