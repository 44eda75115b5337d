/*
 * A paged request with pn and rn in its query, but getMethod returns 1, unlike the matching
 * favorite list request.
 */
package com.zaldetix.xy.question.request;

import com.zaldetix.xy.base.net.BaseRequest;
import com.zaldetix.xy.base.net.BaseRequest.QueryBuilder;

public class RemoveFavoriteListRequest extends BaseRequest {
    /**
     * The arguments are (pageSize, pageNum), while pn is added first. Example: (20, 2) gives pn 2
     * and rn 20.
     */
    public RemoveFavoriteListRequest(int pageSize, int pageNum) {
        super("http://api.appserver.example/user/rfavo" + new QueryBuilder()
                .add("pn", pageNum)
                .add("rn", pageSize).build());
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
