/*
 * A request to a fixed snippet endpoint. Its URL has no query string, and getMethod returns 1.
 */
package com.zaldetix.xy.question.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class AddSnippetRequest extends BaseRequest {
    public AddSnippetRequest() {
        super("http://api.appserver.example/snippet/submit/add");
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
