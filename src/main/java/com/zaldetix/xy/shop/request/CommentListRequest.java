/*
 * Request for the shop comment list, whose URL gets offset, sid and limit from QueryBuilder in
 * that order; getMethod returns 0, unlike the 1 of the submit requests.
 */
package com.zaldetix.xy.shop.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class CommentListRequest extends BaseRequest {

    public CommentListRequest(int offSet, int limit, int sessionId) {
        super("http://api.example/shop/commentlist" + new QueryBuilder()
                .add("offset", offSet)
                .add("sid", sessionId)
                .add("limit", limit)
                .build());
    }

    @Override
    public int getMethod() {
        return 0;
    }

}
