package com.zaldetix.xy.user.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class FollowedRequest extends BaseRequest {
    public FollowedRequest(int rp, int pn, int uid){
        super("http://api.example/friends/followed" + new QueryBuilder()
                .add("rn", rp)
                .add("pn", pn)
                .add("uid", uid).build());
    }

    @Override
    public int getMethod() {
        return 0;
    }
}
