/*
 * A paged search request with pn, rn and word in its query string. getMethod returns 1.
 */
package com.zaldetix.xy.question.request;

import com.zaldetix.xy.base.net.BaseRequest;
import com.zaldetix.xy.base.net.BaseRequest.QueryBuilder;

public class SearchUserRequest extends BaseRequest {

    /**
     * Example: (1, 20, "abc") adds pn 1, rn 20 and word "abc". word is the only String argument.
     */
    public SearchUserRequest(int pageNum, int pageSize, String word) {
        super("http://api.appserver.example/question/searchuser" + new QueryBuilder()
                .add("pn", pageNum)
                .add("rn", pageSize)
                .add("word", word).build());
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
