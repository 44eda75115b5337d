// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.Overlay): something placed on the map by
// BaiduMap.addOverlay.
package com.baidu.mapapi.map;

public abstract class Overlay {
    BaiduMap map;
    int zIndex;
}
