/*
 * A request to a fixed snippet submit endpoint with no URL parameters. getMethod returns 1.
 */
package com.zaldetix.xy.question.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class DeleteSnippetRequest extends BaseRequest {
    public DeleteSnippetRequest() {
        super("http://api.appserver.example/snippet/submit/del");
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
