/*
 * Stand-in for libIxdaRioDLNAStack (see dlna.h): the natives of com.ixdario.upnp.UPnPInit, UPnPMediaServer
 * (the phone's own media server: a database of the media the Java side gives it, in memory), UPnPMediaRenderer
 * (the phone as a renderer) and UPnPCGIServer.
 */
#define _GNU_SOURCE
#include "dlna.h"
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define INIT(type, name) JNIEXPORT type JNICALL Java_com_ixdario_upnp_UPnPInit_##name
#define MS(type, name) JNIEXPORT type JNICALL Java_com_ixdario_upnp_UPnPMediaServer_##name
#define MR(type, name) JNIEXPORT type JNICALL Java_com_ixdario_upnp_UPnPMediaRenderer_##name

int local_update_id;

/* ---- UPnPInit ---- */

INIT(jboolean, Init_1UPnP)(JNIEnv *env, jobject thiz, jstring ip, jint port, jstring hostname) {
    char *a = jstr(env, ip);
    LOCK();
    if (a && *a) {
        snprintf(host_ip, sizeof(host_ip), "%s", a);
        initialized = 1;
    }
    jboolean r = a && *a;
    UNLOCK();
    free(a);
    return r;
}

INIT(void, Deinit_1UPnP)(JNIEnv *env, jobject thiz) {
    initialized = 0;
}

INIT(jstring, GetHostIPaddress)(JNIEnv *env, jobject thiz) {
    return initialized ? js(env, host_ip) : NULL;
}

INIT(jint, GetHostPort)(JNIEnv *env, jobject thiz) {
    return initialized ? STACK_PORT : 0;
}

/* ---- UPnPMediaServer ---- */

static const char *CONTAINERS[][3] = {
    {"0/FOROOT", "0", "Folders"},
    {"0/FOROOT/All Videos", "0/FOROOT", "All Videos"},
    {"0/FOROOT/All Audio", "0/FOROOT", "All Audio"},
    {"0/FOROOT/All Image", "0/FOROOT", "All Image"}};

/* the database file name and the server's UDN */
MS(void, Initialize)(JNIEnv *env, jobject thiz, jstring database, jstring udn) {
    char *u = jstr(env, udn);
    LOCK();
    if (u && !eq(u, local_udn)) {
        snprintf(local_udn, sizeof(local_udn), "%s", u);
        struct dev *d = PHONE;
        d->kind = D_SERVER;
        set_str(&d->udn, u);
        if (!d->name)
            d->name = sdup("Phone");
        set_str(&d->model, "DLNA Media Server");
        set_str(&d->number, "1");
        set_str(&d->features, "Search,SetLastPlaybackPosition");
        for (unsigned k = 0; k < sizeof(CONTAINERS) / sizeof(CONTAINERS[0]); k++) {
            if (find_obj(u, CONTAINERS[k][0]) >= 0)
                continue;
            objs = realloc(objs, (nobjs + 1) * sizeof(obj_t));
            obj_t *o = &objs[nobjs++];
            memset(o, 0, sizeof(*o));
            o->s[K_SERVER] = sdup(u);
            o->s[K_ID] = sdup(CONTAINERS[k][0]);
            o->s[K_PARENT] = sdup(CONTAINERS[k][1]);
            o->s[K_TITLE] = sdup(CONTAINERS[k][2]);
            o->s[K_CLASS] = sdup("object.container.storageFolder");
        }
    }
    UNLOCK();
    free(u);
}

MS(void, Deinitialize)(JNIEnv *env, jobject thiz) {
}

/* the server goes on the network: a started control point finds it */
MS(jboolean, Start)(JNIEnv *env, jobject thiz, jstring name, jstring webDir, jboolean msearch) {
    char *n = jstr(env, name);
    LOCK();
    int ok = local_udn[0] && initialized;
    if (ok) {
        if (n)
            set_str(&PHONE->name, n);
        set_str(&PHONE->ip, host_ip);
        PHONE->present = 1;
    }
    UNLOCK();
    free(n);
    if (ok)
        discover(env, local_udn);
    return ok;
}

MS(void, Stop)(JNIEnv *env, jobject thiz) {
    LOCK();
    int known = PHONE->known;
    PHONE->known = 0;
    PHONE->present = 0;
    UNLOCK();
    if (known)
        announce(env, PHONE, 0);
}

MS(void, SetServerName)(JNIEnv *env, jobject thiz, jstring name) {
    char *n = jstr(env, name);
    LOCK();
    set_str(&PHONE->name, n);
    UNLOCK();
    free(n);
}

MS(jstring, GetServerName)(JNIEnv *env, jobject thiz) {
    LOCK();
    jstring r = js(env, PHONE->name);
    UNLOCK();
    return r;
}

MS(jstring, GetIP)(JNIEnv *env, jobject thiz) {
    return initialized ? js(env, host_ip) : NULL;
}

MS(jint, GetPort)(JNIEnv *env, jobject thiz) {
    return initialized ? STACK_PORT : 0;
}

/* the object ids stored under the container */
MS(jobjectArray, GetObjectIDFromDatabase)(JNIEnv *env, jobject thiz, jstring parent) {
    char *p = jstr(env, parent);
    LOCK();
    const char **ids = malloc((nobjs + 1) * sizeof(char *));
    int n = 0;
    for (int i = 0; i < nobjs; i++)
        if (local_udn[0] && eq(objs[i].s[K_SERVER], local_udn) && eq(objs[i].s[K_PARENT], p))
            ids[n++] = objs[i].s[K_ID];
    jobjectArray a = strings(env, ids, n);
    UNLOCK();
    free(ids);
    free(p);
    return a;
}

/* tells the Java side the database changed: a system update and one update of the container */
static void updated(JNIEnv *env, jobject thiz, const char *container, int id) {
    jclass c = (*env)->GetObjectClass(env, thiz);
    jmethodID system = (*env)->GetMethodID(env, c, "onInternalSystemUpdate", "(Ljava/lang/String;I)V");
    jmethodID one = (*env)->GetMethodID(env, c, "onInternalContainerUpdate",
                                        "(Ljava/lang/String;Ljava/lang/String;I)V");
    jstring udn = js(env, local_udn), name = js(env, container);
    (*env)->CallVoidMethod(env, thiz, system, udn, id);
    if (!(*env)->ExceptionCheck(env) && container)
        (*env)->CallVoidMethod(env, thiz, one, udn, name, id);
    (*env)->DeleteLocalRef(env, udn);
    (*env)->DeleteLocalRef(env, name);
    (*env)->DeleteLocalRef(env, c);
}

/* the server serves its media at its own address: the URLs point at it, with the object id after the '?' */
static void serve(obj_t *o) {
    static const char *kind[] = {"item", "item", "audio", "video", "image"};
    const char *k = o->i[K_TYPE] >= 0 && o->i[K_TYPE] <= T_IMAGE ? kind[o->i[K_TYPE]] : "item";
    char url[512];
    snprintf(url, sizeof(url), LOCAL_HOST "/%s?%s", k, o->s[K_ID]);
    set_str(&o->r[0][K_URL], url);
    if (o->nres > 1 && o->r[1][K_URL]) {
        snprintf(url, sizeof(url), LOCAL_HOST "/thumbnail/%s?%s", k, o->s[K_ID]);
        set_str(&o->r[1][K_URL], url);
    }
    if (o->s[K_ALBUMART]) {
        snprintf(url, sizeof(url), LOCAL_HOST "/albumart/%s?%s", k, o->s[K_ID]);
        set_str(&o->s[K_ALBUMART], url);
    }
}

MS(jint, AddObjectListToDatabase)(JNIEnv *env, jobject thiz, jobjectArray items) {
    int n = items ? (*env)->GetArrayLength(env, items) : 0;
    char *container = NULL;
    LOCK();
    for (int k = 0; k < n && local_udn[0]; k++) {
        obj_t o;
        jobject j = (*env)->GetObjectArrayElement(env, items, k);
        obj_from_java(env, j, &o);
        (*env)->DeleteLocalRef(env, j);
        set_str(&o.s[K_SERVER], local_udn);
        serve(&o);
        if (!container)
            container = sdup(o.s[K_PARENT]);
        int i = find_obj(local_udn, o.s[K_ID]);
        if (i >= 0) {
            obj_free(&objs[i]);
            objs[i] = o;
        } else {
            objs = realloc(objs, (nobjs + 1) * sizeof(obj_t));
            objs[nobjs++] = o;
        }
    }
    int id = n ? ++local_update_id : 0;
    UNLOCK();
    if (n)
        updated(env, thiz, container, id);
    free(container);
    return n;
}

MS(jint, DeleteObjectListFromDatabase)(JNIEnv *env, jobject thiz, jobjectArray ids) {
    int n = ids ? (*env)->GetArrayLength(env, ids) : 0, removed = 0;
    char *container = NULL;
    LOCK();
    for (int k = 0; k < n; k++) {
        jstring j = (*env)->GetObjectArrayElement(env, ids, k);
        char *id = jstr(env, j);
        (*env)->DeleteLocalRef(env, j);
        int i = local_udn[0] ? find_obj(local_udn, id) : -1;
        if (i >= 0) {
            if (!container)
                container = sdup(objs[i].s[K_PARENT]);
            obj_free(&objs[i]);
            objs[i] = objs[--nobjs];
            removed++;
        }
        free(id);
    }
    int update = removed ? ++local_update_id : 0;
    UNLOCK();
    if (removed)
        updated(env, thiz, container, update);
    free(container);
    return removed;
}

MS(void, SendSystemUpdate)(JNIEnv *env, jobject thiz) {
    LOCK();
    int id = ++local_update_id;
    UNLOCK();
    updated(env, thiz, NULL, id);
}

/* the views by album, artist and date: this stand-in serves only the folders above */
MS(void, CreateOtherView)(JNIEnv *env, jobject thiz, jint type) {
}

/* the phone's media come from MediaStore through the Java side: no watch folders, no web uploads */
MS(void, SetWebDir)(JNIEnv *env, jobject thiz, jstring dir) {}
MS(jboolean, PostData)(JNIEnv *env, jobject thiz, jbyteArray data, jint size) { return JNI_FALSE; }
MS(jint, AddWatchFolder)(JNIEnv *env, jobject thiz, jstring path) { return -1; }
MS(jboolean, DeleteWatchFolder)(JNIEnv *env, jobject thiz, jstring path) { return JNI_FALSE; }
MS(void, ScanWatchFolder)(JNIEnv *env, jobject thiz, jstring path) {}
MS(void, ScanWatchFolders)(JNIEnv *env, jobject thiz) {}
MS(jobjectArray, GetWatchFolders)(JNIEnv *env, jobject thiz) { return NULL; }
MS(jstring, EnableWatchAlong)(JNIEnv *env, jobject thiz) { return NULL; }
MS(jint, MountWatchFolder)(JNIEnv *env, jobject thiz, jstring path, jboolean removable) { return -1; }
MS(jint, UnmountWatchFolder)(JNIEnv *env, jobject thiz, jstring path) { return -1; }

/* ---- UPnPMediaRenderer: the phone as a renderer; its state goes back through the Java callbacks ---- */

static char *mr_name, *mr_uri;
static int mr_state = 1, mr_volume, mr_hotel;   /* state: 1 STOPPED, 2 PLAYING, 3 PAUSED_PLAYBACK */

static void mr_call(JNIEnv *env, jobject thiz, const char *method, const char *sig, jint i, jobject o) {
    jclass c = (*env)->GetObjectClass(env, thiz);
    jmethodID m = (*env)->GetMethodID(env, c, method, sig);
    if (o)
        (*env)->CallVoidMethod(env, thiz, m, o);
    else
        (*env)->CallVoidMethod(env, thiz, m, i);
    (*env)->DeleteLocalRef(env, c);
}

MR(void, Initialize)(JNIEnv *env, jobject thiz) {}
MR(void, Deinitialize)(JNIEnv *env, jobject thiz) {}

MR(jboolean, StartMR)(JNIEnv *env, jobject thiz, jstring name, jstring description) {
    free(mr_name);
    mr_name = jstr(env, name);
    return initialized;
}

MR(void, StopMR)(JNIEnv *env, jobject thiz) {
    mr_state = 1;
}

MR(jstring, PollRenderer)(JNIEnv *env, jobject thiz, jint start, jint count) {
    return NULL;    /* nothing shared with the phone's renderer */
}

static jint mr_transport(JNIEnv *env, jobject thiz, int state) {
    if (!mr_uri)
        return 701;
    mr_state = state;
    mr_call(env, thiz, "onStateUpdate", "(I)V", state, NULL);
    return 0;
}

MR(jint, Stop)(JNIEnv *env, jobject thiz) { return mr_transport(env, thiz, 1); }
MR(jint, Play)(JNIEnv *env, jobject thiz) { return mr_transport(env, thiz, 2); }
MR(jint, Pause)(JNIEnv *env, jobject thiz) { return mr_state == 2 ? mr_transport(env, thiz, 3) : 701; }

MR(jint, SetAVTransportURI)(JNIEnv *env, jobject thiz, jstring uri) {
    free(mr_uri);
    mr_uri = jstr(env, uri);
    return mr_uri ? 0 : 402;
}

MR(jint, SetProgress)(JNIEnv *env, jobject thiz, jlong progress, jlong duration, jlong start, jlong end) {
    return 0;
}

MR(jint, SetCurrentContent)(JNIEnv *env, jobject thiz, jobject item) {
    if (!item)
        return 402;
    mr_call(env, thiz, "onURLUpdate", "(Lcom/ixdario/upnp/UPnPAVObject;)V", 0, item);
    return 0;
}

MR(jint, SetVolume)(JNIEnv *env, jobject thiz, jint volume) {
    if (volume < 0 || volume > 100)
        return 402;
    mr_volume = volume;
    mr_call(env, thiz, "volumeUpdated", "(I)V", volume, NULL);
    return 0;
}

MR(jstring, GetName)(JNIEnv *env, jobject thiz) {
    return js(env, mr_name);
}

MR(jint, SetName)(JNIEnv *env, jobject thiz, jstring name) {
    free(mr_name);
    mr_name = jstr(env, name);
    return 0;
}

MR(jint, SetHotelIPCheck)(JNIEnv *env, jobject thiz, jint mode) {
    mr_hotel = mode;
    return 0;
}

MR(jint, GetHotelIPCheck)(JNIEnv *env, jobject thiz, jint test) {
    return mr_hotel;
}

/* ---- UPnPCGIServer ---- */

JNIEXPORT jboolean JNICALL Java_com_ixdario_upnp_UPnPCGIServer_Start(JNIEnv *env, jobject thiz, jstring model) {
    return initialized;
}
