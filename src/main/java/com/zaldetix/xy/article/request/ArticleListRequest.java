package com.zaldetix.xy.article.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class ArticleListRequest extends BaseRequest {

    /**
     * One page of the article list: offset is the number of items already shown, limit the page
     * size.
     */
    public ArticleListRequest(int offset, int limit) {
        super("http://api.example/article/list" + new QueryBuilder()
                .add("offset", offset)
                .add("limit", limit)
                .build());
    }

    @Override
    public int getMethod() {
        return 0;
    }
}
