/*
 * Stand-in for the ground unit's native library "djivideo". This is NOT that library: it is a
 * plain fake built for tests and the start command (see README.md). It keeps what it is told (set
 * commands, feed lines) and answers sets and requests from that, through
 * com.dji.video.preview.VideoDecoder: in order, from its stream's thread, not inside the native
 * call, as a unit's answers come; answers not sent yet are dropped when the stream stops.
 * It calls into Java holding no lock of its own, so a callback may call a native again.
 */
#define _POSIX_C_SOURCE 200809L
#include <jni.h>
#include <errno.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <ctype.h>
#include <time.h>

#define FN(name) JNIEXPORT jint JNICALL Java_com_dji_video_CamController_native_1##name

/* One running stream: the feed thread owns its own global ref to the decoder and frees this. */
struct stream {
    pthread_t thread;
    jobject decoder;
    jmethodID data, video, status, timeout, size;
    int stop;
};

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t cv = PTHREAD_COND_INITIALIZER;
static JavaVM *jvm;
static struct stream *cur;          /* the running stream, or NULL */

/* Answers to sets and requests, sent later by the stream's thread as a unit's answers come. */
struct packet { struct packet *next; int type, n; unsigned char b[]; };
static struct packet *q_head, **q_tail = &q_head;

/* The unit's state: tables 24 and 32 (key -> byte), five versions, antenna values, MSC triple. */
static unsigned char tab_val[2][256], tab_held[2][256];
static const int ver_types[5] = {8, 25, 26, 27, 29};
static int ver[5][4], ver_held[5];
static int ant6, ant5, ant_held;
static int msc[3];

static int tab_index(int type) { return type == 24 || type == 23 ? 0 : type == 32 || type == 31 ? 1 : -1; }
static int ver_index(int type)
{
    for (int i = 0; i < 5; i++)
        if (ver_types[i] == type) return i;
    return -1;
}

static void check_exc(JNIEnv *env)
{
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

/* VideoDecoder.onNonVideoDataRecv(byte[] data, int size, int type, boolean known). */
static void send_packet(JNIEnv *env, jobject dec, jmethodID mid, int type, const unsigned char *p, int n)
{
    if (!dec || !mid) return;
    jbyteArray a = (*env)->NewByteArray(env, n);
    if (!a) { check_exc(env); return; }
    (*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *) p);
    (*env)->CallVoidMethod(env, dec, mid, a, (jint) n, (jint) type, JNI_TRUE);
    check_exc(env);
    (*env)->DeleteLocalRef(env, a);
}

/* Queues an answer for the stream's thread; caller holds mu. */
static void queue_packet(int type, const unsigned char *p, int n)
{
    struct packet *k = malloc(sizeof *k + n);
    if (!k) return;
    k->next = NULL; k->type = type; k->n = n;
    memcpy(k->b, p, n);
    *q_tail = k;
    q_tail = &k->next;
    pthread_cond_broadcast(&cv);
}

/* Report packet [0, key, 1, value, ...] for the held keys among keys[0..n-1]; caller holds mu. */
static int build_report(int t, const unsigned char *keys, int n, unsigned char *out)
{
    int len = 0;
    out[len++] = 0;
    for (int i = 0; i < n; i++) {
        if (!tab_held[t][keys[i]]) continue;
        out[len++] = keys[i];
        out[len++] = 1;
        out[len++] = tab_val[t][keys[i]];
    }
    return len;
}

/* A set (type 23/31) or a request (24, 32, 8, 25-27, 29, 30) from a Java thread. */
static jint ctrl(JNIEnv *env, jbyteArray buf, jint len, jint type)
{
    int n = buf ? (*env)->GetArrayLength(env, buf) : 0;
    if (len < n) n = len < 0 ? 0 : len;
    unsigned char *in = malloc(n + 1), *out1 = malloc(3 * n + 8), out0[2];
    int n0 = 0, n1 = 0, t0 = 23, t1 = type, rc = 0;
    if (!in || !out1) { free(in); free(out1); return -1; }
    if (n) (*env)->GetByteArrayRegion(env, buf, 0, n, (jbyte *) in);

    pthread_mutex_lock(&mu);
    if (type == 23 || type == 31) {                   /* [seq, key, 1, value, ...] */
        int t = tab_index(type);
        t1 = t == 0 ? 24 : 32;
        if (n < 1) rc = -1;
        for (int i = 1; i + 2 < n; i += 3) {
            tab_val[t][in[i]] = in[i + 2];
            tab_held[t][in[i]] = 1;
        }
        if (rc == 0) {
            out0[0] = 0; out0[1] = in[0]; n0 = 2;   /* [result 0, sequence] */
            out1[n1++] = 0;                          /* report of the keys just set */
            for (int i = 1; i + 2 < n; i += 3) {
                out1[n1++] = in[i];
                out1[n1++] = 1;
                out1[n1++] = tab_val[t][in[i]];
            }
        }
    } else if (type == 24 || type == 32) {            /* one byte per wanted key */
        n1 = build_report(tab_index(type), in, n, out1);
    } else if (ver_index(type) >= 0) {                /* [0, D, C, B, A] for "A.B.C.D" */
        int v = ver_index(type);
        if (ver_held[v]) {
            out1[0] = 0;
            for (int i = 0; i < 4; i++) out1[1 + i] = (unsigned char) ver[v][3 - i];
            n1 = 5;
        }
    } else if (type == 30 && ant_held) {              /* [0, channel6, channel5] */
        out1[0] = 0; out1[1] = (unsigned char) ant6; out1[2] = (unsigned char) ant5;
        n1 = 3;
    }
    if (cur && n0) queue_packet(t0, out0, n0);
    if (cur && n1) queue_packet(t1, out1, n1);
    pthread_mutex_unlock(&mu);
    free(in);
    free(out1);
    return rc;
}

/* Hex bytes ("00 1A 0003") -> malloc'd buffer; returns the count, or -1 if malformed. */
static int parse_hex(const char *s, unsigned char **out)
{
    size_t cap = strlen(s) / 2 + 1;
    int n = 0, half = -1;
    unsigned char *b = malloc(cap);
    if (!b) return -1;
    for (; *s; s++) {
        if (isspace((unsigned char) *s)) continue;
        if (!isxdigit((unsigned char) *s)) { free(b); return -1; }
        int d = isdigit((unsigned char) *s) ? *s - '0' : tolower((unsigned char) *s) - 'a' + 10;
        if (half < 0) half = d;
        else { b[n++] = (unsigned char) (half << 4 | d); half = -1; }
    }
    if (half >= 0) { free(b); return -1; }
    *out = b;
    return n;
}

/* Sends the queued answers and waits until s->stop, or ms milliseconds (ms < 0: no limit).
   Returns s->stop. */
static int wait_stop(JNIEnv *env, struct stream *s, long ms)
{
    struct timespec ts;
    clock_gettime(CLOCK_REALTIME, &ts);
    ts.tv_sec += ms / 1000;
    ts.tv_nsec += (ms % 1000) * 1000000L;
    if (ts.tv_nsec >= 1000000000L) { ts.tv_sec++; ts.tv_nsec -= 1000000000L; }
    pthread_mutex_lock(&mu);
    while (!s->stop) {
        struct packet *k = q_head;
        if (k) {
            q_head = k->next;
            if (!q_head) q_tail = &q_head;
            pthread_mutex_unlock(&mu);
            send_packet(env, s->decoder, s->data, k->type, k->b, k->n);
            free(k);
            pthread_mutex_lock(&mu);
        } else if (ms < 0) pthread_cond_wait(&cv, &mu);
        else if (pthread_cond_timedwait(&cv, &mu, &ts) == ETIMEDOUT) break;
    }
    int stop = s->stop;
    pthread_mutex_unlock(&mu);
    return stop;
}

/* One feed line; returns 0 if understood. Calls into Java without holding mu. */
static int feed_line(JNIEnv *env, struct stream *s, char *line)
{
    char word[32];
    int a, b, c, d, e, off = 0;
    long ms;
    unsigned char *bytes = NULL;
    if (sscanf(line, "%31s%n", word, &off) != 1) return 0;       /* blank */
    char *rest = line + off;
    if (!strcmp(word, "sleep") && sscanf(rest, "%ld", &ms) == 1) { wait_stop(env, s, ms < 0 ? 0 : ms); return 0; }
    if (!strcmp(word, "status") && sscanf(rest, "%d", &a) == 1) {
        (*env)->CallVoidMethod(env, s->decoder, s->status, (jint) a);
    } else if (!strcmp(word, "timeout")) {
        (*env)->CallVoidMethod(env, s->decoder, s->timeout);
    } else if (!strcmp(word, "size") && sscanf(rest, "%d %d", &a, &b) == 2) {
        (*env)->CallVoidMethod(env, s->decoder, s->size, (jint) a, (jint) b);
    } else if ((!strcmp(word, "video") || strspn(word, "0123456789") == strlen(word))
               && (a = parse_hex(rest, &bytes)) >= 0) {
        if (word[0] == 'v') {
            jbyteArray arr = (*env)->NewByteArray(env, a);
            if (arr) {
                (*env)->SetByteArrayRegion(env, arr, 0, a, (const jbyte *) bytes);
                (*env)->CallVoidMethod(env, s->decoder, s->video, arr, (jint) a);
                check_exc(env);
                (*env)->DeleteLocalRef(env, arr);
            }
        } else {
            send_packet(env, s->decoder, s->data, atoi(word), bytes, a);
        }
        free(bytes);
    } else if (!strcmp(word, "set") && sscanf(rest, "%d %d %d", &a, &b, &c) == 3
               && (a == 24 || a == 32) && b >= 0 && b < 256) {
        int t = a == 24 ? 0 : 1;
        pthread_mutex_lock(&mu);
        tab_val[t][b] = (unsigned char) c;
        tab_held[t][b] = 1;
        pthread_mutex_unlock(&mu);
    } else if (!strcmp(word, "version") && sscanf(rest, "%d %d.%d.%d.%d", &a, &b, &c, &d, &e) == 5
               && ver_index(a) >= 0) {
        pthread_mutex_lock(&mu);
        int v = ver_index(a);
        ver[v][0] = b; ver[v][1] = c; ver[v][2] = d; ver[v][3] = e;
        ver_held[v] = 1;
        pthread_mutex_unlock(&mu);
    } else if (!strcmp(word, "antenna") && sscanf(rest, "%d %d", &a, &b) == 2) {
        pthread_mutex_lock(&mu);
        ant6 = a; ant5 = b; ant_held = 1;
        pthread_mutex_unlock(&mu);
    } else {
        return -1;
    }
    check_exc(env);
    return 0;
}

static void *feed_thread(void *arg)
{
    struct stream *s = arg;
    JNIEnv *env = NULL;
    if ((*jvm)->AttachCurrentThread(jvm, (void **) &env, NULL) != JNI_OK) return NULL;
    /* The link comes up a moment after the stream starts, as a unit's does: the app sets its
       decoder's callback only once native_startStream has returned. */
    int stopped = wait_stop(env, s, 200);
    if (!stopped) {
        (*env)->CallVoidMethod(env, s->decoder, s->status, (jint) 1);
        check_exc(env);
    }

    const char *path = stopped ? NULL : getenv("DEVICE_FEED");
    FILE *f = path && *path ? fopen(path, "r") : NULL;
    if (path && *path && !f) fprintf(stderr, "djivideo stand-in: cannot open feed %s\n", path);
    char *line = NULL;
    size_t cap = 0;
    int no = 0;
    while (f && getline(&line, &cap, f) >= 0) {
        no++;
        line[strcspn(line, "#\r\n")] = 0;         /* drop a comment and the line end */
        if (feed_line(env, s, line) != 0)
            fprintf(stderr, "djivideo stand-in: feed line %d not understood: %s\n", no, line);
        if (wait_stop(env, s, 0)) break;
    }
    free(line);
    if (f) fclose(f);

    wait_stop(env, s, -1);
    (*env)->DeleteGlobalRef(env, s->decoder);
    free(s);
    (*jvm)->DetachCurrentThread(jvm);
    return NULL;
}

/* Ends the running stream: signals its thread and joins it (or detaches it, if called on it). */
static void stop_stream(JNIEnv *env)
{
    pthread_mutex_lock(&mu);
    struct stream *s = cur;
    pthread_t t = pthread_self();
    cur = NULL;
    while (q_head) {                    /* answers not sent yet are lost with the link */
        struct packet *k = q_head;
        q_head = k->next;
        free(k);
    }
    q_tail = &q_head;
    if (s) { s->stop = 1; t = s->thread; }
    pthread_cond_broadcast(&cv);
    pthread_mutex_unlock(&mu);
    if (s) {
        if (pthread_equal(pthread_self(), t)) pthread_detach(t);
        else pthread_join(t, NULL);
    }
}

FN(startStream)(JNIEnv *env, jclass cls, jobject dec)
{
    if (!dec) return -1;
    jclass k = (*env)->GetObjectClass(env, dec);
    jmethodID md = (*env)->GetMethodID(env, k, "onNonVideoDataRecv", "([BIIZ)V");
    jmethodID mv = (*env)->GetMethodID(env, k, "onVideoRecv", "([BI)V");
    jmethodID ms = (*env)->GetMethodID(env, k, "ConnectStatus", "(I)V");
    jmethodID mt = (*env)->GetMethodID(env, k, "recvTimeout", "()V");
    jmethodID mz = (*env)->GetMethodID(env, k, "setVideoWidthHeight", "(II)V");
    (*env)->DeleteLocalRef(env, k);
    if (!md || !mv || !ms || !mt || !mz) { check_exc(env); return -1; }
    struct stream *s = calloc(1, sizeof *s);
    if (!s || (*env)->GetJavaVM(env, &jvm) != JNI_OK) { free(s); return -1; }
    s->decoder = (*env)->NewGlobalRef(env, dec);
    s->data = md; s->video = mv; s->status = ms; s->timeout = mt; s->size = mz;

    for (;;) {                          /* end any running stream first */
        stop_stream(env);
        pthread_mutex_lock(&mu);
        if (!cur) break;
        pthread_mutex_unlock(&mu);
    }
    cur = s;
    int rc = pthread_create(&s->thread, NULL, feed_thread, s);
    if (rc != 0) cur = NULL;
    pthread_mutex_unlock(&mu);
    if (rc != 0) {
        (*env)->DeleteGlobalRef(env, s->decoder);
        free(s);
        stop_stream(env);
        return -1;
    }
    return 0;
}

FN(stopStream)(JNIEnv *env, jclass cls) { stop_stream(env); return 0; }
FN(unInit)(JNIEnv *env, jclass cls) { stop_stream(env); return 0; }

FN(sendCtrlInfo_1sync)(JNIEnv *env, jclass cls, jbyteArray buf, jint len, jint type, jint timeout)
{
    return ctrl(env, buf, len, type);
}

FN(sendCtrlInfo_1async)(JNIEnv *env, jclass cls, jbyteArray buf, jint len, jint type)
{
    return ctrl(env, buf, len, type);
}

FN(setMSCChannel)(JNIEnv *env, jclass cls, jint id, jint channel, jint width)
{
    pthread_mutex_lock(&mu);
    msc[0] = id; msc[1] = channel; msc[2] = width;
    pthread_mutex_unlock(&mu);
    return 0;
}

/* Nothing to do for these. */
FN(resetRecvTimer)(JNIEnv *env, jclass cls) { return 0; }
FN(resetDecoder)(JNIEnv *env, jclass cls) { return 0; }
FN(DecodeMode)(JNIEnv *env, jclass cls, jboolean real) { return 0; }
FN(pauseStream)(JNIEnv *env, jclass cls, jboolean pause) { return 0; }
FN(init)(JNIEnv *env, jclass cls) { return 0; }
FN(setOnStreamCB)(JNIEnv *env, jclass cls, jobject o, jstring s) { return 0; }
FN(GLInit)(JNIEnv *env, jclass cls, jint w, jint h) { return 0; }
FN(GLUnInit)(JNIEnv *env, jclass cls) { return 0; }
FN(GLDrawFrame)(JNIEnv *env, jclass cls) { return 0; }
FN(setRGBBuffer)(JNIEnv *env, jclass cls, jbyteArray b, jint len) { return 0; }
FN(reqCtrlInfo)(JNIEnv *env, jclass cls, jbyteArray b) { return 0; }
