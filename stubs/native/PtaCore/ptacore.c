/*
 * Stand-in for libPtaCore, the native key-material library of com.ixdario.ptacore.PtaCore (not in the tree).
 * Serves PtaCore's four natives from the shared made-up key file named by the Java system property pta.keys
 * (default stubs/keys.properties), lines "name=value":
 *   getEncryptionKeyString() = aes.key, getEncryptionIvString() = aes.iv,
 *   getAuthKey() = the bytes of hmac.key, getAuthPassword() = auth.password.
 * A missing file or entry throws IllegalStateException in the caller.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define DEFAULT_KEYS "stubs/keys.properties"

static char *trim(char *s)
{
    char *end;
    while (*s == ' ' || *s == '\t')
        s++;
    end = s + strlen(s);
    while (end > s && (end[-1] == ' ' || end[-1] == '\t' || end[-1] == '\r' || end[-1] == '\n'))
        *--end = '\0';
    return s;
}

/* Path of the key file: System.getProperty("pta.keys", DEFAULT_KEYS), copied into path. */
static int keys_path(JNIEnv *env, char *path, size_t size)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get;
    jstring name, def, value;
    const char *chars;

    if (system == NULL)
        return -1;
    get = (*env)->GetStaticMethodID(env, system, "getProperty",
                                    "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    if (get == NULL)
        return -1;
    name = (*env)->NewStringUTF(env, "pta.keys");
    def = (*env)->NewStringUTF(env, DEFAULT_KEYS);
    value = (jstring) (*env)->CallStaticObjectMethod(env, system, get, name, def);
    if ((*env)->ExceptionCheck(env) || value == NULL)
        return -1;
    chars = (*env)->GetStringUTFChars(env, value, NULL);
    snprintf(path, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return 0;
}

static void throw_state(JNIEnv *env, const char *message)
{
    jclass cls = (*env)->FindClass(env, "java/lang/IllegalStateException");
    if (cls != NULL)
        (*env)->ThrowNew(env, cls, message);
}

/* Looks up key in the key file; copies its value into out. Returns 0, or -1 after throwing. */
static int read_key(JNIEnv *env, const char *key, char *out, size_t size)
{
    char path[4096], line[1024], message[4300];
    FILE *f;
    int found = 0;

    if (keys_path(env, path, sizeof path) != 0) {
        if (!(*env)->ExceptionCheck(env))
            throw_state(env, "PtaCore: cannot read the system property pta.keys");
        return -1;
    }
    f = fopen(path, "r");
    if (f == NULL) {
        snprintf(message, sizeof message, "PtaCore: key file %s not found (system property pta.keys)", path);
        throw_state(env, message);
        return -1;
    }
    while (!found && fgets(line, sizeof line, f) != NULL) {
        char *text = trim(line), *eq;
        if (*text == '#' || *text == '!' || *text == '\0')
            continue;
        eq = strchr(text, '=');
        if (eq == NULL)
            continue;
        *eq = '\0';
        if (strcmp(trim(text), key) == 0) {
            snprintf(out, size, "%s", trim(eq + 1));
            found = 1;
        }
    }
    fclose(f);
    if (!found) {
        snprintf(message, sizeof message, "PtaCore: no %s in %s", key, path);
        throw_state(env, message);
        return -1;
    }
    return 0;
}

static jstring key_string(JNIEnv *env, const char *key)
{
    char value[1024];
    if (read_key(env, key, value, sizeof value) != 0)
        return NULL;
    return (*env)->NewStringUTF(env, value);
}

JNIEXPORT jstring JNICALL Java_com_ixdario_ptacore_PtaCore_getEncryptionIvString(JNIEnv *env, jclass cls)
{
    return key_string(env, "aes.iv");
}

JNIEXPORT jstring JNICALL Java_com_ixdario_ptacore_PtaCore_getEncryptionKeyString(JNIEnv *env, jclass cls)
{
    return key_string(env, "aes.key");
}

JNIEXPORT jstring JNICALL Java_com_ixdario_ptacore_PtaCore_getAuthPassword(JNIEnv *env, jclass cls)
{
    return key_string(env, "auth.password");
}

JNIEXPORT jbyteArray JNICALL Java_com_ixdario_ptacore_PtaCore_getAuthKey(JNIEnv *env, jclass cls)
{
    char value[1024];
    jsize length;
    jbyteArray bytes;

    if (read_key(env, "hmac.key", value, sizeof value) != 0)
        return NULL;
    length = (jsize) strlen(value);
    bytes = (*env)->NewByteArray(env, length);
    if (bytes != NULL)
        (*env)->SetByteArrayRegion(env, bytes, 0, length, (const jbyte *) value);
    return bytes;
}
