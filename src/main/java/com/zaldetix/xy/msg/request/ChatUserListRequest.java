package com.zaldetix.xy.msg.request;

import com.zaldetix.xy.base.net.BaseRequest;

/**
 * The users I have private chats with, latest first; "pretime" is the latest time of the last row
 * shown (0 for the first page).
 */
public class ChatUserListRequest extends BaseRequest {
    public ChatUserListRequest(long pretime, int rn) {
        super("http://api.example/user/chat/list" + new QueryBuilder()
                .add("pretime", pretime)
                .add("rn", rn)
                .build());
    }

    @Override
    public int getMethod() {
        return 0;
    }
}
