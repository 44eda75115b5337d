/*
 * Strips one child view, the one at index 1, from the given map view.
 */
package com.zaldetix.xy.base.baidumap;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;

public class MapViewUtils {
    public static void hideZoomControls(MapView view, BaiduMap baiduMap, boolean hideScaleView) {
        view.removeViewAt(1);
    }
}
