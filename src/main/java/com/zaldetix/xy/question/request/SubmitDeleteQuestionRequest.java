/*
 * A request to a fixed question submit endpoint. There is no query string, and getMethod returns
 * 1.
 */
package com.zaldetix.xy.question.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class SubmitDeleteQuestionRequest extends BaseRequest {
    public SubmitDeleteQuestionRequest() {
        super("http://api.appserver.example/question/submit/delq");
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
