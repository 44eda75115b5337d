/*
 * A request to a fixed snippet submit endpoint. There is no query string, and getMethod returns 1.
 */
package com.zaldetix.xy.question.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class EditSnippetRequest extends BaseRequest {
    public EditSnippetRequest() {
        super("http://api.appserver.example/snippet/submit/edit");
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
