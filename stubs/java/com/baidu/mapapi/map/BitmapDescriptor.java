// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.BitmapDescriptor): the picture of a marker
// or an info window.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
