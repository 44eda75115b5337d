package com.zaldetix.xy.user.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class FansRequest extends BaseRequest {
    public FansRequest(int rp, int pn, int uid){
        super("http://api.example/friends/fans"+new QueryBuilder()
                .add("rn", rp)
                .add("pn", pn)
                .add("uid", uid).build());
    }

    @Override
    public int getMethod() {
        return 0;
    }
}
