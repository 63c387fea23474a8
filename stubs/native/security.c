/* Stand-in for the native library "security" (libsecurity.so), which is not in the tree.
 * It holds the key of the hidden path lists; this stand-in returns no key (NULL), so nothing is decoded. */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_stone_wechatcleaner_data_source_Junk_optStr(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
    return NULL;
}

JNIEXPORT jstring JNICALL Java_com_evlaria_data_source_JunkRepository_getSecret(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
    return NULL;
}
