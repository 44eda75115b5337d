/*
 * A request to a fixed favorite submit endpoint. Its URL has no parameters, and getMethod returns
 * 1.
 */
package com.zaldetix.xy.question.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class DeleteFavoriteRequest extends BaseRequest {
    public DeleteFavoriteRequest() {
        super("http://api.appserver.example/question/submit/delfavo");
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
