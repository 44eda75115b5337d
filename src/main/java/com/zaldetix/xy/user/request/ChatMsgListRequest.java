package com.zaldetix.xy.user.request;

import com.zaldetix.xy.base.net.BaseRequest;

/**
 * The private chat with one user, oldest first. "lastid" 0 loads the latest page; otherwise only
 * messages after that id come back.
 */
public class ChatMsgListRequest extends BaseRequest {
    public ChatMsgListRequest(int touid, int lastid, int rn) {
        super("http://api.example/user/chatmsg" + new QueryBuilder()
                .add("touid", touid)
                .add("lastid", lastid)
                .add("rn", rn)
                .build());
    }

    @Override
    public int getMethod() {
        return 0;
    }
}
