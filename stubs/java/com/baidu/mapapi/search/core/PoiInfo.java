// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.core.PoiInfo): one place found by the
// geocoder or the place search.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    /** Address within the city (district and street), as the SDK gives it. */
    public String address;
    public String city;
    public LatLng location;
}
