/*
 * A request to a fixed question endpoint. There is no query string, and getMethod returns 1.
 */
package com.zaldetix.xy.question.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class QuestionCommentsRequest extends BaseRequest {
    public QuestionCommentsRequest() {
        super("http://api.appserver.example/question/comments");
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
