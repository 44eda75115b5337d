/*
 * Describes a question-list query and builds a BaseRequest from it. Only url and a positive
 * categoryId go into the request.
 */
package com.zaldetix.xy.question.model;

import com.zaldetix.xy.base.net.BaseRequest;

public class QuestionRequest {
    public String title = "";
    public String key = "";
    public String url;
    public int categoryId;
    public int page = 1;
    public boolean enabled = false;

    public BaseRequest buildRequest() {
        BaseRequest request = new BaseRequest(url);
        if (categoryId > 0) {
            request.addParam("cid", "" + categoryId);
        }

        return request;
    }

    /**
     * Equality and hashCode use key alone, so two requests with the same key but a different url
     * or page count as the same.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof QuestionRequest) {
            return ((QuestionRequest) o).key.equals(key);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return key + url + categoryId + page;
    }
}
