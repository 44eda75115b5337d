/*
 * A BaseRequest bound to a single fixed endpoint address, with getMethod and getEncryptType each
 * reporting the code 1.
 */
package com.zaldetix.xy.eshop.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class UseSignCardRequest extends BaseRequest {
    public UseSignCardRequest() {
        super("http://api.mall.example:8088/shopmall/usesigncard");
    }

    @Override
    public int getMethod() {
        return 1;
    }

    @Override
    public int getEncryptType() {
        return 1;
    }
}
