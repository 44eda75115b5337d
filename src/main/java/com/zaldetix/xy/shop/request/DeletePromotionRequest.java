/*
 * Request bound to the shop submit deletepromotion URL, with no constructor arguments; getMethod
 * returns 1.
 */
package com.zaldetix.xy.shop.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class DeletePromotionRequest extends BaseRequest {

    public DeletePromotionRequest() {
        super("http://api.example/shop/submit/deletepromotion");
    }

    @Override
    public int getMethod() {
        return 1;
    }

}
