/*
 * Stand-in for the native player engine (libplayer_engine_jni.so): not the real engine and not
 * part of the app. It only lets the Java code run: a playlist table keyed by item id, 16-bit PCM
 * WAV decoding (other files fail with an error code), stereo int16 rendering at the output rate
 * with linear resampling, a ten-band peaking equalizer, next/previous with loop and shuffle, the
 * waveform stripe and 24 spectrum bands, and the replaced track's play time.
 * Positions and lengths are reported in 1/44100 s whatever the rates. Assumes a little-endian
 * host. One mutex guards all state (audio, service and binder threads call in).
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define OUT_FRAMES 16384 /* output buffer capacity in stereo frames */
#define FFT_N 2048       /* spectrum window in source frames */
#define BANDS 24
#define EQ_BANDS 10

#define ERR_OPEN 1   /* file cannot be opened or read */
#define ERR_FORMAT 2 /* not a 16-bit PCM WAV file with 1 or 2 channels */

typedef struct { int item, track; char *url; } Entry;
typedef struct { float b0, b1, b2, a1, a2; float z[2][2]; } Biquad;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int16_t outbuf[OUT_FRAMES * 2];
static int outRate = 44100;

static Entry *entries;
static int entryCount;

/* loaded track: interleaved stereo at srcRate */
static int16_t *pcm;
static long frames;              /* 0 = nothing loaded */
static int srcRate = 44100;
static double pos;               /* in source frames */
static int curItem = -1, curTrack = -1, curPlay = -1, playCounter;
static long playedOut;           /* output frames rendered while playing this track */
static int hitEnd;
static int prevPlayTime, prevHitEnd, lastError;

static float playSwitch, loopOn, shuffleOn, eqOn;
static float eqGain[EQ_BANDS];
static Biquad eq[EQ_BANDS];

static int stripeLen, stripeUpdated;
static float spectrum[BANDS];

/* ---- equalizer: RBJ peaking filters, centres 31.25 Hz * 2^k, gain +-1 = +-12 dB ---- */

static void eqDesign(void)
{
    for (int k = 0; k < EQ_BANDS; k++) {
        double f = 31.25 * pow(2.0, k), w = 2 * M_PI * f / outRate;
        double A = pow(10.0, eqGain[k] * 12.0 / 40.0), alpha = sin(w) / (2 * 1.41), c = cos(w);
        double a0 = 1 + alpha / A;
        eq[k].b0 = (1 + alpha * A) / a0;
        eq[k].b1 = -2 * c / a0;
        eq[k].b2 = (1 - alpha * A) / a0;
        eq[k].a1 = -2 * c / a0;
        eq[k].a2 = (1 - alpha / A) / a0;
    }
}

static float eqRun(float x, int ch)
{
    for (int k = 0; k < EQ_BANDS; k++) {
        Biquad *q = &eq[k];
        float y = q->b0 * x + q->z[ch][0];
        q->z[ch][0] = q->b1 * x - q->a1 * y + q->z[ch][1];
        q->z[ch][1] = q->b2 * x - q->a2 * y;
        x = y;
    }
    return x;
}

/* ---- WAV decoding ---- */

static uint32_t le32(const unsigned char *p) { return p[0] | p[1] << 8 | p[2] << 16 | (uint32_t)p[3] << 24; }
static int le16(const unsigned char *p) { return p[0] | p[1] << 8; }

/* Returns 0 and fills *out, *outFrames, *rate; or an error code. */
static int decodeWav(const char *path, int16_t **out, long *outFrames, int *rate)
{
    FILE *f = path ? fopen(path, "rb") : NULL;
    if (!f) return ERR_OPEN;
    unsigned char h[16];
    int err = ERR_FORMAT, channels = 0, bits = 0, fmt = 0;
    if (fread(h, 1, 12, f) != 12 || memcmp(h, "RIFF", 4) || memcmp(h + 8, "WAVE", 4)) goto done;
    while (fread(h, 1, 8, f) == 8) {
        uint32_t size = le32(h + 4);
        if (!memcmp(h, "fmt ", 4) && size >= 16) {
            if (fread(h, 1, 16, f) != 16) goto done;
            fmt = le16(h);
            channels = le16(h + 2);
            *rate = (int)le32(h + 4);
            bits = le16(h + 14);
            size -= 16;
        } else if (!memcmp(h, "data", 4)) {
            if ((fmt != 1 && fmt != 0xFFFE) || bits != 16 || channels < 1 || channels > 2 || *rate <= 0)
                goto done;
            long n = size / (2 * channels);
            int16_t *buf = malloc(n * 4 + 4);
            n = buf ? (long)fread(buf, 2 * channels, n, f) : 0;
            if (n <= 0) { free(buf); err = buf ? ERR_FORMAT : ERR_OPEN; goto done; }
            if (channels == 1)
                for (long i = n - 1; i >= 0; i--) buf[2 * i] = buf[2 * i + 1] = buf[i];
            *out = buf;
            *outFrames = n;
            err = 0;
            goto done;
        }
        if (fseek(f, size + (size & 1), SEEK_CUR)) goto done;
    }
done:
    fclose(f);
    return err;
}

/* ---- helpers, called with the lock held ---- */

static void recordPrev(void)
{
    prevPlayTime = frames ? (int)(playedOut / outRate) : 0;
    prevHitEnd = frames ? hitEnd : 0;
}

static void dropTrack(void)
{
    free(pcm);
    pcm = NULL;
    frames = 0;
    pos = 0;
    curItem = curTrack = curPlay = -1;
    playedOut = 0;
    hitEnd = 0;
    stripeUpdated = 3;
}

static int indexOfItem(int item)
{
    for (int i = 0; i < entryCount; i++)
        if (entries[i].item == item) return i;
    return -1;
}

static int randomOther(int idx)
{
    int r = rand() % (entryCount - 1);
    return r >= idx ? r + 1 : r;
}

static void fft(float *re, float *im, int n)
{
    for (int i = 1, j = 0; i < n; i++) {
        int bit = n >> 1;
        for (; j & bit; bit >>= 1) j ^= bit;
        j ^= bit;
        if (i < j) {
            float t = re[i]; re[i] = re[j]; re[j] = t;
            t = im[i]; im[i] = im[j]; im[j] = t;
        }
    }
    for (int len = 2; len <= n; len <<= 1) {
        double a = -2 * M_PI / len;
        for (int i = 0; i < n; i += len)
            for (int k = 0; k < len / 2; k++) {
                float wr = cos(a * k), wi = sin(a * k);
                float *ur = &re[i + k], *ui = &im[i + k], *vr = &re[i + k + len / 2], *vi = &im[i + k + len / 2];
                float xr = *vr * wr - *vi * wi, xi = *vr * wi + *vi * wr;
                *vr = *ur - xr; *vi = *ui - xi;
                *ur += xr; *ui += xi;
            }
    }
}

/* ---- JNI ---- */

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_brivirex_engine_PlayerEngine_##name
#define LOCKED(expr) do { pthread_mutex_lock(&lock); expr; pthread_mutex_unlock(&lock); } while (0)
#define GETTER(type, name, expr) FN(type, name)(JNIEnv *env, jobject self) { type r; LOCKED(r = (expr)); return r; }

/* A new engine starts empty: the process keeps one engine, but a JVM may host several in turn. */
FN(jint, init)(JNIEnv *env, jobject self)
{
    srand((unsigned)time(NULL));
    pthread_mutex_lock(&lock);
    dropTrack();
    for (int i = 0; i < entryCount; i++) free(entries[i].url);
    entryCount = 0;
    playSwitch = loopOn = shuffleOn = eqOn = 0;
    memset(eqGain, 0, sizeof eqGain);
    memset(spectrum, 0, sizeof spectrum);
    prevPlayTime = prevHitEnd = lastError = stripeLen = 0;
    eqDesign();
    pthread_mutex_unlock(&lock);
    return 0;
}

FN(jlong, getInputBufferPtr)(JNIEnv *env, jobject self) { return 0; }

FN(jlong, getOutputBufferPtr)(JNIEnv *env, jobject self) { return (jlong)(intptr_t)outbuf; }

FN(jboolean, setSampleRate)(JNIEnv *env, jobject self, jint rate)
{
    LOCKED(outRate = rate; eqDesign());
    return JNI_TRUE;
}

GETTER(jint, getPlaylistEntries, entryCount)

FN(void, setPlaylistEntries)(JNIEnv *env, jobject self, jint n)
{
    if (n < 0) n = 0;
    pthread_mutex_lock(&lock);
    for (int i = n; i < entryCount; i++) free(entries[i].url);
    entries = realloc(entries, (n ? n : 1) * sizeof(Entry));
    for (int i = entryCount; i < n; i++) entries[i] = (Entry){ 0, -1, NULL };
    entryCount = n;
    pthread_mutex_unlock(&lock);
}

FN(void, setPlaylistEntry)(JNIEnv *env, jobject self, jint index, jint item, jint track, jstring url)
{
    const char *s = url ? (*env)->GetStringUTFChars(env, url, NULL) : NULL;
    pthread_mutex_lock(&lock);
    if (index >= 0 && index < entryCount) {
        free(entries[index].url);
        entries[index] = (Entry){ item, track, s ? strdup(s) : NULL };
    }
    pthread_mutex_unlock(&lock);
    if (s) (*env)->ReleaseStringUTFChars(env, url, s);
}

FN(jint, getPlaylistItemId)(JNIEnv *env, jobject self, jint index)
{
    int r;
    LOCKED(r = index >= 0 && index < entryCount ? entries[index].item : -1);
    return r;
}

FN(jint, getPlaylistTrackId)(JNIEnv *env, jobject self, jint item)
{
    int r;
    LOCKED(int i = indexOfItem(item); r = i >= 0 ? entries[i].track : -1);
    return r;
}

FN(jstring, getPlaylistTrackUrl)(JNIEnv *env, jobject self, jint item)
{
    char *s = NULL;
    LOCKED(int i = indexOfItem(item); if (i >= 0 && entries[i].url) s = strdup(entries[i].url));
    jstring r = s ? (*env)->NewStringUTF(env, s) : NULL;
    free(s);
    return r;
}

FN(jint, getNextPlaylistId)(JNIEnv *env, jobject self)
{
    int r = -1;
    pthread_mutex_lock(&lock);
    int i = curItem == -1 ? -1 : indexOfItem(curItem);
    if (entryCount > 0) {
        if (i < 0) r = entries[0].item;
        else if (shuffleOn != 0 && entryCount > 1) r = entries[randomOther(i)].item;
        else if (i + 1 < entryCount) r = entries[i + 1].item;
        else if (loopOn != 0) r = entries[0].item;
    }
    pthread_mutex_unlock(&lock);
    return r;
}

FN(jint, getPrevPlaylistId)(JNIEnv *env, jobject self)
{
    int r = -1;
    pthread_mutex_lock(&lock);
    int i = curItem == -1 ? -1 : indexOfItem(curItem);
    if (entryCount > 0) {
        if (i >= 0 && shuffleOn != 0 && entryCount > 1) r = entries[randomOther(i)].item;
        else if (i > 0) r = entries[i - 1].item;
        else if (loopOn != 0) r = entries[entryCount - 1].item;
    }
    pthread_mutex_unlock(&lock);
    return r;
}

GETTER(jint, getCurrentPlaylistId, curItem)
GETTER(jint, getCurrentTrackId, curTrack)
GETTER(jint, getCurrentPlayId, curPlay)
GETTER(jint, getPrevTrackPlayTime, prevPlayTime)
GETTER(jboolean, getPrevTrackHitEnd, prevHitEnd ? JNI_TRUE : JNI_FALSE)
GETTER(jint, getLastError, lastError)
GETTER(jfloat, getTrackPosition, frames ? (float)(pos / frames) : 0)
GETTER(jint, getPositionInSamples, (int)(pos * 44100.0 / srcRate))
GETTER(jint, getLengthInSamples, (int)(frames * 44100.0 / srcRate))

FN(void, setTrackPosition)(JNIEnv *env, jobject self, jfloat p)
{
    if (p < 0) p = 0;
    if (p > 1) p = 1;
    LOCKED(pos = (double)p * frames);
}

FN(void, requestStripeLength)(JNIEnv *env, jobject self, jint n)
{
    LOCKED(if (n != stripeLen) { stripeLen = n; stripeUpdated = 3; });
}

/* True for three calls after a change: the UI may skip a frame. */
FN(jboolean, hasStripeUpdated)(JNIEnv *env, jobject self)
{
    int r;
    LOCKED(r = stripeUpdated > 0; if (r) stripeUpdated--);
    return r ? JNI_TRUE : JNI_FALSE;
}

FN(void, getStripe)(JNIEnv *env, jobject self, jfloatArray dst, jint n)
{
    int m = (*env)->GetArrayLength(env, dst);
    if (n < m) m = n;
    if (m <= 0) return;
    float *v = calloc(m, sizeof(float));
    pthread_mutex_lock(&lock);
    for (int x = 0; frames && x < m; x++) {
        long a = (long)((double)x * frames / n), b = (long)((double)(x + 1) * frames / n);
        if (b <= a) b = a + 1;
        int peak = 0;
        for (long i = a * 2; i < b * 2; i++) {
            int s = abs(pcm[i]);
            if (s > peak) peak = s;
        }
        v[x] = peak / 32768.0f;
    }
    pthread_mutex_unlock(&lock);
    (*env)->SetFloatArrayRegion(env, dst, 0, m, v);
    free(v);
}

/* 24 log-spaced bands 40 Hz..16 kHz from an FFT around the position; decays when not playing. */
FN(void, getSpectrumBands)(JNIEnv *env, jobject self, jfloatArray dst, jint bands)
{
    static float re[FFT_N], im[FFT_N];
    pthread_mutex_lock(&lock);
    if (playSwitch != 0 && frames && pos < frames) {
        long start = (long)pos - FFT_N / 2;
        for (int i = 0; i < FFT_N; i++) {
            long j = start + i;
            float s = j >= 0 && j < frames ? (pcm[2 * j] + pcm[2 * j + 1]) / 65536.0f : 0;
            re[i] = s * (0.5f - 0.5f * cosf(2 * M_PI * i / FFT_N));
            im[i] = 0;
        }
        fft(re, im, FFT_N);
        double bin = (double)srcRate / FFT_N;
        for (int b = 0; b < BANDS; b++) {
            int k0 = (int)(40 * pow(400.0, (double)b / BANDS) / bin + 0.5);
            int k1 = (int)(40 * pow(400.0, (double)(b + 1) / BANDS) / bin + 0.5);
            if (k0 < 1) k0 = 1;
            if (k1 <= k0) k1 = k0 + 1;
            float mag = 0;
            for (int k = k0; k < k1 && k < FFT_N / 2; k++) {
                float a = sqrtf(re[k] * re[k] + im[k] * im[k]) * 4 / FFT_N;
                if (a > mag) mag = a;
            }
            float level = mag > 0 ? 1 + 20 * log10f(mag) / 60 : 0;
            spectrum[b] = level < 0 ? 0 : level > 1 ? 1 : level;
        }
    } else {
        for (int b = 0; b < BANDS; b++) spectrum[b] *= 0.8f;
    }
    int m = (*env)->GetArrayLength(env, dst);
    if (bands < m) m = bands;
    if (m > BANDS) m = BANDS;
    float v[BANDS];
    memcpy(v, spectrum, sizeof v);
    pthread_mutex_unlock(&lock);
    if (m > 0) (*env)->SetFloatArrayRegion(env, dst, 0, m, v);
}

FN(void, process)(JNIEnv *env, jobject self, jint n, jboolean flag)
{
    if (n > OUT_FRAMES) n = OUT_FRAMES;
    pthread_mutex_lock(&lock);
    double step = (double)srcRate / outRate;
    for (int i = 0; i < n; i++) {
        float l = 0, r = 0;
        if (playSwitch != 0 && frames) {
            if (pos < frames) {
                long j = (long)pos;
                float t = (float)(pos - j);
                long k = j + 1 < frames ? j + 1 : j;
                l = pcm[2 * j] + t * (pcm[2 * k] - pcm[2 * j]);
                r = pcm[2 * j + 1] + t * (pcm[2 * k + 1] - pcm[2 * j + 1]);
                pos += step;
                playedOut++;
            }
            if (pos >= frames) {
                pos = frames;
                hitEnd = 1;
            }
        }
        if (eqOn != 0) {
            l = eqRun(l, 0);
            r = eqRun(r, 1);
        }
        outbuf[2 * i] = (int16_t)(l > 32767 ? 32767 : l < -32768 ? -32768 : l);
        outbuf[2 * i + 1] = (int16_t)(r > 32767 ? 32767 : r < -32768 ? -32768 : r);
    }
    pthread_mutex_unlock(&lock);
}

FN(void, readOutputBuffer)(JNIEnv *env, jobject self, jshortArray dst, jint n)
{
    if (n > OUT_FRAMES) n = OUT_FRAMES;
    LOCKED((*env)->SetShortArrayRegion(env, dst, 0, 2 * n, outbuf));
}

FN(void, updateFrame)(JNIEnv *env, jobject self) {}

FN(jint, loadTrack)(JNIEnv *env, jobject self, jint item, jint track, jstring url)
{
    const char *path = url ? (*env)->GetStringUTFChars(env, url, NULL) : NULL;
    int16_t *buf = NULL;
    long n = 0;
    int rate = 0;
    int err = decodeWav(path, &buf, &n, &rate);
    if (path) (*env)->ReleaseStringUTFChars(env, url, path);
    pthread_mutex_lock(&lock);
    recordPrev();
    dropTrack();
    lastError = err;
    if (!err) {
        pcm = buf;
        frames = n;
        srcRate = rate;
        curItem = item;
        curTrack = track;
        curPlay = ++playCounter;
    }
    pthread_mutex_unlock(&lock);
    return err;
}

FN(void, unloadTrack)(JNIEnv *env, jobject self)
{
    LOCKED(recordPrev(); dropTrack(); playSwitch = 0);
}

FN(void, setControl)(JNIEnv *env, jobject self, jint s, jint i, jfloat v)
{
    pthread_mutex_lock(&lock);
    if (s == 1 && i == 0) playSwitch = v;
    else if (s == 20) loopOn = v;
    else if (s == 21) shuffleOn = v;
    else if (s == 100) {
        if ((v != 0) != (eqOn != 0))
            for (int k = 0; k < EQ_BANDS; k++) memset(eq[k].z, 0, sizeof eq[k].z);
        eqOn = v;
    } else if (s == 101 && i >= 0 && i < EQ_BANDS) {
        eqGain[i] = v;
        eqDesign();
    }
    pthread_mutex_unlock(&lock);
}

FN(jfloat, getControl)(JNIEnv *env, jobject self, jint s, jint i)
{
    float r = 0;
    pthread_mutex_lock(&lock);
    if (s == 1 && i == 0) r = playSwitch;
    else if (s == 20) r = loopOn;
    else if (s == 21) r = shuffleOn;
    else if (s == 100) r = eqOn;
    else if (s == 101 && i >= 0 && i < EQ_BANDS) r = eqGain[i];
    pthread_mutex_unlock(&lock);
    return r;
}
