/*
 * Returns app keys and AES key and IV strings from the KeyConstants native library, which is
 * loaded on first use of the class.
 */
package com.zaldetix.xy.base;

public class KeyConstants {
    static {
        System.loadLibrary("KeyConstants");
    }
    public static native String getWxAppKey();
    public static native String getQQAppKey();
    public static native String getWeiboAppKey();
    public static native String getAESKey();
    public static native String getAESIv();
    public static native String getOssAccessKey();
    public static native String getOssScrectKey();
}
