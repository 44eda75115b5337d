/*
 * A request to a fixed endpoint that takes no URL parameters. getMethod returns 1.
 */
package com.zaldetix.xy.question.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class PushResultRequest extends BaseRequest {
    public PushResultRequest() {
        super("http://api.appserver.example/question/pushresult");
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
