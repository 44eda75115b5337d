/*
 * Request bound to the fixed shop submit addcomment URL, taking no arguments; its getMethod value
 * is 1.
 */
package com.zaldetix.xy.shop.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class AddCommentRequest extends BaseRequest {

    public AddCommentRequest() {
        super("http://api.example/shop/submit/addcomment");
    }

    @Override
    public int getMethod() {
        return 1;
    }

}
