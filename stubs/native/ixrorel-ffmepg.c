/*
 * Stand-in for the app's native library ixrorel-ffmepg (not in the checkout): the JNI functions
 * that PCMUtil, CutVideo and M4aCodec declare, without FFmpeg.
 * - PCMUtil.getPcmDB: level of 16-bit little-endian samples, 20*log10(rms), 0 for silence.
 * - CutVideo.cut(input, output, start, end), in the order its callers pass them (source video
 *   first): no decoder here, so the chosen span is a plain copy of the input; progress is
 *   reported through onStart/onProgressChanged and isStop() ends the copy (result 0).
 * - M4aCodec.start/offer/stop: writes the offered samples to the output file as they come.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>

JNIEXPORT jfloat JNICALL
Java_com_ixrorel_basic_media_audio_PCMUtil_getPcmDB(JNIEnv *env, jclass cls, jbyteArray data, jint size) {
    jsize len = (*env)->GetArrayLength(env, data);
    if (size > len) size = len;
    if (size < 2) return 0;
    jbyte *b = (*env)->GetByteArrayElements(env, data, NULL);
    double sum = 0;
    int n = size / 2;
    for (int i = 0; i < n; i++) {
        short s = (short) ((b[2 * i] & 0xff) | (b[2 * i + 1] << 8));
        sum += (double) s * s;
    }
    (*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
    double rms = sqrt(sum / n);
    return rms < 1 ? 0 : (jfloat) (20 * log10(rms));
}

JNIEXPORT jint JNICALL
Java_com_ixrorel_basic_media_ffmeng_CutVideo_cut(JNIEnv *env, jobject self, jstring input, jstring output,
                                                 jdouble start, jdouble end) {
    jclass cls = (*env)->GetObjectClass(env, self);
    jmethodID onStart = (*env)->GetMethodID(env, cls, "onStart", "(I)V");
    jmethodID onProgress = (*env)->GetMethodID(env, cls, "onProgressChanged", "(Ljava/lang/String;I)V");
    jmethodID isStop = (*env)->GetMethodID(env, cls, "isStop", "()Z");
    const char *in = (*env)->GetStringUTFChars(env, input, NULL);
    const char *out = (*env)->GetStringUTFChars(env, output, NULL);
    FILE *fi = fopen(in, "rb");
    FILE *fo = fi ? fopen(out, "wb") : NULL;
    (*env)->ReleaseStringUTFChars(env, input, in);
    (*env)->ReleaseStringUTFChars(env, output, out);
    if (!fi || !fo) {
        if (fi) fclose(fi);
        return -1;
    }
    fseek(fi, 0, SEEK_END);
    long total = ftell(fi);
    fseek(fi, 0, SEEK_SET);
    (*env)->CallVoidMethod(env, self, onStart, 1);
    char buf[65536], text[32];
    long done = 0;
    size_t n;
    int result = 1;
    while ((n = fread(buf, 1, sizeof buf, fi)) > 0) {
        if ((*env)->CallBooleanMethod(env, self, isStop)) {
            result = 0;
            break;
        }
        if (fwrite(buf, 1, n, fo) != n) {
            result = -2;
            break;
        }
        done += (long) n;
        snprintf(text, sizeof text, "%f", total > 0 ? (end - start) * done / total : end - start);
        jstring s = (*env)->NewStringUTF(env, text);
        (*env)->CallVoidMethod(env, self, onProgress, s, 0);
        (*env)->DeleteLocalRef(env, s);
    }
    fclose(fi);
    fclose(fo);
    return result;
}

/* one open output per M4aCodec object */
struct session { jobject codec; FILE *file; struct session *next; };
static struct session *sessions;

static struct session **find(JNIEnv *env, jobject self) {
    struct session **p = &sessions;
    while (*p && !(*env)->IsSameObject(env, (*p)->codec, self)) p = &(*p)->next;
    return p;
}

static void close_session(JNIEnv *env, struct session **p) {
    struct session *s = *p;
    *p = s->next;
    fclose(s->file);
    (*env)->DeleteGlobalRef(env, s->codec);
    free(s);
}

JNIEXPORT jint JNICALL
Java_com_ixrorel_basic_media_ffmeng_audio_M4aCodec_start(JNIEnv *env, jobject self, jstring path, jint rate,
                                                         jint channels, jint bitRate) {
    struct session **p = find(env, self);
    if (*p) close_session(env, p);
    if (!path) return -1;
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(name, "wb");
    (*env)->ReleaseStringUTFChars(env, path, name);
    if (!f) return -1;
    struct session *s = malloc(sizeof *s);
    s->codec = (*env)->NewGlobalRef(env, self);
    s->file = f;
    s->next = sessions;
    sessions = s;
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_ixrorel_basic_media_ffmeng_audio_M4aCodec_offer(JNIEnv *env, jobject self, jbyteArray samples, jint length) {
    struct session **p = find(env, self);
    if (!*p) return -1;
    jsize len = (*env)->GetArrayLength(env, samples);
    if (length > len) length = len;
    if (length <= 0) return 0;
    jbyte *b = (*env)->GetByteArrayElements(env, samples, NULL);
    size_t n = fwrite(b, 1, (size_t) length, (*p)->file);
    (*env)->ReleaseByteArrayElements(env, samples, b, JNI_ABORT);
    return (jint) n;
}

JNIEXPORT jint JNICALL
Java_com_ixrorel_basic_media_ffmeng_audio_M4aCodec_stop(JNIEnv *env, jobject self) {
    struct session **p = find(env, self);
    if (!*p) return -1;
    close_session(env, p);
    return 0;
}
