package com.zaldetix.xy.user.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class UpdateInfoRequest extends BaseRequest {
    public UpdateInfoRequest(){
        super("http://api.example/user/submit/updateinfo");
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
