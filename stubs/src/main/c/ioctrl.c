/*
 * Stand-in for the panel's "ioctrl" JNI library (libioctrl.so), which reads and writes the
 * numbered slots of the vendor storage (/dev/vendor_storage) for
 * com.galrenex.common.static_message.jni.Ioctrl.
 * Here each slot is a file named by its number in the directory given by the environment
 * variable IOCTRL_STORAGE_DIR (default /tmp/vendor_storage). A slot without a file reads as
 * null. Nothing fills any slot; slot 7, the licence, stays empty.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

static const char *storage_dir(void) {
    const char *dir = getenv("IOCTRL_STORAGE_DIR");
    return (dir != NULL && dir[0] != '\0') ? dir : "/tmp/vendor_storage";
}

static void slot_path(char *buf, size_t size, jint id) {
    snprintf(buf, size, "%s/%d", storage_dir(), (int) id);
}

JNIEXPORT jstring JNICALL
Java_com_galrenex_common_static_1message_jni_Ioctrl_read(JNIEnv *env, jobject thiz, jint id) {
    char path[4096];
    slot_path(path, sizeof(path), id);
    FILE *f = fopen(path, "rb");
    if (f == NULL) return NULL;
    char data[4096];
    size_t n = fread(data, 1, sizeof(data) - 1, f);
    fclose(f);
    data[n] = '\0';
    return (*env)->NewStringUTF(env, data);
}

JNIEXPORT jint JNICALL
Java_com_galrenex_common_static_1message_jni_Ioctrl_write(JNIEnv *env, jobject thiz, jint id, jstring msg) {
    if (msg == NULL) return -1;
    mkdir(storage_dir(), 0700);
    char path[4096];
    slot_path(path, sizeof(path), id);
    const char *text = (*env)->GetStringUTFChars(env, msg, NULL);
    if (text == NULL) return -1;
    FILE *f = fopen(path, "wb");
    int ok = f != NULL && fwrite(text, 1, strlen(text), f) == strlen(text);
    if (f != NULL && fclose(f) != 0) ok = 0;
    (*env)->ReleaseStringUTFChars(env, msg, text);
    return ok ? 1 : -1;
}

JNIEXPORT jint JNICALL
Java_com_galrenex_common_static_1message_jni_Ioctrl_canWrite(JNIEnv *env, jobject thiz) {
    mkdir(storage_dir(), 0700);
    return access(storage_dir(), W_OK) == 0 ? 1 : -1;
}
