// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.UiSettings): whether the user can drag the
// map, and whether the compass shows.
package com.baidu.mapapi.map;

public final class UiSettings {
    private final BaiduMap map;
    boolean gesturesEnabled = true;
    boolean compassEnabled = false;

    UiSettings(BaiduMap map) {
        this.map = map;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
        map.redraw();
    }
}
