/*
 * A request to a fixed reply submit endpoint with no URL parameters. getMethod returns 1.
 */
package com.zaldetix.xy.question.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class ReplyDislikeRequest extends BaseRequest {

    public ReplyDislikeRequest() {
        super("http://api.appserver.example/question/submit/diszan");
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
