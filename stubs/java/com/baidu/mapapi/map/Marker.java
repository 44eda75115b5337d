// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.Marker): a picture pinned at a point; its
// bottom centre sits on the point, and a higher z-index draws on top and takes the tap first.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    final LatLng position;
    BitmapDescriptor icon;

    Marker(LatLng position, BitmapDescriptor icon) {
        this.position = position;
        this.icon = icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        if (icon == null) {
            throw new IllegalArgumentException("marker's icon can not be null");
        }
        this.icon = icon;
        if (map != null) {
            map.redraw();
        }
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
        if (map != null) {
            map.redraw();
        }
    }
}
