// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.BaseMediaObject), fields under the obfuscated
// names the app uses: a action URL, c identifier, d title, e description; a(Bitmap) sets the
// thumbnail (kept as JPEG bytes).
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public abstract class BaseMediaObject {
    public String a;
    public String c;
    public String d;
    public String e;
    byte[] thumbData;

    public final void a(Bitmap bitmap) {
        thumbData = jpeg(bitmap);
    }

    static byte[] jpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }
}
