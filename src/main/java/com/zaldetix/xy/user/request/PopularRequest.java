package com.zaldetix.xy.user.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class PopularRequest extends BaseRequest {
    public PopularRequest(){
        super("http://api.example/user/popular");
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
