/*
 * Request bound to the fixed shop submit accuse URL, with no parameters of its own; getMethod
 * returns 1.
 */
package com.zaldetix.xy.shop.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class AccuseRequest extends BaseRequest {

    public AccuseRequest() {
        super("http://api.example/shop/submit/accuse");
    }

    @Override
    public int getMethod() {
        return 1;
    }

}
