/*
 * A request to a fixed reply submit endpoint. There is no query string, and getMethod returns 1.
 */
package com.zaldetix.xy.question.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class ModifyReplyRequest extends BaseRequest {
    public ModifyReplyRequest() {
        super("http://api.appserver.example/question/submit/modifyreply");
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
