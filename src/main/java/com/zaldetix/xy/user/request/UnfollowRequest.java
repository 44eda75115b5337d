package com.zaldetix.xy.user.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class UnfollowRequest extends BaseRequest {
    public UnfollowRequest(){
        super("http://api.example/friends/submit/unfollow");
    }
    @Override
    public int getMethod() {
        return 1;
    }
}
