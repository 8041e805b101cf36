/*
 * Stand-in for libIxdaRioDLNAStack, the native DLNA stack (UPnP control point, media server, media renderer and
 * CGI server) that com.ixdario.upnp wraps. It is NOT that stack: it sends no SSDP, SOAP, GENA or HTTP. It keeps
 * the devices "on the network" and their media, read from a data file (devices.txt, see there), and answers the
 * library's native calls from that state, calling back into the Java side by name as the real stack does.
 * This header holds what the three source files share.
 */
#ifndef DLNA_H
#define DLNA_H

#include <jni.h>
#include <pthread.h>

/* UPnPAVObject: its slot tables (see UPnPAVObject.java for the keys) */
#define KEYS 67
#define RES 4
enum {
    K_TITLE = 0, K_ARTIST = 1, K_DATE = 4, K_ALBUM = 5, K_ID = 7, K_PARENT = 8, K_TYPE = 9, K_CLASS = 10,
    K_MIME = 11, K_ALBUMART = 22, K_URL = 35, K_RSIZE = 36, K_DURATION = 45, K_OBJSIZE = 64, K_SERVER = 66
};
/* object types: the UPnPAVInfo.ObjectType ids */
enum { T_CONTAINER = 0, T_AUDIO = 2, T_VIDEO = 3, T_IMAGE = 4 };

typedef struct {
    char *s[KEYS];
    int i[KEYS];
    char *r[RES][KEYS];
    int nres;
} obj_t;

/* a device on the network */
enum { D_DEVICE, D_SERVER, D_RENDERER };
struct dev {
    int kind;
    char *udn, *name, *ip, *model, *number, *serial, *features, *protocol;
    int present;     /* on the network (the phone's own server only while started) */
    int known;       /* reported to the control point */
    int subscribed;  /* events are sent */
    /* renderer state */
    const char *state;   /* STOPPED, PLAYING, PAUSED_PLAYBACK */
    obj_t cur;           /* current item */
    int has_media;
    const char *marker;  /* playlist URI while a playlist is set, else NULL */
    obj_t *list;         /* playlist */
    int nlist, track;    /* track: 1-based */
    long pos;            /* seconds, at 'since' */
    double since;
    int volume, mute;
    int tr[4];           /* current transform values */
};

#define MAX_DEV 32
#define PHONE (&devs[MAX_DEV - 1])   /* the phone's own media server; on the network while started */
#define STACK_PORT 49152
#define LOCAL_HOST "http://localHost:49153"

extern pthread_mutex_t lock;
extern struct dev devs[MAX_DEV];
extern int ndevs;
extern obj_t *objs;   /* media of every server, the phone's own included */
extern int nobjs;
extern char host_ip[64];
extern int initialized, cp_started;
extern jobject cp_obj;        /* the started UPnPControlPoint */
extern char local_udn[128];   /* the phone's media server */
extern int local_update_id;   /* its SystemUpdateID */
extern jclass c_av, c_dev, c_ev, c_string, c_playlist, c_tr, c_trs;

#define LOCK() pthread_mutex_lock(&lock)
#define UNLOCK() pthread_mutex_unlock(&lock)

char *sdup(const char *s);
char *jstr(JNIEnv *env, jstring s);
jstring js(JNIEnv *env, const char *s);
int eq(const char *a, const char *b);
struct dev *find_dev(const char *udn);
int in_list(const char *list, const char *word);
int has_feature(const struct dev *d, const char *word);
void load_data(JNIEnv *env);
void set_str(char **slot, const char *value);
void obj_free(obj_t *o);
void obj_copy(obj_t *dst, const obj_t *src);
void obj_from_java(JNIEnv *env, jobject o, obj_t *d);
jobject obj_to_java(JNIEnv *env, const obj_t *o);
jobjectArray objs_to_java(JNIEnv *env, obj_t *list, const int *idx, int n);
int find_obj(const char *server, const char *id);
long obj_size(const obj_t *o);
jobject dev_to_java(JNIEnv *env, const struct dev *d);
int call_cp(JNIEnv *env, const char *method, const char *sig, jobject arg);
int announce(JNIEnv *env, struct dev *d, int arriving);
int discover(JNIEnv *env, const char *udn);
jobjectArray strings(JNIEnv *env, const char **v, int n);
int save_playlist(const char *path, obj_t *list, int n);
int load_playlist(const char *path, obj_t **list);

#endif
