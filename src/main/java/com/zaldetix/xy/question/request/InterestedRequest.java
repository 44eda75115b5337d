/*
 * A request to a fixed endpoint that takes no URL parameters. getMethod returns 1.
 */
package com.zaldetix.xy.question.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class InterestedRequest extends BaseRequest {
    public InterestedRequest() {
        super("http://api.appserver.example/question/interested");
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
