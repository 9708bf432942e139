/* Stand-in for the native library "cherry" that the home screen loads (System.loadLibrary).
 * The real library can't be had; these are its two entry points, and they do nothing. */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_renbevia_MainActivity_init_12(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void JNICALL Java_com_renbevia_MainActivity_releaseApp(JNIEnv *env, jobject thiz) {
}
