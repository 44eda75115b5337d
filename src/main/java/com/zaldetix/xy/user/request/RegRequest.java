package com.zaldetix.xy.user.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class RegRequest extends BaseRequest {
    public RegRequest() {
        super("http://api.example/user/submit/reg");
    }

}
