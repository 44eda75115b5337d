/*
 * A request to a fixed question endpoint with no URL parameters. getMethod returns 1.
 */
package com.zaldetix.xy.question.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class VisitedRequest extends BaseRequest {
    public VisitedRequest() {
        super("http://api.appserver.example/question/visited");
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
