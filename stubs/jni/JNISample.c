/*
 * Stand-in for the absent native library libJNISample.so, which backs
 * com.zaldetix.xy.base.JniUtils. Its one function returns a greeting string that
 * main.ui.ShopFragment writes to the log.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_zaldetix_xy_base_JniUtils_getJniString(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "Hello from the JNISample stand-in");
}
