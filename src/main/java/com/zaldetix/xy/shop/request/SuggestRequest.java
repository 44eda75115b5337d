/*
 * Request for the nongzi sug URL, with no arguments; getMethod returns 1.
 */
package com.zaldetix.xy.shop.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class SuggestRequest extends BaseRequest {

    public SuggestRequest() {
        super("http://api.example/nongzi/sug");
    }

    @Override
    public int getMethod() {
        return 1;
    }

}
