/*
 * A request to a fixed question submit endpoint. It takes no URL parameters, and getMethod returns
 * 1.
 */
package com.zaldetix.xy.question.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class CreateQuestionRequest extends BaseRequest {
    public CreateQuestionRequest() {
        super("http://api.appserver.example/question/submit/create");
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
