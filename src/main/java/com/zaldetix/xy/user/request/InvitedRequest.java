package com.zaldetix.xy.user.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class InvitedRequest extends BaseRequest {
    public InvitedRequest(int rp, int pn, int uid){
        super("http://api.example/friends/invited" + new QueryBuilder()
                .add("rn", rp)
                .add("pn", pn)
                .add("uid", uid).build());
    }

    @Override
    public int getMethod() {
        return 0;
    }
}
