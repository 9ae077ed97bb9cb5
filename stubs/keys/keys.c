/*
 * Stand-in for the app's native "keys" library (libkeys.so), which VolleyApi loads with
 * System.loadLibrary("keys"). The product's library hides its real API key; this one does not
 * have it. getMyApiKey returns an empty string: it decodes nothing and makes up no key.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_selvelio_kingbooki_utils_VolleyApi_getMyApiKey(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "");
}
