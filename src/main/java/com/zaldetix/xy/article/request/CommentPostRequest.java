package com.zaldetix.xy.article.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class CommentPostRequest extends BaseRequest {

    /**
     * Fixed URL; the article id and the comment text are added by the caller.
     */
    public CommentPostRequest() {
        super("http://api.example/article/submit/comment");
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
