/*
 * A paged list request whose query carries pn, gt, uid and rn. getMethod returns 0.
 */
package com.zaldetix.xy.question.request;

import com.zaldetix.xy.base.net.BaseRequest;
import com.zaldetix.xy.base.net.BaseRequest.QueryBuilder;

public class UserGoodListRequest extends BaseRequest {
    /**
     * The arguments come as (pageSize, pageNum, goodType, userId), in a different order from the
     * keys. Example: (20, 1, 2, 9) adds pn 1, gt 2, uid 9 and rn 20.
     */
    public UserGoodListRequest(int pageSize, long pageNum, int goodType, int userId) {
        super("http://api.appserver.example/question/usergood" + new QueryBuilder()
                .add("pn", pageNum)
                .add("gt", goodType)
                .add("uid", userId)
                .add("rn", pageSize).build());
    }

    @Override
    public int getMethod() {
        return 0;
    }
}
