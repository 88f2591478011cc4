/*
 * Stand-in for the game's native engine, which is not part of this project. It implements only
 * the native methods that the Java side calls, and reports each call with its arguments through
 * android.util.Log (tag "ew5engine"). It holds no game logic.
 */
#include <jni.h>
#include <stdio.h>

static void report(JNIEnv *env, const char *line)
{
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "ew5engine");
    jstring msg = (*env)->NewStringUTF(env, line);
    (*env)->CallStaticIntMethod(env, log, info, tag, msg);
    (*env)->DeleteLocalRef(env, msg);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, log);
}

static const char *chars(JNIEnv *env, jstring s)
{
    return s == NULL ? "null" : (*env)->GetStringUTFChars(env, s, NULL);
}

static void release(JNIEnv *env, jstring s, const char *c)
{
    if (s != NULL) (*env)->ReleaseStringUTFChars(env, s, c);
}

JNIEXPORT void JNICALL Java_com_lanmerix_ew5_android_ecRender_nativeInit(JNIEnv *env, jclass cls,
        jint w, jint h, jint ecShow, jboolean having_cutout)
{
    char line[128];
    snprintf(line, sizeof line, "nativeInit(%d, %d, %d, %s)", w, h, ecShow, having_cutout ? "true" : "false");
    report(env, line);
}

JNIEXPORT void JNICALL Java_com_lanmerix_ew5_android_ecRender_nativeResize(JNIEnv *env, jclass cls, jint w, jint h)
{
    char line[64];
    snprintf(line, sizeof line, "nativeResize(%d, %d)", w, h);
    report(env, line);
}

JNIEXPORT void JNICALL Java_com_lanmerix_ew5_android_ecRender_nativeRender(JNIEnv *env, jclass cls)
{
    report(env, "nativeRender()");
}

JNIEXPORT void JNICALL Java_com_lanmerix_ew5_android_ecRender_nativeTouch(JNIEnv *env, jclass cls,
        jint event_mode, jfloat x, jfloat y, jint tool_type)
{
    char line[128];
    snprintf(line, sizeof line, "nativeTouch(%d, %.1f, %.1f, %d)", event_mode, x, y, tool_type);
    report(env, line);
}

JNIEXPORT void JNICALL Java_com_lanmerix_ew5_android_ew5Activity_nativeSetPrice(JNIEnv *env, jclass cls,
        jint productid, jstring price)
{
    char line[256];
    const char *p = chars(env, price);
    snprintf(line, sizeof line, "nativeSetPrice(%d, %s)", productid, p);
    release(env, price, p);
    report(env, line);
}

JNIEXPORT void JNICALL Java_com_lanmerix_ew5_android_ew5Activity_nativeGooglePurchaseFinished(JNIEnv *env,
        jclass cls, jint result, jint productid, jstring originalJson, jstring signature)
{
    char line[4096];
    const char *json = chars(env, originalJson);
    const char *sig = chars(env, signature);
    snprintf(line, sizeof line, "nativeGooglePurchaseFinished(%d, %d, %s, %s)", result, productid, json, sig);
    release(env, originalJson, json);
    release(env, signature, sig);
    report(env, line);
}
