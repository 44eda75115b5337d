/*
 * Builds the request for one page of comments, adding the page size as rn and the page number as
 * pn to the endpoint; getMethod returns 1.
 */
package com.zaldetix.xy.quan.request;

import com.zaldetix.xy.base.net.BaseRequest.QueryBuilder;

public class CommentListRequest extends com.zaldetix.xy.base.net.BaseRequest {

    public CommentListRequest(int pageSize, long page) {
        super("http://api.example/quan/comments" + new QueryBuilder()
                .add("rn", pageSize)
                .add("pn", page)
                .build());
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
