/*
 * A request to a fixed endpoint with no URL parameters. getMethod returns 1, like the other submit
 * requests here.
 */
package com.zaldetix.xy.question.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class AddFavoriteRequest extends BaseRequest {
    public AddFavoriteRequest() {
        super("http://api.appserver.example/question/submit/addfavo");
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
