package com.zaldetix.xy.user.request;

import com.zaldetix.xy.base.net.BaseRequest;
import com.zaldetix.xy.user.UserManager;
import com.zaldetix.xy.utils.CryptoUtils;

public class SmsCodeRequest extends BaseRequest {
    public SmsCodeRequest(String mobile){
        super("http://api.example/sms/code");
        addParam("phone", CryptoUtils.encrypt(mobile));
        addParam("token", UserManager.getInstance().getToken());
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
