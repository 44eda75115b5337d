package com.zaldetix.xy.user.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class ContactsRequest extends BaseRequest {
    public ContactsRequest(){
        super("http://api.example/friends/submit/contacts");
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
