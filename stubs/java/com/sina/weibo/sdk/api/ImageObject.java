// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.ImageObject): b(Bitmap) sets the image.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {
    byte[] imageData;

    public final void b(Bitmap bitmap) {
        imageData = jpeg(bitmap);
    }
}
