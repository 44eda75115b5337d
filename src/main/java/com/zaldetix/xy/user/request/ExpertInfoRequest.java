package com.zaldetix.xy.user.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class ExpertInfoRequest extends BaseRequest {
    public ExpertInfoRequest() {
        super("http://api.example/user/expertinfo");
    }

    @Override
    public int getMethod() {
        return 0;
    }
}
