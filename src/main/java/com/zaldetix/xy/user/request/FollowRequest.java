package com.zaldetix.xy.user.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class FollowRequest extends BaseRequest {
    public FollowRequest(){
        super("http://api.example/friends/submit/follow");
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
