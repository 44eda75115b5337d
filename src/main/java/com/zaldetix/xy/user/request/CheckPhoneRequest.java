package com.zaldetix.xy.user.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class CheckPhoneRequest extends BaseRequest {
    public CheckPhoneRequest(){
        super("http://api.example/user/check/phone");
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
