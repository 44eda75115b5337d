package com.zaldetix.xy.user.request;

import com.zaldetix.xy.base.net.BaseRequest;
import com.zaldetix.xy.utils.AppIdProvider;

public class EntranceRequest extends BaseRequest {
    public EntranceRequest(){
        super("http://api.example/entrance" + "?aid=" + AppIdProvider.getAppId());
    }


}
