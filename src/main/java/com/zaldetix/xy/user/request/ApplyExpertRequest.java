package com.zaldetix.xy.user.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class ApplyExpertRequest extends BaseRequest {
    public ApplyExpertRequest(){
        super("http://api.example/user/submit/applyexpert");
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
