/*
 * Holds one shared, lazily created record of the current place (province, city, district, street,
 * coordinates) whose public fields callers write and read directly; BaseRequest copies province,
 * city and district into request headers.
 */
package com.zaldetix.xy.base.baidumap;

import com.baidu.mapapi.model.LatLng;

public class LocationInfo {
    private static LocationInfo instance;

    public String province;
    public String city;
    public String district;
    public String street;
    public double latitude;
    public double longitude;

    public LatLng latLng;


    private LocationInfo() {
    }

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    private static synchronized void ensureInstance() {
        if (instance == null) {
            instance = new LocationInfo();
        }
    }


    public static LocationInfo getInstance() {
        ensureInstance();
        return instance;
    }
}
