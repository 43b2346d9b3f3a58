/*
 * Stand-in for the game's native engine (lib game-HSM-GooglePlay-GoldMaster-795), which is not
 * rebuilt here. It implements the native methods of the built Java classes and reports each call,
 * with its arguments, through android.util.Log under the tag "engine".
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

static void report(JNIEnv *env, const char *format, ...) {
    va_list args;
    va_start(args, format);
    int length = vsnprintf(NULL, 0, format, args);
    va_end(args);
    char *text = malloc(length + 1);
    va_start(args, format);
    vsnprintf(text, length + 1, format, args);
    va_end(args);

    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, "engine");
    jstring message = (*env)->NewStringUTF(env, text);
    (*env)->CallStaticIntMethod(env, log, info, tag, message);
    (*env)->DeleteLocalRef(env, message);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, log);
    free(text);
}

static void report_string(JNIEnv *env, const char *call, jstring value) {
    const char *chars = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
    report(env, "%s(%s)", call, chars ? chars : "null");
    if (chars) (*env)->ReleaseStringUTFChars(env, value, chars);
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
    report(env, "engine loaded");
    return JNI_VERSION_1_6;
}

JNIEXPORT void JNICALL Java_com_velsavio_audio_MediaPlayerWrapper_nativeOnSoundLoaded(
        JNIEnv *env, jclass cls, jint storageType, jstring relativePath, jint soundId, jboolean success) {
    const char *path = relativePath ? (*env)->GetStringUTFChars(env, relativePath, NULL) : NULL;
    report(env, "nativeOnSoundLoaded(%d, %s, %d, %s)", storageType, path ? path : "null", soundId,
           success ? "true" : "false");
    if (path) (*env)->ReleaseStringUTFChars(env, relativePath, path);
}

JNIEXPORT void JNICALL Java_com_velsavio_audio_Support_nativeSetAudioDeviceInfo(
        JNIEnv *env, jclass cls, jboolean isSupportLowLatency, jint sampleRate, jint framesPerBuffer) {
    report(env, "nativeSetAudioDeviceInfo(%s, %d, %d)", isSupportLowLatency ? "true" : "false", sampleRate,
           framesPerBuffer);
}

JNIEXPORT void JNICALL Java_com_velsavio_audio_Support_nativeOnPause(JNIEnv *env, jclass cls) {
    report(env, "nativeOnPause()");
}

JNIEXPORT void JNICALL Java_com_velsavio_audio_Support_nativeOnResume(JNIEnv *env, jclass cls) {
    report(env, "nativeOnResume()");
}

JNIEXPORT void JNICALL Java_com_velsavio_notifications_MCNotification_nativeOnPushNotificationReceived(
        JNIEnv *env, jclass cls, jstring json) {
    report_string(env, "nativeOnPushNotificationReceived", json);
}

JNIEXPORT void JNICALL Java_com_velsavio_notifications_MCNotification_nativeOnPushTokenReceived(
        JNIEnv *env, jclass cls, jstring token) {
    report_string(env, "nativeOnPushTokenReceived", token);
}
