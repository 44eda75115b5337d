/*
 * A request to a fixed snippet endpoint. The URL carries no parameters, and getMethod returns 1.
 */
package com.zaldetix.xy.question.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class SearchSnippetRequest extends BaseRequest {
    public SearchSnippetRequest() {
        super("http://api.appserver.example/snippet/search");
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
