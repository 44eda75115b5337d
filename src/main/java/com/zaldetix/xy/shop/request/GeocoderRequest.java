/*
 * Request for the place geocoder URL, outside the shop paths; getMethod returns 1.
 */
package com.zaldetix.xy.shop.request;

import com.zaldetix.xy.base.net.BaseRequest;

public class GeocoderRequest extends BaseRequest{

    public GeocoderRequest() {
        super("http://api.example/place/geocoder");
    }

    @Override
    public int getMethod() {
        return 1;
    }

}
