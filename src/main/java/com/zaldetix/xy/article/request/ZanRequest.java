package com.zaldetix.xy.article.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class ZanRequest extends BaseRequest {

    /**
     * Likes the article, or takes the like back when the user has already liked it.
     */
    public ZanRequest(int articleId) {
        super("http://api.example/article/submit/zan");
        addParam("articleid", articleId + "");
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
