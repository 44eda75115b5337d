package com.zaldetix.xy.user.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class SendChatMsgRequest extends BaseRequest {
    public SendChatMsgRequest(){
        super("http://api.example/user/submit/sendchatmsg");
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
