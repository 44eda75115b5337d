/*
 * Request for the mixed search endpoint; the word given to the constructor is added at once as the
 * word parameter, so callers need not add it.
 */
package com.zaldetix.xy.search.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class KeywordSearchRequest extends BaseRequest {

    public KeywordSearchRequest(String word) {
        super("http://api.app.example/search");
        addParam("word", word);
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
