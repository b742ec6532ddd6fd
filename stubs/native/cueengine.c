/*
 * Stand-in for libCUEEngine.so, the native tone engine of com.selrodor.engine.CUEEngine, which
 * can't be had. It encodes nothing and decodes nothing: a trigger queued for transmission is
 * "played" (getSoundBuf hands the transmitter a short burst) and "heard" by the next buffer that
 * the recorder feeds in, which reports it to receiverCallbackJNI as the engine would report a
 * trigger that went from the speaker to the microphone. Only the native methods that the app
 * calls are here.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>

#define MAX_QUEUED 16
#define MAX_LEN 256

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int ready = 0;
static char in_air[MAX_QUEUED][MAX_LEN];
static int n_in_air = 0;
static int n_unplayed = 0;

JNIEXPORT jint JNICALL Java_com_selrodor_engine_CUEEngine_setupJNI(JNIEnv *env, jobject self, jstring key, jstring config) {
    jint res = -1; /* ERROR_ENGINE_INIT_FAILED without a key */
    if (key != NULL && (*env)->GetStringUTFLength(env, key) > 0) res = 0;
    pthread_mutex_lock(&lock);
    ready = res == 0;
    pthread_mutex_unlock(&lock);
    return res;
}

JNIEXPORT void JNICALL Java_com_selrodor_engine_CUEEngine_refresh(JNIEnv *env, jobject self) {
}

/* Heard: every trigger in the air goes to receiverCallbackJNI as the engine's detection JSON. */
JNIEXPORT jint JNICALL Java_com_selrodor_engine_CUEEngine_feedJNI(JNIEnv *env, jobject self, jfloatArray buffer, jint size, jdouble ts) {
    char heard[MAX_QUEUED][MAX_LEN];
    int n;
    pthread_mutex_lock(&lock);
    n = ready ? n_in_air : 0;
    memcpy(heard, in_air, sizeof(heard[0]) * n);
    if (ready) n_in_air = 0;
    pthread_mutex_unlock(&lock);
    if (n == 0) return 0;
    jclass cls = (*env)->GetObjectClass(env, self);
    jmethodID cb = (*env)->GetMethodID(env, cls, "receiverCallbackJNI", "(Ljava/lang/String;)V");
    for (int i = 0; i < n; i++) {
        char json[MAX_LEN * 2 + 128];
        snprintf(json, sizeof json,
                 "{\"generation\":1,\"mode\":\"trigger\",\"raw-indices\":\"%s\",\"winner-indices\":\"%s\","
                 "\"latency_ms\":0,\"power\":1.0,\"noise\":0.0}", heard[i], heard[i]);
        jstring s = (*env)->NewStringUTF(env, json);
        (*env)->CallVoidMethod(env, self, cb, s);
        (*env)->DeleteLocalRef(env, s);
        if ((*env)->ExceptionCheck(env)) return -1;
    }
    return n;
}

/* Played: a 19 kHz burst of 100 ms at 48 kHz for each queued trigger not yet played, else none. */
JNIEXPORT jshortArray JNICALL Java_com_selrodor_engine_CUEEngine_getSoundBuf(JNIEnv *env, jobject self, jint index, jint msgSize) {
    pthread_mutex_lock(&lock);
    int n = n_unplayed;
    n_unplayed = 0;
    pthread_mutex_unlock(&lock);
    int len = n * 4800;
    jshortArray out = (*env)->NewShortArray(env, len);
    if (len == 0) return out;
    jshort *samples = (*env)->GetShortArrayElements(env, out, NULL);
    for (int i = 0; i < len; i++) samples[i] = (jshort) (8000 * sin(2 * M_PI * 19000.0 * i / 48000.0));
    (*env)->ReleaseShortArrayElements(env, out, samples, 0);
    return out;
}

/* Indices such as "1.2.3": digits and dots only (CUEEngineError.SYMBOL_NOT_A_NUMBER otherwise). */
JNIEXPORT jint JNICALL Java_com_selrodor_engine_CUEEngine_queueTriggerJNI(JNIEnv *env, jobject self, jstring data) {
    const char *s = (*env)->GetStringUTFChars(env, data, NULL);
    jint res = 0;
    if (strlen(s) == 0 || strlen(s) >= MAX_LEN || strspn(s, "0123456789.") != strlen(s)) res = -5;
    pthread_mutex_lock(&lock);
    if (res == 0 && n_in_air < MAX_QUEUED) {
        strcpy(in_air[n_in_air++], s);
        n_unplayed++;
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, data, s);
    return res;
}
