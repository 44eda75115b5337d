/*
 * A paged list request with rn and pn in its query string. getMethod returns 0.
 */
package com.zaldetix.xy.question.request;

import com.zaldetix.xy.base.net.BaseRequest;
import com.zaldetix.xy.base.net.BaseRequest.QueryBuilder;

public class QuestionFavoriteListRequest extends BaseRequest {
    /**
     * The arguments are (pageSize, pageNum). Example: (20, 2) adds rn 20 and pn 2.
     */
    public QuestionFavoriteListRequest(int pageSize, int pageNum) {
        super("http://api.appserver.example/user/qfavo" + new QueryBuilder()
                .add("rn", pageSize)
                .add("pn", pageNum).build());
    }

    @Override
    public int getMethod() {
        return 0;
    }
}
