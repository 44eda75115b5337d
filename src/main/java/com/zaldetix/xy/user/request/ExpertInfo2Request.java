package com.zaldetix.xy.user.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class ExpertInfo2Request extends BaseRequest {
    public ExpertInfo2Request() {
        super("http://api.example/user/expertinfo2");
    }

    public ExpertInfo2Request(int type) {
        super("http://api.example/user/trends");
    }
    @Override
    public int getMethod() {
        return 1;
    }

}
