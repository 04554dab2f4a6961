/*
 * Stand-in for libvadb, the TV box's ADB driver (a device's driver, not rebuilt here).
 * It answers the JNI calls of com.alvovo.vadb.VisualAdb the way the app expects from a box:
 *  - searchDevices: the ':'-separated bare IPs of the system property "vadb.hosts", or "null";
 *  - connect: true only for a host of that list; connect and disconnect keep the state;
 *  - key, mouse, button and text calls append a line to the file named by the system property
 *    "vadb.record" and answer 0 while connected, 1 when not;
 *  - isServerAlive: the connected state; installApk: 0 for a readable file, 2 otherwise.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

static int connected;

static char *property(JNIEnv *env, const char *name, char *buf, size_t size)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get,
            (*env)->NewStringUTF(env, name));
    if (value == NULL) {
        return NULL;
    }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    snprintf(buf, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return buf;
}

static int record(JNIEnv *env, const char *line)
{
    char path[1024];
    if (property(env, "vadb.record", path, sizeof path) != NULL) {
        FILE *f = fopen(path, "a");
        if (f != NULL) {
            fprintf(f, "%s\n", line);
            fclose(f);
        }
    }
    return connected ? 0 : 1;
}

static int known_host(JNIEnv *env, const char *host)
{
    char hosts[4096];
    if (property(env, "vadb.hosts", hosts, sizeof hosts) == NULL) {
        return 0;
    }
    for (char *save = NULL, *h = strtok_r(hosts, ":", &save); h != NULL; h = strtok_r(NULL, ":", &save)) {
        if (strcmp(h, host) == 0) {
            return 1;
        }
    }
    return 0;
}

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_alvovo_vadb_VisualAdb_##name

FN(jstring, searchDevices)(JNIEnv *env, jclass c, jint timeout)
{
    char hosts[4096];
    return (*env)->NewStringUTF(env, property(env, "vadb.hosts", hosts, sizeof hosts) ? hosts : "null");
}

FN(jboolean, connect)(JNIEnv *env, jclass c, jstring serial)
{
    const char *host = (*env)->GetStringUTFChars(env, serial, NULL);
    connected = known_host(env, host);
    (*env)->ReleaseStringUTFChars(env, serial, host);
    return connected ? JNI_TRUE : JNI_FALSE;
}

FN(jboolean, disconnect)(JNIEnv *env, jclass c, jstring serial)
{
    int was = connected;
    connected = 0;
    return was ? JNI_TRUE : JNI_FALSE;
}

FN(jint, render)(JNIEnv *env, jclass c, jobject bitmap) { return connected ? 0 : 1; }

FN(jint, mouseMove)(JNIEnv *env, jclass c, jfloat x, jfloat y)
{
    char line[64];
    snprintf(line, sizeof line, "mouse %.1f %.1f", x, y);
    return record(env, line);
}

FN(jint, touchMove)(JNIEnv *env, jclass c, jfloat x, jfloat y)
{
    char line[64];
    snprintf(line, sizeof line, "touch %.1f %.1f", x, y);
    return record(env, line);
}

FN(jint, sendText)(JNIEnv *env, jclass c, jstring text)
{
    char line[1100];
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    snprintf(line, sizeof line, "text %s", chars);
    (*env)->ReleaseStringUTFChars(env, text, chars);
    return record(env, line);
}

FN(jint, sendChar)(JNIEnv *env, jclass c, jchar ch)
{
    char line[32];
    snprintf(line, sizeof line, "char %d", ch);
    return record(env, line);
}

FN(jint, installApk)(JNIEnv *env, jclass c, jstring file)
{
    char line[1100];
    const char *path = (*env)->GetStringUTFChars(env, file, NULL);
    int readable = access(path, R_OK) == 0;
    snprintf(line, sizeof line, "install %s", path);
    (*env)->ReleaseStringUTFChars(env, file, path);
    record(env, line);
    return readable ? 0 : 2;
}

FN(void, stopInstallApk)(JNIEnv *env, jclass c) {}

FN(jint, sendKeyEvent)(JNIEnv *env, jclass c, jint keycode)
{
    char line[32];
    snprintf(line, sizeof line, "key %d", keycode);
    return record(env, line);
}

FN(jint, sendLeftButtonClick)(JNIEnv *env, jclass c) { return record(env, "left click"); }
FN(jint, sendLeftButtonDown)(JNIEnv *env, jclass c) { return record(env, "left down"); }
FN(jint, sendLeftButtonUp)(JNIEnv *env, jclass c) { return record(env, "left up"); }
FN(jint, sendRightButtonClick)(JNIEnv *env, jclass c) { return record(env, "right click"); }
FN(jint, sendRightButtonDown)(JNIEnv *env, jclass c) { return record(env, "right down"); }
FN(jint, sendRightButtonUp)(JNIEnv *env, jclass c) { return record(env, "right up"); }

FN(void, init)(JNIEnv *env, jclass c) {}

FN(void, cleanup)(JNIEnv *env, jclass c)
{
    connected = 0;
}

FN(jboolean, isServerAlive)(JNIEnv *env, jclass c) { return connected ? JNI_TRUE : JNI_FALSE; }

FN(jint, connectFrameServer)(JNIEnv *env, jclass c, jint width, jint height) { return connected ? 0 : 1; }
FN(jint, disconnectFrameServer)(JNIEnv *env, jclass c) { return 0; }
