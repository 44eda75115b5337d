package com.zaldetix.xy.check.request;

import com.zaldetix.xy.base.net.BaseRequest;

/**
 * Registered pesticides (type 1) or fertilizers (type 2) whose name, registration number or
 * maker contains the word; "pn" is the item offset and "rn" the page size.
 */
public class CheckSearchRequest extends BaseRequest {
    public CheckSearchRequest(int type, String word, int pn, int rn) {
        super("http://api.example/check/search" + new QueryBuilder()
                .add("type", type)
                .add("word", word)
                .add("pn", pn)
                .add("rn", rn)
                .build());
    }

    @Override
    public int getMethod() {
        return 0;
    }
}
