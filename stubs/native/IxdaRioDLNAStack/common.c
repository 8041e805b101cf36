/*
 * Stand-in for libIxdaRioDLNAStack (see dlna.h): shared state, the data file, Java object conversion, callbacks
 * into the control point and the saved-playlist files.
 */
#define _GNU_SOURCE
#include "dlna.h"
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define DEFAULT_DATA "stubs/native/IxdaRioDLNAStack/devices.txt"

pthread_mutex_t lock = PTHREAD_RECURSIVE_MUTEX_INITIALIZER_NP;
struct dev devs[MAX_DEV];
int ndevs;
obj_t *objs;
int nobjs;
char host_ip[64];
int initialized, cp_started;
jobject cp_obj;
char local_udn[128];
jclass c_av, c_dev, c_ev, c_string, c_playlist, c_tr, c_trs;
static int loaded;

static jclass global_class(JNIEnv *env, const char *name) {
    jclass local = (*env)->FindClass(env, name);
    jclass global = local ? (*env)->NewGlobalRef(env, local) : NULL;
    if (local)
        (*env)->DeleteLocalRef(env, local);
    return global;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK)
        return JNI_ERR;
    c_av = global_class(env, "com/ixdario/upnp/UPnPAVObject");
    c_dev = global_class(env, "com/ixdario/upnp/UPnPDeviceInfo");
    c_ev = global_class(env, "com/ixdario/upnp/UPnPEventInfo");
    c_string = global_class(env, "java/lang/String");
    c_playlist = global_class(env, "com/ixdario/upnp/UPnPPlaylist");
    c_tr = global_class(env, "com/ixdario/upnp/UPnPTransform");
    c_trs = global_class(env, "com/ixdario/upnp/UPnPTransformSetting");
    return JNI_VERSION_1_6;
}

char *sdup(const char *s) {
    return s ? strdup(s) : NULL;
}

char *jstr(JNIEnv *env, jstring s) {
    if (!s)
        return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

jstring js(JNIEnv *env, const char *s) {
    return s ? (*env)->NewStringUTF(env, s) : NULL;
}

int eq(const char *a, const char *b) {
    return a && b && strcmp(a, b) == 0;
}

struct dev *find_dev(const char *udn) {
    for (int i = 0; i < MAX_DEV; i++)
        if (devs[i].present && eq(devs[i].udn, udn))
            return &devs[i];
    return NULL;
}

/* whether the comma-separated list holds the word */
int in_list(const char *list, const char *word) {
    size_t n = strlen(word);
    for (const char *p = list; p && (p = strstr(p, word)); p += n)
        if ((p == list || p[-1] == ',') && (p[n] == 0 || p[n] == ','))
            return 1;
    return 0;
}

int has_feature(const struct dev *d, const char *word) {
    return in_list(d->features, word);
}

void set_str(char **slot, const char *value) {
    free(*slot);
    *slot = sdup(value);
}

void obj_free(obj_t *o) {
    for (int k = 0; k < KEYS; k++) {
        free(o->s[k]);
        for (int n = 0; n < RES; n++)
            free(o->r[n][k]);
    }
    memset(o, 0, sizeof(*o));
}

void obj_copy(obj_t *dst, const obj_t *src) {
    obj_t t = *src;
    for (int k = 0; k < KEYS; k++) {
        t.s[k] = sdup(src->s[k]);
        for (int n = 0; n < RES; n++)
            t.r[n][k] = sdup(src->r[n][k]);
    }
    obj_free(dst);
    *dst = t;
}

/* size of the object's description, which the playlist calls count in */
long obj_size(const obj_t *o) {
    long size = 160;
    for (int k = 0; k < KEYS; k++) {
        size += o->s[k] ? (long) strlen(o->s[k]) + 16 : 0;
        for (int n = 0; n < o->nres && n < RES; n++)
            size += o->r[n][k] ? (long) strlen(o->r[n][k]) + 16 : 0;
    }
    return size;
}

int find_obj(const char *server, const char *id) {
    for (int i = 0; i < nobjs; i++)
        if (eq(objs[i].s[K_SERVER], server) && eq(objs[i].s[K_ID], id))
            return i;
    return -1;
}

/* ---- the data file ---- */

static char *field(char **p) {
    char *s = *p, *e;
    if (!s)
        return "";
    if ((e = strchr(s, '|'))) {
        *e = 0;
        *p = e + 1;
    } else {
        *p = NULL;
    }
    return s;
}

static int type_of(const char *word) {
    return eq(word, "audio") ? T_AUDIO : eq(word, "video") ? T_VIDEO : eq(word, "image") ? T_IMAGE : 1;
}

static void add_obj(obj_t *o) {
    objs = realloc(objs, (nobjs + 1) * sizeof(obj_t));
    objs[nobjs++] = *o;
}

void load_data(JNIEnv *env) {
    if (loaded)
        return;
    char path[1024] = DEFAULT_DATA;
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, "dlna.devices");
    jstring value = (*env)->CallStaticObjectMethod(env, sys, get, key);
    if (value) {
        char *v = jstr(env, value);
        snprintf(path, sizeof(path), "%s", v);
        free(v);
    }
    FILE *f = fopen(path, "r");
    if (!f) {
        fprintf(stderr, "IxdaRioDLNAStack stand-in: cannot read %s\n", path);
        return;
    }
    loaded = 1;
    char *line = NULL;
    size_t cap = 0;
    while (getline(&line, &cap, f) > 0) {
        line[strcspn(line, "\r\n")] = 0;
        if (line[0] == '#' || line[0] == 0)
            continue;
        char *p = line;
        char *kind = field(&p);
        if (eq(kind, "container") || eq(kind, "item")) {
            obj_t o;
            memset(&o, 0, sizeof(o));
            o.s[K_SERVER] = sdup(field(&p));
            o.s[K_ID] = sdup(field(&p));
            o.s[K_PARENT] = sdup(field(&p));
            if (eq(kind, "container")) {
                o.s[K_TITLE] = sdup(field(&p));
                o.s[K_CLASS] = sdup("object.container.storageFolder");
                o.i[K_TYPE] = T_CONTAINER;
            } else {
                o.i[K_TYPE] = type_of(field(&p));
                o.s[K_CLASS] = sdup(o.i[K_TYPE] == T_AUDIO ? "object.item.audioItem.musicTrack"
                                    : o.i[K_TYPE] == T_VIDEO ? "object.item.videoItem" : "object.item.imageItem");
                o.s[K_TITLE] = sdup(field(&p));
                o.s[K_ARTIST] = sdup(field(&p));
                o.s[K_ALBUM] = sdup(field(&p));
                o.s[K_MIME] = sdup(field(&p));
                o.nres = 1;
                o.r[0][K_URL] = sdup(field(&p));
                o.r[0][K_DURATION] = sdup(field(&p));
                o.r[0][K_RSIZE] = sdup(field(&p));
            }
            add_obj(&o);
        } else if (ndevs < MAX_DEV - 1) {
            struct dev *d = &devs[ndevs++];
            memset(d, 0, sizeof(*d));
            d->kind = eq(kind, "renderer") ? D_RENDERER : eq(kind, "server") ? D_SERVER : D_DEVICE;
            d->udn = sdup(field(&p));
            d->name = sdup(field(&p));
            d->ip = sdup(field(&p));
            d->model = sdup(field(&p));
            d->number = sdup(field(&p));
            d->serial = sdup(field(&p));
            d->features = sdup(field(&p));
            d->protocol = sdup(field(&p));
            d->present = 1;
            d->state = "STOPPED";
            d->volume = 20;
            d->tr[0] = 100;
        }
    }
    free(line);
    fclose(f);
}

/* ---- Java objects ---- */

static jfieldID fid(JNIEnv *env, jclass c, const char *name, const char *sig) {
    return (*env)->GetFieldID(env, c, name, sig);
}

void obj_from_java(JNIEnv *env, jobject o, obj_t *d) {
    memset(d, 0, sizeof(*d));
    jobjectArray s = (*env)->GetObjectField(env, o, fid(env, c_av, "stringValues", "[Ljava/lang/String;"));
    jintArray i = (*env)->GetObjectField(env, o, fid(env, c_av, "integerValues", "[I"));
    jobjectArray r = (*env)->GetObjectField(env, o, fid(env, c_av, "resourceValues", "[[Ljava/lang/String;"));
    (*env)->GetIntArrayRegion(env, i, 0, KEYS, d->i);
    for (int k = 0; k < KEYS; k++) {
        jstring v = (*env)->GetObjectArrayElement(env, s, k);
        d->s[k] = jstr(env, v);
        (*env)->DeleteLocalRef(env, v);
    }
    for (int n = 0; n < RES; n++) {
        jobjectArray row = (*env)->GetObjectArrayElement(env, r, n);
        for (int k = 0; k < KEYS; k++) {
            jstring v = (*env)->GetObjectArrayElement(env, row, k);
            d->r[n][k] = jstr(env, v);
            (*env)->DeleteLocalRef(env, v);
        }
        (*env)->DeleteLocalRef(env, row);
    }
    d->nres = (*env)->GetIntField(env, o, fid(env, c_av, "numOfRes", "I"));
    (*env)->DeleteLocalRef(env, s);
    (*env)->DeleteLocalRef(env, i);
    (*env)->DeleteLocalRef(env, r);
}

jobject obj_to_java(JNIEnv *env, const obj_t *o) {
    jobject j = (*env)->NewObject(env, c_av, (*env)->GetMethodID(env, c_av, "<init>", "()V"));
    jobjectArray s = (*env)->GetObjectField(env, j, fid(env, c_av, "stringValues", "[Ljava/lang/String;"));
    jintArray i = (*env)->GetObjectField(env, j, fid(env, c_av, "integerValues", "[I"));
    jobjectArray r = (*env)->GetObjectField(env, j, fid(env, c_av, "resourceValues", "[[Ljava/lang/String;"));
    obj_t t = *o;
    t.i[K_OBJSIZE] = (int) obj_size(o);
    (*env)->SetIntArrayRegion(env, i, 0, KEYS, t.i);
    for (int k = 0; k < KEYS; k++) {
        if (o->s[k]) {
            jstring v = js(env, o->s[k]);
            (*env)->SetObjectArrayElement(env, s, k, v);
            (*env)->DeleteLocalRef(env, v);
        }
    }
    for (int n = 0; n < RES; n++) {
        jobjectArray row = (*env)->GetObjectArrayElement(env, r, n);
        for (int k = 0; k < KEYS; k++) {
            if (o->r[n][k]) {
                jstring v = js(env, o->r[n][k]);
                (*env)->SetObjectArrayElement(env, row, k, v);
                (*env)->DeleteLocalRef(env, v);
            }
        }
        (*env)->DeleteLocalRef(env, row);
    }
    (*env)->SetIntField(env, j, fid(env, c_av, "numOfRes", "I"), o->nres);
    (*env)->DeleteLocalRef(env, s);
    (*env)->DeleteLocalRef(env, i);
    (*env)->DeleteLocalRef(env, r);
    return j;
}

/* list[idx[0..n-1]], or list[0..n-1] when idx is NULL */
jobjectArray objs_to_java(JNIEnv *env, obj_t *list, const int *idx, int n) {
    jobjectArray a = (*env)->NewObjectArray(env, n, c_av, NULL);
    for (int k = 0; k < n; k++) {
        jobject o = obj_to_java(env, &list[idx ? idx[k] : k]);
        (*env)->SetObjectArrayElement(env, a, k, o);
        (*env)->DeleteLocalRef(env, o);
    }
    return a;
}

jobjectArray strings(JNIEnv *env, const char **v, int n) {
    jobjectArray a = (*env)->NewObjectArray(env, n, c_string, NULL);
    for (int k = 0; k < n; k++) {
        jstring s = js(env, v[k]);
        (*env)->SetObjectArrayElement(env, a, k, s);
        (*env)->DeleteLocalRef(env, s);
    }
    return a;
}

static void put_str(JNIEnv *env, jobject o, const char *name, const char *value) {
    jstring v = js(env, value);
    (*env)->SetObjectField(env, o, fid(env, c_dev, name, "Ljava/lang/String;"), v);
    (*env)->DeleteLocalRef(env, v);
}

jobject dev_to_java(JNIEnv *env, const struct dev *d) {
    static const char *description[] = {"Device", "Media Server", "Media Renderer"};
    jobject o = (*env)->NewObject(env, c_dev, (*env)->GetMethodID(env, c_dev, "<init>", "()V"));
    put_str(env, o, "udn", d->udn);
    put_str(env, o, "friendlyName", d->name);
    put_str(env, o, "ipaddress", d->ip);
    put_str(env, o, "modelName", d->model);
    put_str(env, o, "modelNumber", d->number);
    put_str(env, o, "modelDescription", description[d->kind]);
    put_str(env, o, "tvSerialNumber", d->serial);
    if (d->kind == D_RENDERER)
        put_str(env, o, "protocolInfo", d->protocol);
    (*env)->SetIntField(env, o, fid(env, c_dev, "searchSupport", "I"), has_feature(d, "Search"));
    (*env)->SetIntField(env, o, fid(env, c_dev, "playbackPositionSupport", "I"),
                        has_feature(d, "SetLastPlaybackPosition"));
    (*env)->SetIntField(env, o, fid(env, c_dev, "subtitleSupport", "I"), has_feature(d, "Subtitle"));
    (*env)->SetIntField(env, o, fid(env, c_dev, "selectTrackForPlaylistSupport", "I"), has_feature(d, "SelectTrack"));
    (*env)->SetIntField(env, o, fid(env, c_dev, "tvDMSMultipleFavList", "I"), has_feature(d, "MultipleFavList"));
    return o;
}

/* calls a method of the started control point by name; -1 when none is started or the call threw */
int call_cp(JNIEnv *env, const char *method, const char *sig, jobject arg) {
    if (!cp_obj)
        return -1;
    jclass c = (*env)->GetObjectClass(env, cp_obj);
    jmethodID m = (*env)->GetMethodID(env, c, method, sig);
    (*env)->DeleteLocalRef(env, c);
    if (!m)
        return -1;
    if (arg)
        (*env)->CallVoidMethod(env, cp_obj, m, arg);
    else
        (*env)->CallVoidMethod(env, cp_obj, m);
    return (*env)->ExceptionCheck(env) ? -1 : 0;
}

int announce(JNIEnv *env, struct dev *d, int arriving) {
    static const char *names[2][3] = {
        {"deviceLeaving", "mediaServerDeviceLeaving", "mediaRendererDeviceLeaving"},
        {"deviceArriving", "mediaServerDeviceArriving", "mediaRendererDeviceArriving"}};
    jobject info = dev_to_java(env, d);
    int r = call_cp(env, names[arriving][d->kind], "(Lcom/ixdario/upnp/UPnPDeviceInfo;)V", info);
    (*env)->DeleteLocalRef(env, info);
    return r;
}

/* ---- saved playlists: one XML file per playlist ---- */

static void put_escaped(FILE *f, const char *s) {
    for (; *s; s++) {
        switch (*s) {
        case '&': fputs("&amp;", f); break;
        case '<': fputs("&lt;", f); break;
        case '>': fputs("&gt;", f); break;
        case '\n': fputs("&#10;", f); break;
        default: fputc(*s, f);
        }
    }
}

int save_playlist(const char *path, obj_t *list, int n) {
    FILE *f = fopen(path, "w");
    if (!f)
        return -1;
    fputs("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<playlist>\n", f);
    for (int k = 0; k < n; k++) {
        obj_t *o = &list[k];
        fprintf(f, "  <object res=\"%d\">\n", o->nres);
        for (int key = 0; key < KEYS; key++) {
            if (o->s[key]) {
                fprintf(f, "    <s k=\"%d\">", key);
                put_escaped(f, o->s[key]);
                fputs("</s>\n", f);
            }
            if (o->i[key] && key != K_OBJSIZE)
                fprintf(f, "    <i k=\"%d\">%d</i>\n", key, o->i[key]);
        }
        for (int r = 0; r < RES; r++) {
            for (int key = 0; key < KEYS; key++) {
                if (o->r[r][key]) {
                    fprintf(f, "    <r n=\"%d\" k=\"%d\">", r, key);
                    put_escaped(f, o->r[r][key]);
                    fputs("</r>\n", f);
                }
            }
        }
        fputs("  </object>\n", f);
    }
    fputs("</playlist>\n", f);
    return fclose(f) == 0 ? 0 : -1;
}

/* the text between the first '>' and the next '<', unescaped */
static char *element_text(const char *line) {
    const char *p = strchr(line, '>');
    const char *e = p ? strchr(p + 1, '<') : NULL;
    if (!e)
        return NULL;
    char *out = malloc(e - p), *o = out;
    for (p++; p < e; p++) {
        static const struct { const char *code; char c; } esc[] = {
            {"&amp;", '&'}, {"&lt;", '<'}, {"&gt;", '>'}, {"&#10;", '\n'}};
        int done = 0;
        for (unsigned k = 0; k < sizeof(esc) / sizeof(esc[0]) && !done; k++) {
            size_t n = strlen(esc[k].code);
            if (strncmp(p, esc[k].code, n) == 0) {
                *o++ = esc[k].c;
                p += n - 1;
                done = 1;
            }
        }
        if (!done)
            *o++ = *p;
    }
    *o = 0;
    return out;
}

/* the number of objects, or -1 when the file cannot be read */
int load_playlist(const char *path, obj_t **list) {
    FILE *f = fopen(path, "r");
    if (!f)
        return -1;
    int n = 0, key, r;
    char *line = NULL;
    size_t cap = 0;
    *list = NULL;
    while (getline(&line, &cap, f) > 0) {
        char *p = line + strspn(line, " \t");
        obj_t *o = n ? &(*list)[n - 1] : NULL;
        if (strncmp(p, "<object", 7) == 0) {
            *list = realloc(*list, (n + 1) * sizeof(obj_t));
            memset(&(*list)[n], 0, sizeof(obj_t));
            sscanf(p, "<object res=\"%d\"", &(*list)[n].nres);
            n++;
        } else if (o && sscanf(p, "<s k=\"%d\">", &key) == 1 && key >= 0 && key < KEYS) {
            set_str(&o->s[key], NULL);
            o->s[key] = element_text(p);
        } else if (o && sscanf(p, "<i k=\"%d\">", &key) == 1 && key >= 0 && key < KEYS) {
            char *v = element_text(p);
            o->i[key] = v ? atoi(v) : 0;
            free(v);
        } else if (o && sscanf(p, "<r n=\"%d\" k=\"%d\">", &r, &key) == 2 && r >= 0 && r < RES && key >= 0 &&
                   key < KEYS) {
            set_str(&o->r[r][key], NULL);
            o->r[r][key] = element_text(p);
        }
    }
    free(line);
    fclose(f);
    return n;
}
