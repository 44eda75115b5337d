/*
 * A request to a fixed question submit endpoint with no URL parameters. getMethod returns 1.
 */
package com.zaldetix.xy.question.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class SubmitAdoptRequest extends BaseRequest {
    public SubmitAdoptRequest() {
        super("http://api.appserver.example/question/submit/adopt");
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
