package com.zaldetix.xy.msg.request;

import com.zaldetix.xy.base.net.BaseRequest;

/**
 * One page of the message centre. cate 1 replies, 2 trends, 3 notices; "pretime" is the create
 * time of the last row shown (0 for the first page).
 */
public class MessageListRequest extends BaseRequest {
    public MessageListRequest(int cate, long pretime, int rn) {
        super("http://api.example/user/msg/list" + new QueryBuilder()
                .add("cate", cate)
                .add("pretime", pretime)
                .add("rn", rn)
                .build());
    }

    @Override
    public int getMethod() {
        return 0;
    }
}
