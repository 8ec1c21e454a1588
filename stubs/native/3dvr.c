/*
 * Stand-in for the 3D display library (lib3dvr), a device library of the phones with a 3D display,
 * behind com.valrador.s3dvr.sdk.Display3DVR: every call succeeds and shows nothing. The calls that
 * answer give 0 or false, the head rotation and the face position are all zeros, the IC status is 0
 * and the IC firmware id is empty.
 */
#include <jni.h>

/* Sets every value of the array to zero. */
static jint zeros(JNIEnv *env, jfloatArray values)
{
	if (values == NULL)
		return 0;
	jsize n = (*env)->GetArrayLength(env, values);
	jfloat *v = (*env)->GetFloatArrayElements(env, values, NULL);
	if (v == NULL)
		return 0;
	for (jsize i = 0; i < n; i++)
		v[i] = 0;
	(*env)->ReleaseFloatArrayElements(env, values, v, 0);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_valrador_s3dvr_sdk_Display3DVR_native_1setup(JNIEnv *env,
		jobject thiz, jobject weak_this, jstring package_name)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_valrador_s3dvr_sdk_Display3DVR_native_1init_1gl(JNIEnv *env,
		jobject thiz, jint width, jint height)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_valrador_s3dvr_sdk_Display3DVR_native_1set_1rect(JNIEnv *env,
		jobject thiz, jint x, jint y, jint w, jint h)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_valrador_s3dvr_sdk_Display3DVR_native_1set_1texture(JNIEnv *env,
		jobject thiz, jint texture, jint texture_width, jint texture_height)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_valrador_s3dvr_sdk_Display3DVR_native_1set_1texture_1tansform_1matrix(
		JNIEnv *env, jobject thiz, jfloatArray matrix)
{
	return 0;
}

JNIEXPORT jboolean JNICALL Java_com_valrador_s3dvr_sdk_Display3DVR_native_1is_1tracked(JNIEnv *env,
		jobject thiz)
{
	return JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_valrador_s3dvr_sdk_Display3DVR_native_1switch_1to_13d(JNIEnv *env,
		jobject thiz, jboolean is_3d)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_valrador_s3dvr_sdk_Display3DVR_native_1switch_1to_1vr(JNIEnv *env,
		jobject thiz)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_valrador_s3dvr_sdk_Display3DVR_native_1switch_1to_12d(JNIEnv *env,
		jobject thiz)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_valrador_s3dvr_sdk_Display3DVR_native_1pause(JNIEnv *env,
		jobject thiz)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_valrador_s3dvr_sdk_Display3DVR_native_1resume(JNIEnv *env,
		jobject thiz)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_valrador_s3dvr_sdk_Display3DVR_native_1warp_1to_1screen(JNIEnv *env,
		jobject thiz)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_valrador_s3dvr_sdk_Display3DVR_native_1show_1face_1tracking_1view(
		JNIEnv *env, jobject thiz)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_valrador_s3dvr_sdk_Display3DVR_native_1hiden_1face_1tracking_1view(
		JNIEnv *env, jobject thiz)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_valrador_s3dvr_sdk_Display3DVR_native_1release(JNIEnv *env,
		jobject thiz)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_valrador_s3dvr_sdk_Display3DVR_native_1get_1head_1rotation(
		JNIEnv *env, jobject thiz, jfloatArray head_rotation)
{
	return zeros(env, head_rotation);
}

JNIEXPORT jint JNICALL Java_com_valrador_s3dvr_sdk_Display3DVR_native_1get_1face_1position(
		JNIEnv *env, jobject thiz, jfloatArray face_position)
{
	return zeros(env, face_position);
}

JNIEXPORT jint JNICALL Java_com_valrador_s3dvr_sdk_Display3DVR_native_1check_1ic_1status(
		JNIEnv *env, jclass clazz)
{
	return 0;
}

JNIEXPORT jstring JNICALL Java_com_valrador_s3dvr_sdk_Display3DVR_native_1get_1ic_1fwid(JNIEnv *env,
		jclass clazz)
{
	return (*env)->NewStringUTF(env, "");
}
