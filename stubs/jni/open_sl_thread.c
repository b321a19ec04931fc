/*
 * Stand-in for the OpenSL ES output device (libopen-sl-thread-jni.so): not the real output and
 * not part of the app. No sound is made: writeOutput copies the engine's buffer (interleaved
 * stereo int16) and blocks for the buffer's real-time length against a monotonic clock deadline,
 * which paces the Java audio loop. Recording natives answer false / do nothing.
 */
#include <errno.h>
#include <jni.h>
#include <stdint.h>
#include <string.h>
#include <time.h>

#define MAX_FRAMES 16384 /* the engine's output buffer capacity in stereo frames */

static int rate = 44100;
static const int16_t *engineOut;
static int16_t queue[MAX_FRAMES * 2];
static struct timespec deadline;

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_brivirex_audioio_OpenSLThread_##name

FN(void, initOpenSL)(JNIEnv *env, jobject self) {}

FN(jboolean, createBufferQueueAudioPlayer)(JNIEnv *env, jobject self, jint sampleRate, jboolean stereo,
                                           jint perfMode, jlong outBuf, jlong inBuf)
{
    rate = sampleRate > 0 ? sampleRate : 44100;
    engineOut = (const int16_t *)(intptr_t)outBuf;
    clock_gettime(CLOCK_MONOTONIC, &deadline);
    return JNI_TRUE;
}

FN(void, writeOutput)(JNIEnv *env, jobject self, jint frames, jboolean pad)
{
    if (frames > MAX_FRAMES) frames = MAX_FRAMES;
    if (engineOut && frames > 0) memcpy(queue, engineOut, frames * 2 * sizeof(int16_t));
    struct timespec now;
    clock_gettime(CLOCK_MONOTONIC, &now);
    /* more than a second behind (e.g. the process was stopped): restart the clock from now */
    if (now.tv_sec - deadline.tv_sec > 1) deadline = now;
    long long ns = deadline.tv_nsec + (long long)frames * 1000000000LL / rate;
    deadline.tv_sec += ns / 1000000000LL;
    deadline.tv_nsec = ns % 1000000000LL;
    while (clock_nanosleep(CLOCK_MONOTONIC, TIMER_ABSTIME, &deadline, NULL) == EINTR) {}
}

FN(void, shutdown)(JNIEnv *env, jobject self) { engineOut = NULL; }

FN(jboolean, createAudioRecorder)(JNIEnv *env, jobject self, jint size) { return JNI_FALSE; }

FN(void, readInput)(JNIEnv *env, jobject self, jint size) {}

FN(jboolean, enableRecording)(JNIEnv *env, jobject self, jboolean enable) { return JNI_FALSE; }
