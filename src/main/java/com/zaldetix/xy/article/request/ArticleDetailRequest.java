package com.zaldetix.xy.article.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class ArticleDetailRequest extends BaseRequest {

    /**
     * Fixed URL; the article id (and frompush) are added by the caller as post parameters.
     */
    public ArticleDetailRequest() {
        super("http://api.example/article/detail");
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
