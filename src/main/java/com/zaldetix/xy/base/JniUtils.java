/*
 * Loads the JNISample native library when the class is first used.
 */
package com.zaldetix.xy.base;

public class JniUtils {

    static {
        System.loadLibrary("JNISample");
    }

    /**
     * 获取Jni返回的字符串.
     * @return Jni返回的字符串.
     */
    public static native String getJniString();
}
