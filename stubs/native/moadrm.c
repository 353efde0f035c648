/*
 * Stand-in for the native MOADRM library (libmoadrm) that com.welvador.moadrmlib.MoaDrmJni loads.
 * The real library verifies tickets, licences and devices and decrypts content; none of that can be
 * had here. This stand-in is a device without a licence: every process, licence, initialise and
 * decrypt call refuses with a non-zero status and fills no result holder.
 */
#include <jni.h>

#define REFUSED 0xC1120013LL

JNIEXPORT void JNICALL Java_com_welvador_moadrmlib_MoaDrmJni_moadrmFinalize(JNIEnv *env, jclass cls) {}
JNIEXPORT jlong JNICALL Java_com_welvador_moadrmlib_MoaDrmJni_moadrmProcess(JNIEnv *env, jclass cls, jstring mebl) { return REFUSED; }
JNIEXPORT jlong JNICALL Java_com_welvador_moadrmlib_MoaDrmJni_moadrmProcessResult(JNIEnv *env, jclass cls, jstring field, jobject rtn) { return REFUSED; }
JNIEXPORT jlong JNICALL Java_com_welvador_moadrmlib_MoaDrmJni_moadrmLicense(JNIEnv *env, jclass cls, jstring device, jobject rtn) { return REFUSED; }
JNIEXPORT jlong JNICALL Java_com_welvador_moadrmlib_MoaDrmJni_moadrmInitializeForUse(JNIEnv *env, jclass cls, jstring enc, jstring device, jstring licence, jstring type, jobject rtn) { return REFUSED; }
JNIEXPORT jboolean JNICALL Java_com_welvador_moadrmlib_MoaDrmJni_moadrmIsEncrypt(JNIEnv *env, jclass cls, jstring path) { return JNI_FALSE; }
JNIEXPORT jlong JNICALL Java_com_welvador_moadrmlib_MoaDrmJni_moadrmDecryptMem(JNIEnv *env, jclass cls, jbyteArray data, jobject rtn) { return REFUSED; }
JNIEXPORT jlong JNICALL Java_com_welvador_moadrmlib_MoaDrmJni_moadrmFileDecrypt(JNIEnv *env, jclass cls, jstring src, jobject rtn) { return REFUSED; }
