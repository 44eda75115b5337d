// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.InfoWindow): a picture shown above a point
// (yOffset pixels down from it; negative moves it up); a tap on it calls its listener.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
    final BitmapDescriptor bitmap;
    final LatLng position;
    final int yOffset;
    final OnInfoWindowClickListener listener;

    public InfoWindow(BitmapDescriptor bitmap, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
        if (bitmap == null || position == null) {
            throw new IllegalArgumentException("bitmap and position can not be null");
        }
        this.bitmap = bitmap;
        this.position = position;
        this.yOffset = yOffset;
        this.listener = listener;
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick();
    }
}
