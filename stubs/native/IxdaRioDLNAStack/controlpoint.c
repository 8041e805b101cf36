/*
 * Stand-in for libIxdaRioDLNAStack (see dlna.h): the natives of com.ixdario.upnp.UPnPControlPoint.
 * Discovery reports the devices of the data file; renderers keep their transport, volume, playlist and transform
 * state; servers answer browse and search from their media. Failures answer with the UPnP error codes:
 * 401 invalid action, 402 invalid args, 701 no such object or transition not available, 710 seek mode not
 * supported, 711 illegal seek target; -1 for an unknown device.
 */
#define _GNU_SOURCE
#include "dlna.h"
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define CP(type, name) JNIEXPORT type JNICALL Java_com_ixdario_upnp_UPnPControlPoint_##name
#define PLAYLIST_BYTES 450000
#define CHUNK_BYTES 6000

static int log_status;

/* the transforms a renderer with SetZoomPanRotateTransform offers; type 1 = range, 0 = list of values */
static const struct {
    const char *name, *unit, *values;
    int type, min, max, step, inactive;
} TR[4] = {
    {"Zoom", "percent", NULL, 1, 100, 400, 25, 100},
    {"PanX", "percent", NULL, 1, -100, 100, 10, 0},
    {"PanY", "percent", NULL, 1, -100, 100, 10, 0},
    {"Rotation", "degree", "0,90,180,270", 0, 0, 270, 90, 0},
};

static double now(void) {
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec + t.tv_nsec / 1e9;
}

static long duration_of(const obj_t *o) {
    return o->r[0][K_DURATION] ? atol(o->r[0][K_DURATION]) : 0;
}

/* playback position in seconds; it runs on while playing, up to the item's duration */
static long position(const struct dev *d) {
    long p = d->pos + (eq(d->state, "PLAYING") ? (long) (now() - d->since) : 0);
    long duration = duration_of(&d->cur);
    return duration > 0 && p > duration ? duration : p;
}

static void hms(long s, char *buf) {
    sprintf(buf, "%ld:%02ld:%02ld", s / 3600, s / 60 % 60, s % 60);
}

static long parse_hms(const char *s) {
    long h = 0, m = 0, sec = 0;
    int n = s ? sscanf(s, "%ld:%ld:%ld", &h, &m, &sec) : 0;
    return n == 3 ? h * 3600 + m * 60 + sec : n == 1 ? h : -1;
}

static struct dev *renderer(JNIEnv *env, jstring udn) {
    char *u = jstr(env, udn);
    struct dev *d = find_dev(u);
    free(u);
    return d && d->known && d->kind == D_RENDERER ? d : NULL;
}

/* a known server, or the phone's own */
static struct dev *server(const char *udn) {
    if (local_udn[0] && eq(udn, local_udn))
        return PHONE;
    struct dev *d = find_dev(udn);
    return d && d->known && d->kind == D_SERVER ? d : NULL;
}

/* an event of a subscribed renderer, sent after the lock is left: source 0 AVTransport, 1 RenderingControl */
typedef struct {
    int send, source, track, volume, mute;
    const char *state;
} event_t;

static event_t event(struct dev *d, int source) {
    event_t e = {d->subscribed && cp_started, source, d->track, d->volume, d->mute, d->state};
    return e;
}

static void send_event(JNIEnv *env, event_t e) {
    if (!e.send)
        return;
    jobject o = (*env)->NewObject(env, c_ev, (*env)->GetMethodID(env, c_ev, "<init>", "()V"));
    jintArray ints = (*env)->GetObjectField(env, o, (*env)->GetFieldID(env, c_ev, "integerValues", "[I"));
    jobjectArray strs = (*env)->GetObjectField(env, o, (*env)->GetFieldID(env, c_ev, "stringValues",
                                                                           "[Ljava/lang/String;"));
    jint v[] = {e.source, e.track, e.volume, e.mute};
    (*env)->SetIntArrayRegion(env, ints, 1, 1, &v[0]);
    (*env)->SetIntArrayRegion(env, ints, 12, 3, &v[1]);
    jstring state = js(env, e.state);
    (*env)->SetObjectArrayElement(env, strs, 17, state);
    call_cp(env, "avtDeviceUpdate", "(Lcom/ixdario/upnp/UPnPEventInfo;)V", o);
    (*env)->DeleteLocalRef(env, state);
    (*env)->DeleteLocalRef(env, ints);
    (*env)->DeleteLocalRef(env, strs);
    (*env)->DeleteLocalRef(env, o);
}

/* makes playlist entry d->track the current item */
static void load_track(struct dev *d) {
    obj_copy(&d->cur, &d->list[d->track - 1]);
    d->has_media = 1;
    d->pos = 0;
    d->since = now();
}

/* ---- start, stop, discovery ---- */

CP(void, InitializeCP)(JNIEnv *env, jobject thiz) {
    LOCK();
    load_data(env);
    UNLOCK();
}

CP(jboolean, StartCP)(JNIEnv *env, jobject thiz, jstring config) {
    LOCK();
    load_data(env);
    if (initialized && !cp_started) {
        cp_obj = (*env)->NewGlobalRef(env, thiz);
        cp_started = 1;
    }
    jboolean r = cp_started;
    UNLOCK();
    return r;
}

/* reports the devices on the network not reported yet, then the end of the listing */
int discover(JNIEnv *env, const char *udn) {
    struct dev *found[MAX_DEV];
    int n = 0;
    LOCK();
    for (int i = 0; i < MAX_DEV && cp_started; i++) {
        if (devs[i].present && !devs[i].known && (!udn || eq(devs[i].udn, udn))) {
            devs[i].known = 1;
            found[n++] = &devs[i];
        }
    }
    int started = cp_started;
    UNLOCK();
    for (int i = 0; i < n; i++)
        announce(env, found[i], 1);
    if (started)
        call_cp(env, "deviceListingOver", "()V", NULL);
    return n;
}

/* reports every known device as leaving */
static void remove_all(JNIEnv *env) {
    struct dev *gone[MAX_DEV];
    int n = 0;
    LOCK();
    for (int i = 0; i < MAX_DEV; i++) {
        if (devs[i].known) {
            devs[i].known = 0;
            devs[i].subscribed = 0;
            gone[n++] = &devs[i];
        }
    }
    UNLOCK();
    for (int i = 0; i < n; i++)
        announce(env, gone[i], 0);
}

CP(jboolean, SearchAllDevices)(JNIEnv *env, jobject thiz) {
    if (!cp_started)
        return JNI_FALSE;
    discover(env, NULL);
    return JNI_TRUE;
}

CP(jint, SearchDevice)(JNIEnv *env, jobject thiz, jstring udn) {
    char *u = jstr(env, udn);
    LOCK();
    struct dev *d = find_dev(u);
    int r = cp_started && d ? 0 : -1;
    UNLOCK();
    if (r == 0)
        discover(env, u);
    free(u);
    return r;
}

CP(jint, PrepareToRemoveAndScan)(JNIEnv *env, jobject thiz) {
    if (!cp_started)
        return -1;
    remove_all(env);
    discover(env, NULL);
    return 0;
}

CP(jint, RemoveAllDevicesAndRescan)(JNIEnv *env, jobject thiz, jint byeBye) {
    return Java_com_ixdario_upnp_UPnPControlPoint_PrepareToRemoveAndScan(env, thiz);
}

/* the devices leave, then deviceRemovalCompleted tells the Java side the stop is done */
CP(void, StopCP)(JNIEnv *env, jobject thiz) {
    if (!cp_started)
        return;
    remove_all(env);
    call_cp(env, "deviceRemovalCompleted", "()V", NULL);
    LOCK();
    cp_started = 0;
    (*env)->DeleteGlobalRef(env, cp_obj);
    cp_obj = NULL;
    UNLOCK();
}

CP(void, ClearReferernce)(JNIEnv *env, jobject thiz) {
}

CP(jint, GetPort)(JNIEnv *env, jobject thiz) {
    return initialized ? STACK_PORT : 0;
}

CP(jint, IsLocalDMS)(JNIEnv *env, jobject thiz, jstring udn) {
    char *u = jstr(env, udn);
    int r = local_udn[0] && eq(u, local_udn) ? 0 : -1;
    free(u);
    return r;
}

static jobjectArray device_list(JNIEnv *env, int kind, int with_protocol) {
    jobject found[MAX_DEV];
    int n = 0;
    LOCK();
    for (int i = 0; i < MAX_DEV; i++)
        if (devs[i].known && (kind < 0 || devs[i].kind == kind) && (!with_protocol || devs[i].protocol))
            found[n++] = dev_to_java(env, &devs[i]);
    UNLOCK();
    jobjectArray a = (*env)->NewObjectArray(env, n, c_dev, NULL);
    for (int i = 0; i < n; i++) {
        (*env)->SetObjectArrayElement(env, a, i, found[i]);
        (*env)->DeleteLocalRef(env, found[i]);
    }
    return a;
}

CP(jobjectArray, GetDeviceList)(JNIEnv *env, jobject thiz) {
    return device_list(env, -1, 0);
}

CP(jobjectArray, GetRendererList)(JNIEnv *env, jobject thiz) {
    return device_list(env, D_RENDERER, 0);
}

CP(jobjectArray, GetRendererListWithProtocolInfo)(JNIEnv *env, jobject thiz) {
    return device_list(env, D_RENDERER, 1);
}

CP(jobjectArray, GetMediaServerList)(JNIEnv *env, jobject thiz) {
    return device_list(env, D_SERVER, 0);
}

CP(void, Subscribe)(JNIEnv *env, jobject thiz, jstring udn) {
    LOCK();
    char *u = jstr(env, udn);
    struct dev *d = find_dev(u);
    if (d && d->known)
        d->subscribed = 1;
    free(u);
    UNLOCK();
}

CP(void, UnSubscribe)(JNIEnv *env, jobject thiz, jstring udn) {
    LOCK();
    char *u = jstr(env, udn);
    struct dev *d = find_dev(u);
    if (d)
        d->subscribed = 0;
    free(u);
    UNLOCK();
}

CP(jboolean, IsSubscribed)(JNIEnv *env, jobject thiz, jstring udn) {
    LOCK();
    char *u = jstr(env, udn);
    struct dev *d = find_dev(u);
    jboolean r = d && d->subscribed;
    free(u);
    UNLOCK();
    return r;
}

/* ---- renderer control ---- */

CP(jint, SetUrl)(JNIEnv *env, jobject thiz, jstring udn, jobject item) {
    if (!item)
        return 402;
    obj_t o;
    obj_from_java(env, item, &o);
    LOCK();
    struct dev *d = renderer(env, udn);
    int r = -1;
    event_t e = {0};
    if (d && !o.r[0][K_URL]) {
        r = 402;
    } else if (d) {
        obj_copy(&d->cur, &o);
        d->has_media = 1;
        d->marker = NULL;
        for (int k = 0; k < d->nlist; k++)
            obj_free(&d->list[k]);
        d->nlist = 0;
        d->track = 1;
        d->state = "STOPPED";
        d->pos = 0;
        r = 0;
        e = event(d, 0);
    }
    UNLOCK();
    obj_free(&o);
    send_event(env, e);
    return r;
}

/* Play, Pause and Stop: 'from' is the state the action needs (NULL: any), 'to' the state it leaves */
static int transport(JNIEnv *env, jstring udn, const char *from, const char *to) {
    LOCK();
    struct dev *d = renderer(env, udn);
    int r = -1;
    event_t e = {0};
    if (d && (!d->has_media || (from && !eq(d->state, from)))) {
        r = 701;
    } else if (d) {
        d->pos = eq(to, "STOPPED") ? 0 : position(d);
        d->since = now();
        d->state = to;
        r = 0;
        e = event(d, 0);
    }
    UNLOCK();
    send_event(env, e);
    return r;
}

CP(jint, Play)(JNIEnv *env, jobject thiz, jstring udn) {
    return transport(env, udn, NULL, "PLAYING");
}

CP(jint, Pause)(JNIEnv *env, jobject thiz, jstring udn) {
    return transport(env, udn, "PLAYING", "PAUSED_PLAYBACK");
}

CP(jint, TADPause)(JNIEnv *env, jobject thiz, jstring udn) {
    return transport(env, udn, "PLAYING", "PAUSED_PLAYBACK");
}

CP(jint, Stop)(JNIEnv *env, jobject thiz, jstring udn) {
    return transport(env, udn, NULL, "STOPPED");
}

/* moves to playlist track 'track' (1-based) */
static int go_to_track(JNIEnv *env, jstring udn, int track, int relative) {
    LOCK();
    struct dev *d = renderer(env, udn);
    int r = -1;
    event_t e = {0};
    if (d) {
        int t = relative ? d->track + track : track;
        if (t < 1 || t > d->nlist) {
            r = 711;
        } else {
            d->track = t;
            load_track(d);
            r = 0;
            e = event(d, 0);
        }
    }
    UNLOCK();
    send_event(env, e);
    return r;
}

CP(jint, Next)(JNIEnv *env, jobject thiz, jstring udn) {
    return go_to_track(env, udn, 1, 1);
}

CP(jint, Previous)(JNIEnv *env, jobject thiz, jstring udn) {
    return go_to_track(env, udn, -1, 1);
}

/* trackNumber counts from 0 */
CP(jint, SelectTrack)(JNIEnv *env, jobject thiz, jstring udn, jint trackNumber) {
    return go_to_track(env, udn, trackNumber + 1, 0);
}

static int seek(JNIEnv *env, jstring udn, long target) {
    LOCK();
    struct dev *d = renderer(env, udn);
    int r = -1;
    if (d) {
        long duration = duration_of(&d->cur);
        if (!d->has_media) {
            r = 701;
        } else if (target < 0 || (duration > 0 && target > duration)) {
            r = 711;
        } else {
            d->pos = target;
            d->since = now();
            r = 0;
        }
    }
    UNLOCK();
    return r;
}

CP(jint, Seek)(JNIEnv *env, jobject thiz, jstring udn, jstring unit, jint target) {
    char *u = jstr(env, unit);
    int r = eq(u, "REL_TIME") ? seek(env, udn, target) : eq(u, "TRACK_NR") ? go_to_track(env, udn, target, 0) : 710;
    free(u);
    return r;
}

CP(jint, TADTimeSeek)(JNIEnv *env, jobject thiz, jstring udn, jstring seekPosition) {
    char *p = jstr(env, seekPosition);
    long target = parse_hms(p);
    free(p);
    return target < 0 ? 402 : seek(env, udn, target);
}

CP(jstring, TADGetPlaybackPosition)(JNIEnv *env, jobject thiz, jstring udn) {
    char buf[32] = "";
    LOCK();
    struct dev *d = renderer(env, udn);
    if (d)
        hms(position(d), buf);
    UNLOCK();
    return d ? js(env, buf) : NULL;
}

CP(jint, SetVolume)(JNIEnv *env, jobject thiz, jstring udn, jint volume) {
    LOCK();
    struct dev *d = renderer(env, udn);
    int r = d ? (volume < 0 || volume > 100 ? 402 : 0) : -1;
    event_t e = {0};
    if (r == 0) {
        d->volume = volume;
        e = event(d, 1);
    }
    UNLOCK();
    send_event(env, e);
    return r;
}

CP(jint, GetVolume)(JNIEnv *env, jobject thiz, jstring udn) {
    LOCK();
    struct dev *d = renderer(env, udn);
    int r = d ? d->volume : -1;
    UNLOCK();
    return r;
}

CP(jint, SetMute)(JNIEnv *env, jobject thiz, jstring udn, jboolean mute) {
    LOCK();
    struct dev *d = renderer(env, udn);
    event_t e = {0};
    if (d) {
        d->mute = mute ? 1 : 0;
        e = event(d, 1);
    }
    UNLOCK();
    send_event(env, e);
    return d ? 0 : -1;
}

CP(jboolean, GetMute)(JNIEnv *env, jobject thiz, jstring udn) {
    LOCK();
    struct dev *d = renderer(env, udn);
    jboolean r = d && d->mute;
    UNLOCK();
    return r;
}

/* ---- renderer state ---- */

CP(jobjectArray, GetTransportInfo)(JNIEnv *env, jobject thiz, jstring udn, jint instanceId) {
    LOCK();
    struct dev *d = renderer(env, udn);
    const char *v[] = {d ? d->state : NULL, "OK", "1"};
    UNLOCK();
    return d ? strings(env, v, 3) : NULL;
}

/* 1 STOPPED, 2 PLAYING, 3 PAUSED_PLAYBACK */
CP(jint, GetTransportState)(JNIEnv *env, jobject thiz, jstring udn) {
    LOCK();
    struct dev *d = renderer(env, udn);
    int r = !d ? -1 : eq(d->state, "PLAYING") ? 2 : eq(d->state, "PAUSED_PLAYBACK") ? 3 : 1;
    UNLOCK();
    return r;
}

/* { number of tracks, current URI, media duration H:MM:SS } */
CP(jobjectArray, GetMediaInfo)(JNIEnv *env, jobject thiz, jstring udn) {
    LOCK();
    struct dev *d = renderer(env, udn);
    jobjectArray a = NULL;
    if (d) {
        char tracks[16], duration[32];
        sprintf(tracks, "%d", d->has_media ? (d->nlist ? d->nlist : 1) : 0);
        hms(d->has_media ? duration_of(&d->cur) : 0, duration);
        const char *uri = d->marker ? d->marker : d->has_media ? d->cur.r[0][K_URL] : "";
        const char *v[] = {tracks, uri, duration};
        a = strings(env, v, 3);
    }
    UNLOCK();
    return a;
}

/* { track, track duration, track metadata, track URI, relative time, absolute time } */
CP(jobjectArray, GetPositionInfo)(JNIEnv *env, jobject thiz, jstring udn) {
    LOCK();
    struct dev *d = renderer(env, udn);
    jobjectArray a = NULL;
    if (d) {
        char track[16], duration[32], rel[32];
        sprintf(track, "%d", d->has_media ? d->track : 0);
        hms(d->has_media ? duration_of(&d->cur) : 0, duration);
        hms(d->has_media ? position(d) : 0, rel);
        const char *v[] = {track, duration, "", d->has_media ? d->cur.r[0][K_URL] : "", rel, rel};
        a = strings(env, v, 6);
    }
    UNLOCK();
    return a;
}

CP(jstring, GetProtocolInfo)(JNIEnv *env, jobject thiz, jstring udn) {
    LOCK();
    char *u = jstr(env, udn);
    struct dev *d = find_dev(u);
    jstring r = js(env, d && d->known && d->protocol ? d->protocol : "");
    free(u);
    UNLOCK();
    return r;
}

/* the renderer's current item, or else the object of that id on a known server */
CP(jobject, GetAVObject)(JNIEnv *env, jobject thiz, jstring id) {
    LOCK();
    struct dev *d = renderer(env, id);
    jobject r = NULL;
    if (d && d->has_media) {
        r = obj_to_java(env, &d->cur);
    } else if (!d) {
        char *u = jstr(env, id);
        for (int i = 0; i < nobjs && !r; i++)
            if (eq(objs[i].s[K_ID], u) && server(objs[i].s[K_SERVER]))
                r = obj_to_java(env, &objs[i]);
        free(u);
    }
    UNLOCK();
    return r;
}

/* fills the given object with the renderer's current item */
CP(jint, GetRendererItemInfo)(JNIEnv *env, jobject thiz, jstring udn, jobject item) {
    LOCK();
    struct dev *d = renderer(env, udn);
    int r = !d ? -1 : !d->has_media || !item ? 701 : 0;
    if (r == 0) {
        jobject cur = obj_to_java(env, &d->cur);
        const char *names[] = {"stringValues", "integerValues", "resourceValues", "numOfRes"};
        const char *sigs[] = {"[Ljava/lang/String;", "[I", "[[Ljava/lang/String;", "I"};
        for (int k = 0; k < 3; k++) {
            jfieldID f = (*env)->GetFieldID(env, c_av, names[k], sigs[k]);
            jobject v = (*env)->GetObjectField(env, cur, f);
            (*env)->SetObjectField(env, item, f, v);
            (*env)->DeleteLocalRef(env, v);
        }
        jfieldID f = (*env)->GetFieldID(env, c_av, names[3], sigs[3]);
        (*env)->SetIntField(env, item, f, (*env)->GetIntField(env, cur, f));
        (*env)->DeleteLocalRef(env, cur);
    }
    UNLOCK();
    return r;
}

/* ---- playlists on the renderer ---- */

CP(jint, CheckIfActionExist)(JNIEnv *env, jobject thiz, jstring udn, jstring service, jstring action) {
    static const char *basic = ",Play,Pause,Stop,Seek,Next,Previous,SetAVTransportURI,GetMediaInfo,"
                               "GetPositionInfo,GetTransportInfo,SetVolume,GetVolume,SetMute,GetMute,Browse,";
    char *u = jstr(env, udn), *a = jstr(env, action);
    LOCK();
    struct dev *d = find_dev(u);
    int r = -1;
    if (d && d->known && a) {
        char word[128];
        snprintf(word, sizeof(word), ",%s,", a);
        r = has_feature(d, a) || strstr(basic, word) ? 1 : 0;
    }
    UNLOCK();
    free(u);
    free(a);
    return r;
}

/* "Initial" replaces the renderer's playlist, "Continue" adds to it; returns 1000 + the bytes taken */
static int set_playlist(JNIEnv *env, jstring udn, jobjectArray items, jstring blockName, const char *marker) {
    if (!items)
        return 402;
    char *action = jstr(env, blockName);
    int n = (*env)->GetArrayLength(env, items);
    LOCK();
    struct dev *d = renderer(env, udn);
    int r = -1;
    event_t e = {0};
    if (d && !has_feature(d, "SetStreamingPlaylist")) {
        r = 401;
    } else if (d) {
        if (!eq(action, "Continue")) {
            for (int k = 0; k < d->nlist; k++)
                obj_free(&d->list[k]);
            d->nlist = 0;
        }
        long bytes = 0;
        d->list = realloc(d->list, (d->nlist + n) * sizeof(obj_t));
        for (int k = 0; k < n; k++) {
            jobject o = (*env)->GetObjectArrayElement(env, items, k);
            obj_from_java(env, o, &d->list[d->nlist]);
            bytes += obj_size(&d->list[d->nlist++]);
            (*env)->DeleteLocalRef(env, o);
        }
        if (!eq(action, "Continue") && d->nlist > 0) {
            d->marker = marker;
            d->track = 1;
            d->state = "STOPPED";
            load_track(d);
            e = event(d, 0);
        }
        r = 1000 + (int) bytes;
    }
    UNLOCK();
    free(action);
    send_event(env, e);
    return r;
}

CP(jint, SetStreamingPlaylist)(JNIEnv *env, jobject thiz, jstring udn, jobjectArray items, jint startingIndex,
                               jint variety, jstring blockName) {
    return set_playlist(env, udn, items, blockName, "File:///#StreamingPlaylist");
}

CP(jint, SetStaticPlaylist)(JNIEnv *env, jobject thiz, jstring udn, jobjectArray items, jstring playlistXml,
                            jstring blockName) {
    return set_playlist(env, udn, items, NULL, "File:///#StaticPlaylist");
}

CP(jobject, GetPlaylistInfo)(JNIEnv *env, jobject thiz, jstring udn, jstring type) {
    LOCK();
    struct dev *d = renderer(env, udn);
    jobject p = NULL;
    if (d && has_feature(d, "SetStreamingPlaylist")) {
        long used = 0;
        for (int k = 0; k < d->nlist; k++)
            used += obj_size(&d->list[k]);
        p = (*env)->NewObject(env, c_playlist, (*env)->GetMethodID(env, c_playlist, "<init>", "()V"));
        jmethodID set_int = (*env)->GetMethodID(env, c_playlist, "setIntegerValue", "(II)V");
        jmethodID set_str = (*env)->GetMethodID(env, c_playlist, "setStringValue", "(ILjava/lang/String;)V");
        (*env)->CallVoidMethod(env, p, set_int, 0x1, CHUNK_BYTES);
        (*env)->CallVoidMethod(env, p, set_int, 0x3, (jint) (PLAYLIST_BYTES - used));
        jstring state = js(env, d->marker ? "Active" : "Idle"), formats = js(env, d->protocol);
        (*env)->CallVoidMethod(env, p, set_str, 0x7, state);
        (*env)->CallVoidMethod(env, p, set_str, 0x9, formats);
        (*env)->DeleteLocalRef(env, state);
        (*env)->DeleteLocalRef(env, formats);
    }
    UNLOCK();
    return p;
}

/* ---- transforms ---- */

static jobjectArray transforms(JNIEnv *env, jstring udn) {
    LOCK();
    struct dev *d = renderer(env, udn);
    jobjectArray a = NULL;
    if (d && has_feature(d, "SetZoomPanRotateTransform")) {
        jmethodID init = (*env)->GetMethodID(env, c_tr, "<init>", "()V");
        jmethodID set_str = (*env)->GetMethodID(env, c_tr, "setStringValue", "(ILjava/lang/String;)V");
        jmethodID set_int = (*env)->GetMethodID(env, c_tr, "setIntValue", "(II)V");
        a = (*env)->NewObjectArray(env, 4, c_tr, NULL);
        for (int k = 0; k < 4; k++) {
            jobject t = (*env)->NewObject(env, c_tr, init);
            char inactive[16];
            sprintf(inactive, "%d", TR[k].inactive);
            const char *s[] = {TR[k].name, NULL, TR[k].unit, NULL, NULL, NULL, inactive, TR[k].values};
            for (int key = 0; key < 8; key++) {
                if (s[key]) {
                    jstring v = js(env, s[key]);
                    (*env)->CallVoidMethod(env, t, set_str, key, v);
                    (*env)->DeleteLocalRef(env, v);
                }
            }
            int v[] = {0, TR[k].type, 0, TR[k].min, TR[k].max, TR[k].step};
            for (int key = 1; key < 6; key++)
                if (key != 2)
                    (*env)->CallVoidMethod(env, t, set_int, key, v[key]);
            (*env)->SetObjectArrayElement(env, a, k, t);
            (*env)->DeleteLocalRef(env, t);
        }
    }
    UNLOCK();
    return a;
}

CP(jobjectArray, GetAllowedTransforms)(JNIEnv *env, jobject thiz, jstring udn) {
    return transforms(env, udn);
}

CP(jobjectArray, GetSupportedTransformsList)(JNIEnv *env, jobject thiz, jstring udn) {
    return transforms(env, udn);
}

CP(jobjectArray, GetAllAvailableTransforms)(JNIEnv *env, jobject thiz, jstring udn) {
    return transforms(env, udn);
}

static int allowed(int k, int value) {
    if (TR[k].type == 1)
        return value >= TR[k].min && value <= TR[k].max && (value - TR[k].min) % TR[k].step == 0;
    char word[16];
    snprintf(word, sizeof(word), "%d", value);
    return in_list(TR[k].values, word);
}

/* all settings are checked before any is applied; -1 when one is unknown or out of range */
CP(jint, SetZoomPanRotateTransform)(JNIEnv *env, jobject thiz, jstring udn, jobjectArray settings) {
    int n = settings ? (*env)->GetArrayLength(env, settings) : 0;
    int index[16], value[16], ok = settings && n <= 16;
    jmethodID get = (*env)->GetMethodID(env, c_trs, "getStringValue", "(I)Ljava/lang/String;");
    for (int i = 0; i < n && ok; i++) {
        jobject s = (*env)->GetObjectArrayElement(env, settings, i);
        jstring jn = (*env)->CallObjectMethod(env, s, get, 0), jv = (*env)->CallObjectMethod(env, s, get, 1);
        char *name = jstr(env, jn), *v = jstr(env, jv), *end = NULL;
        index[i] = -1;
        for (int k = 0; k < 4; k++)
            if (eq(name, TR[k].name))
                index[i] = k;
        value[i] = v ? (int) strtol(v, &end, 10) : 0;
        ok = index[i] >= 0 && v && *v && !*end && allowed(index[i], value[i]);
        free(name);
        free(v);
        (*env)->DeleteLocalRef(env, jn);
        (*env)->DeleteLocalRef(env, jv);
        (*env)->DeleteLocalRef(env, s);
    }
    LOCK();
    struct dev *d = renderer(env, udn);
    int r = -1;
    if (d && ok && has_feature(d, "SetZoomPanRotateTransform")) {
        for (int i = 0; i < n; i++)
            d->tr[index[i]] = value[i];
        r = 0;
    }
    UNLOCK();
    return r;
}

CP(jobjectArray, GetCurrentTransformsList)(JNIEnv *env, jobject thiz, jstring udn) {
    LOCK();
    struct dev *d = renderer(env, udn);
    jobjectArray a = NULL;
    if (d && has_feature(d, "SetZoomPanRotateTransform")) {
        jmethodID init = (*env)->GetMethodID(env, c_trs, "<init>", "(Ljava/lang/String;Ljava/lang/String;)V");
        a = (*env)->NewObjectArray(env, 4, c_trs, NULL);
        for (int k = 0; k < 4; k++) {
            char v[16];
            sprintf(v, "%d", d->tr[k]);
            jstring name = js(env, TR[k].name), value = js(env, v);
            jobject s = (*env)->NewObject(env, c_trs, init, name, value);
            (*env)->SetObjectArrayElement(env, a, k, s);
            (*env)->DeleteLocalRef(env, s);
            (*env)->DeleteLocalRef(env, name);
            (*env)->DeleteLocalRef(env, value);
        }
    }
    UNLOCK();
    return a;
}

/* ---- browse and search ---- */

/* 'flag' 0 = BrowseDirectChildren, 1 = BrowseMetadata */
CP(jobjectArray, Browse)(JNIEnv *env, jobject thiz, jstring udn, jstring objectId, jint flag, jstring filter,
                         jint start, jint count, jstring sort) {
    char *u = jstr(env, udn), *id = jstr(env, objectId);
    LOCK();
    jobjectArray a = NULL;
    if (server(u) && id) {
        int *found = malloc((nobjs + 1) * sizeof(int)), n = 0, seen = 0;
        for (int i = 0; i < nobjs; i++) {
            if (!eq(objs[i].s[K_SERVER], u) || !eq(objs[i].s[flag == 1 ? K_ID : K_PARENT], id))
                continue;
            if (seen++ >= start && (count <= 0 || n < count))
                found[n++] = i;
        }
        if (flag == 1 && n == 0 && !eq(id, "0"))
            a = NULL;   /* 701: no such object */
        else
            a = objs_to_java(env, objs, found, n);
        free(found);
    }
    UNLOCK();
    free(u);
    free(id);
    return a;
}

CP(jobjectArray, BrowseByLetter)(JNIEnv *env, jobject thiz, jstring udn, jstring objectId, jint flag,
                                 jstring filter, jstring letter, jint count, jstring sort) {
    return NULL;    /* none of the data file's servers offers BrowseByLetter */
}

static int inside(const char *server_udn, int i, const char *container) {
    for (int depth = 0; i >= 0 && depth < 32; depth++) {
        if (eq(objs[i].s[K_PARENT], container))
            return 1;
        i = find_obj(server_udn, objs[i].s[K_PARENT]);
    }
    return 0;
}

static int matches(const char *text, const char *words, int any) {
    if (!text)
        return 0;
    if (!any)
        return strcasestr(text, words) != NULL;
    char *copy = strdup(words), *save = NULL;
    int hit = 0;
    for (char *w = strtok_r(copy, " ", &save); w && !hit; w = strtok_r(NULL, " ", &save))
        hit = strcasestr(text, w) != NULL;
    free(copy);
    return hit;
}

/*
 * The library passes the words, then the condition (" contains ": any of the words, " = ": the exact phrase),
 * then the filter. Items under the container whose title, artist or album match are returned.
 */
CP(jobjectArray, Search)(JNIEnv *env, jobject thiz, jstring udn, jstring containerId, jstring criteria,
                         jstring condition, jstring filter, jint start, jint count) {
    char *u = jstr(env, udn), *c = jstr(env, containerId), *words = jstr(env, criteria), *cond = jstr(env, condition);
    LOCK();
    struct dev *d = server(u);
    jobjectArray a = NULL;
    if (d && c && words && has_feature(d, "Search")) {
        int any = cond && strstr(cond, "contains") != NULL;
        int *found = malloc((nobjs + 1) * sizeof(int)), n = 0, seen = 0;
        for (int i = 0; i < nobjs; i++) {
            obj_t *o = &objs[i];
            if (!eq(o->s[K_SERVER], u) || o->i[K_TYPE] == T_CONTAINER || !inside(u, i, c))
                continue;
            if (!matches(o->s[K_TITLE], words, any) && !matches(o->s[K_ARTIST], words, any) &&
                !matches(o->s[K_ALBUM], words, any))
                continue;
            if (seen++ >= start && (count <= 0 || n < count))
                found[n++] = i;
        }
        a = objs_to_java(env, objs, found, n);
        free(found);
    }
    UNLOCK();
    free(u);
    free(c);
    free(words);
    free(cond);
    return a;
}

CP(jstring, GetSearchCapabilities)(JNIEnv *env, jobject thiz, jstring udn) {
    char *u = jstr(env, udn);
    struct dev *d = server(u);
    free(u);
    return d ? js(env, has_feature(d, "Search") ? "dc:title,upnp:artist,upnp:album" : "") : NULL;
}

CP(jstring, GetSortCapabilities)(JNIEnv *env, jobject thiz, jstring udn) {
    char *u = jstr(env, udn);
    struct dev *d = server(u);
    free(u);
    return d ? js(env, "") : NULL;
}

CP(jint, GetSystemUpdateID)(JNIEnv *env, jobject thiz, jstring udn) {
    char *u = jstr(env, udn);
    struct dev *d = server(u);
    free(u);
    return !d ? -1 : d == PHONE ? local_update_id : 1;
}

CP(jint, SetLastPlaybackPosition)(JNIEnv *env, jobject thiz, jstring udn, jstring objectId, jstring info) {
    char *u = jstr(env, udn), *id = jstr(env, objectId);
    LOCK();
    struct dev *d = server(u);
    int r = !d ? -1 : !has_feature(d, "SetLastPlaybackPosition") ? 401 : find_obj(u, id) < 0 ? 701 : 0;
    UNLOCK();
    free(u);
    free(id);
    return r;
}

/* ---- saved playlists ---- */

CP(jint, SavePlaylist)(JNIEnv *env, jobject thiz, jstring fileName, jobjectArray items) {
    if (!items)
        return 302;
    int n = (*env)->GetArrayLength(env, items);
    obj_t *list = calloc(n + 1, sizeof(obj_t));
    for (int k = 0; k < n; k++) {
        jobject o = (*env)->GetObjectArrayElement(env, items, k);
        obj_from_java(env, o, &list[k]);
        (*env)->DeleteLocalRef(env, o);
    }
    char *path = jstr(env, fileName);
    int r = save_playlist(path, list, n);
    for (int k = 0; k < n; k++)
        obj_free(&list[k]);
    free(list);
    free(path);
    return r;
}

CP(jobjectArray, GetSavedPlaylist)(JNIEnv *env, jobject thiz, jstring fileName) {
    char *path = jstr(env, fileName);
    obj_t *list;
    int n = load_playlist(path, &list);
    free(path);
    if (n < 0)
        return NULL;
    jobjectArray a = objs_to_java(env, list, NULL, n);
    for (int k = 0; k < n; k++)
        obj_free(&list[k]);
    free(list);
    return a;
}

/* ---- small helpers of the stack ---- */

CP(jstring, UriToFilename)(JNIEnv *env, jobject thiz, jstring uri) {
    char *u = jstr(env, uri);
    if (!u)
        return NULL;
    u[strcspn(u, "?#")] = 0;
    char *slash = strrchr(u, '/');
    jstring r = js(env, slash ? slash + 1 : u);
    free(u);
    return r;
}

static const char *MIME[][2] = {
    {"mp4", "video/mp4"}, {"mkv", "video/x-matroska"}, {"mp3", "audio/mpeg"}, {"m4a", "audio/mp4"},
    {"jpg", "image/jpeg"}, {"png", "image/png"}};

CP(jstring, CreateMIMEType)(JNIEnv *env, jobject thiz, jstring ext) {
    char *e = jstr(env, ext);
    const char *r = NULL;
    for (unsigned k = 0; k < sizeof(MIME) / sizeof(MIME[0]); k++)
        if (e && strcasecmp(e, MIME[k][0]) == 0)
            r = MIME[k][1];
    free(e);
    return js(env, r);
}

CP(jstring, MIMETypeToExt)(JNIEnv *env, jobject thiz, jstring mime) {
    char *m = jstr(env, mime);
    const char *r = NULL;
    for (unsigned k = 0; k < sizeof(MIME) / sizeof(MIME[0]); k++)
        if (eq(m, MIME[k][1]))
            r = MIME[k][0];
    free(m);
    return js(env, r);
}

CP(void, SetDLNALogEnableStatus)(JNIEnv *env, jobject thiz, jint value) {
    log_status = value;
}

CP(jint, GetDLNALogEnableStatus)(JNIEnv *env, jobject thiz) {
    return log_status;
}

/*
 * Services no device of the data file offers (icons, capabilities, hotel mode, remote UI, text-to-speech,
 * uploads, transfers, features): they answer as the stack does for a device without them.
 */
CP(jobjectArray, GetServicesList)(JNIEnv *env, jobject thiz) { return NULL; }
CP(jobjectArray, GetIconList)(JNIEnv *env, jobject thiz, jstring udn) { return NULL; }
CP(jobjectArray, GetDeviceCapabilities)(JNIEnv *env, jobject thiz, jstring udn) { return NULL; }
CP(jobjectArray, GetTransportSettings)(JNIEnv *env, jobject thiz, jstring udn, jint id) { return NULL; }
CP(jint, SetHotelSecretCode)(JNIEnv *env, jobject thiz, jstring udn, jstring code) { return 401; }
CP(jstring, GetRemoteUIUrl)(JNIEnv *env, jobject thiz, jstring udn) { return NULL; }
CP(jstring, GetExtendedPresentationURL)(JNIEnv *env, jobject thiz, jstring udn, jstring id) { return NULL; }
CP(jboolean, SupportsExtendedPresentationURL)(JNIEnv *env, jobject thiz, jstring udn) { return JNI_FALSE; }
CP(jobjectArray, PollRenderer)(JNIEnv *env, jobject thiz, jstring udn) { return NULL; }
CP(jobjectArray, GetTransferProgress)(JNIEnv *env, jobject thiz, jstring udn, jint id) { return NULL; }
CP(jint, ImportResource)(JNIEnv *env, jobject thiz, jstring udn, jstring from, jstring to) { return 401; }
CP(jint, StopTransferResource)(JNIEnv *env, jobject thiz, jstring udn, jint id) { return 401; }
CP(jint, DestroyObject)(JNIEnv *env, jobject thiz, jstring udn, jstring id) { return 401; }
CP(jint, DeleteResource)(JNIEnv *env, jobject thiz, jstring udn, jstring url) { return 401; }
CP(jobjectArray, GetFeatureList)(JNIEnv *env, jobject thiz, jstring udn) { return NULL; }
CP(jstring, PlayText)(JNIEnv *env, jobject thiz, jstring udn, jstring id, jstring q) { return NULL; }
CP(jstring, PlayTimedText)(JNIEnv *env, jobject thiz, jstring udn, jstring tid, jstring text, jstring lang,
                           jstring type) { return NULL; }
CP(jint, DeletePlayText)(JNIEnv *env, jobject thiz, jstring udn, jstring remove, jstring enqueue) { return 401; }
CP(jint, DeleteTimedText)(JNIEnv *env, jobject thiz, jstring udn, jstring remove, jstring enqueue) { return 401; }
CP(jstring, GetPlayTextQueueIDs)(JNIEnv *env, jobject thiz, jstring udn) { return NULL; }
CP(jstring, GetTimedTextQueueIDs)(JNIEnv *env, jobject thiz, jstring udn) { return NULL; }
CP(jstring, GetValidSeekModes)(JNIEnv *env, jobject thiz, jstring udn) { return js(env, "REL_TIME,TRACK_NR"); }
CP(jstring, GetServiceResetToken)(JNIEnv *env, jobject thiz, jstring udn) { return NULL; }
CP(jstring, X_1GetDLNAUploadProfiles)(JNIEnv *env, jobject thiz, jstring udn, jstring codecs) { return NULL; }
