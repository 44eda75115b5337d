/*
 * Request for the search/wordsug endpoint, which SearchListActivity uses to load history, hot
 * words and ads.
 */
package com.zaldetix.xy.search.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class AdListRequest extends BaseRequest {

    public AdListRequest() {
        super("http://api.app.example/search/wordsug");
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
