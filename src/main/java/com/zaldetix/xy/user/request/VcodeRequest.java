package com.zaldetix.xy.user.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class VcodeRequest extends BaseRequest {
    public VcodeRequest(){
        super("http://api.example/user/submit/vcode");
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
