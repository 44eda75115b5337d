/*
 * Request for the user search endpoint, which reports method code 1 like the other requests.
 */
package com.zaldetix.xy.search.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class SearchRequest extends BaseRequest {

    public SearchRequest() {
        super("http://api.app.example/search/user");
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
