package com.zaldetix.xy.user.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class FillInfoRequest extends BaseRequest {
    public FillInfoRequest(){
        super("http://api.example/user/submit/fillinfo");
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
