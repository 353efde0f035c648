/*
 * Stand-in for the native INNODRM library (libinnodrm) that com.welvador.innodrmlib.InnoDrmJni loads.
 * The real library verifies tickets, licences and devices and decrypts content; none of that can be
 * had here. This stand-in is a device without a licence: every process, licence, initialise and
 * decrypt call refuses with a non-zero status and fills no result holder.
 */
#include <jni.h>

#define REFUSED 0xC1120013LL

JNIEXPORT void JNICALL Java_com_welvador_innodrmlib_InnoDrmJni_innodrmFinalize(JNIEnv *env, jclass cls) {}
JNIEXPORT jlong JNICALL Java_com_welvador_innodrmlib_InnoDrmJni_innodrmProcess(JNIEnv *env, jclass cls, jstring iebl) { return REFUSED; }
JNIEXPORT jlong JNICALL Java_com_welvador_innodrmlib_InnoDrmJni_innodrmProcessResult(JNIEnv *env, jclass cls, jstring field, jobject rtn) { return REFUSED; }
JNIEXPORT jlong JNICALL Java_com_welvador_innodrmlib_InnoDrmJni_innodrmLicense(JNIEnv *env, jclass cls, jstring device, jobject rtn) { return REFUSED; }
JNIEXPORT jlong JNICALL Java_com_welvador_innodrmlib_InnoDrmJni_innodrmInitializeForUse(JNIEnv *env, jclass cls, jstring enc, jstring device, jstring licence, jstring type, jobject rtn) { return REFUSED; }
JNIEXPORT jlong JNICALL Java_com_welvador_innodrmlib_InnoDrmJni_innodrmInitializeForUseInApp(JNIEnv *env, jclass cls, jstring enc, jstring device, jstring licence, jobject rtn) { return REFUSED; }
JNIEXPORT jboolean JNICALL Java_com_welvador_innodrmlib_InnoDrmJni_innodrmIsEncrypt(JNIEnv *env, jclass cls, jstring path) { return JNI_FALSE; }
JNIEXPORT jlong JNICALL Java_com_welvador_innodrmlib_InnoDrmJni_innodrmDecryptMem(JNIEnv *env, jclass cls, jbyteArray data, jobject rtn) { return REFUSED; }
JNIEXPORT jlong JNICALL Java_com_welvador_innodrmlib_InnoDrmJni_innodrmFileDecrypt(JNIEnv *env, jclass cls, jstring src, jobject rtn) { return REFUSED; }
