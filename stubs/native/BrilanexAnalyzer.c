/*
 * Stand-in for the native marker analyzer (libBrilanexAnalyzer) behind
 * com.brilanex.analyzer.JniConnector. The vendor's engine can't be had; this library implements
 * the same native methods so that the scanner runs: it takes each frame as it is (the processed
 * frame is a copy of the input), finds no marker (every result value is 0) and leaves one line in
 * the core log for the last frame. pom.xml builds it with gcc and the JDK's JNI headers.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

/* The core log is a square block: LOG_LINES lines of LOG_LINE bytes (see JniConnector.readCoreLog). */
#define LOG_LINE 32
#define LOG_LINES 32
static char core_log[LOG_LINE * LOG_LINES];
static int detect_size;

static void analyze(JNIEnv *env, jobject frame, jobject result, jintArray results, jint width, jint height,
                    const char *kind) {
    void *in = frame ? (*env)->GetDirectBufferAddress(env, frame) : NULL;
    void *out = result ? (*env)->GetDirectBufferAddress(env, result) : NULL;
    jlong size = (jlong) width * height * 4;
    if (in && out && in != out && (*env)->GetDirectBufferCapacity(env, frame) >= size
            && (*env)->GetDirectBufferCapacity(env, result) >= size) {
        memcpy(out, in, (size_t) size);
    }
    if (results) {
        jsize n = (*env)->GetArrayLength(env, results);
        jint zero[64] = {0};
        for (jsize off = 0; off < n; off += 64) {
            (*env)->SetIntArrayRegion(env, results, off, n - off < 64 ? n - off : 64, zero);
        }
    }
    memset(core_log, 0, sizeof core_log);
    snprintf(core_log, LOG_LINE, "%s %dx%d: no marker", kind, (int) width, (int) height);
    snprintf(core_log + LOG_LINE, LOG_LINE, "detect size: %d", detect_size);
}

JNIEXPORT jboolean JNICALL Java_com_brilanex_analyzer_JniConnector_isAvailable(JNIEnv *env, jobject self) {
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_brilanex_analyzer_JniConnector_destroy(JNIEnv *env, jobject self) {
    memset(core_log, 0, sizeof core_log);
    detect_size = 0;
}

JNIEXPORT jstring JNICALL Java_com_brilanex_analyzer_JniConnector_getCompilationType(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "stand-in");
}

JNIEXPORT void JNICALL Java_com_brilanex_analyzer_JniConnector_analyzeBuffer(JNIEnv *env, jobject self,
        jobject frame, jobject result, jintArray results, jint width, jint height, jboolean allowDistortions) {
    analyze(env, frame, result, results, width, height, "frame");
}

JNIEXPORT void JNICALL Java_com_brilanex_analyzer_JniConnector_analyzeProcessedBuffer(JNIEnv *env, jobject self,
        jobject frame, jobject result, jintArray results, jint width, jint height) {
    analyze(env, frame, result, results, width, height, "processed");
}

JNIEXPORT void JNICALL Java_com_brilanex_analyzer_JniConnector_setDetectParams(JNIEnv *env, jobject self,
        jfloatArray params, jint size) {
    detect_size = params ? size : 0;
}

JNIEXPORT jint JNICALL Java_com_brilanex_analyzer_JniConnector_getCoreLogBufferSize(JNIEnv *env, jobject self,
        jobject buffer) {
    return (jint) sizeof core_log;
}

JNIEXPORT jbyteArray JNICALL Java_com_brilanex_analyzer_JniConnector_getCoreLogBuffer(JNIEnv *env, jobject self) {
    jbyteArray bytes = (*env)->NewByteArray(env, (jsize) sizeof core_log);
    (*env)->SetByteArrayRegion(env, bytes, 0, (jsize) sizeof core_log, (const jbyte *) core_log);
    return bytes;
}
