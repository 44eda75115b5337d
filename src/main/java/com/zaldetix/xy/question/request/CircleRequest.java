/*
 * A request to a fixed endpoint with no URL parameters. getMethod returns 1.
 */
package com.zaldetix.xy.question.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class CircleRequest extends BaseRequest {

    public CircleRequest() {
        super("http://api.appserver.example/question/quanzi");
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
