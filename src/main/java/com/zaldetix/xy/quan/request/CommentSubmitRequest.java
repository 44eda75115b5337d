/*
 * Points a request at the comment submit endpoint, with no query parameters and a method value of
 * 1.
 */
package com.zaldetix.xy.quan.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class CommentSubmitRequest extends BaseRequest {

    public CommentSubmitRequest() {
        super("http://api.example/quan/submit/comment");
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
