/*
 * Stand-in for the absent native library libKeyConstants.so, which backs
 * com.zaldetix.xy.base.KeyConstants. It hands out stand-in values, never the maker's keys:
 * app ids that the WeChat, QQ and Weibo stand-ins (stubs/java) accept, the AES key and IV that
 * utils.CryptoUtils uses (16 bytes each, AES-128-CBC) and the OSS access key pair that the
 * stand-in backend accepts.
 */
#include <jni.h>

#define STANDIN_WX_APP_ID      "wxstandin0000001"
#define STANDIN_QQ_APP_ID      "1000000001"
#define STANDIN_WEIBO_APP_KEY  "2000000001"
#define STANDIN_AES_KEY        "standin-aes-key!"   /* 16 bytes */
#define STANDIN_AES_IV         "standin-aes-iv!!"   /* 16 bytes */
#define STANDIN_OSS_ACCESS_KEY "STANDINOSSACCESSKEY"
#define STANDIN_OSS_SECRET_KEY "standin-oss-secret-key"

JNIEXPORT jstring JNICALL Java_com_zaldetix_xy_base_KeyConstants_getWxAppKey(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, STANDIN_WX_APP_ID);
}

JNIEXPORT jstring JNICALL Java_com_zaldetix_xy_base_KeyConstants_getQQAppKey(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, STANDIN_QQ_APP_ID);
}

JNIEXPORT jstring JNICALL Java_com_zaldetix_xy_base_KeyConstants_getWeiboAppKey(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, STANDIN_WEIBO_APP_KEY);
}

JNIEXPORT jstring JNICALL Java_com_zaldetix_xy_base_KeyConstants_getAESKey(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, STANDIN_AES_KEY);
}

JNIEXPORT jstring JNICALL Java_com_zaldetix_xy_base_KeyConstants_getAESIv(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, STANDIN_AES_IV);
}

JNIEXPORT jstring JNICALL Java_com_zaldetix_xy_base_KeyConstants_getOssAccessKey(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, STANDIN_OSS_ACCESS_KEY);
}

JNIEXPORT jstring JNICALL Java_com_zaldetix_xy_base_KeyConstants_getOssScrectKey(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, STANDIN_OSS_SECRET_KEY);
}
