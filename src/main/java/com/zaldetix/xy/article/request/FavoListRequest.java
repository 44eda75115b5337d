package com.zaldetix.xy.article.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class FavoListRequest extends BaseRequest {

    /**
     * One page of the user's favorite articles, answered under "favolist".
     */
    public FavoListRequest(int offset, int limit) {
        super("http://api.example/article/favolist" + new QueryBuilder()
                .add("offset", offset)
                .add("limit", limit)
                .build());
    }

    @Override
    public int getMethod() {
        return 0;
    }
}
