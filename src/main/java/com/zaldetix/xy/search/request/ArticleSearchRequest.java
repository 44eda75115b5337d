/*
 * Request for the article search endpoint; callers add the rn, word and pn paging parameters
 * before sending it.
 */
package com.zaldetix.xy.search.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class ArticleSearchRequest extends BaseRequest {

    public ArticleSearchRequest() {
        super("http://api.app.example/search/article");
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
