/*
 * Stand-in for the vendor's native image library (libaffineTransform-jni): the affine
 * alignment of a stereo pair behind LibImgFun.affineTransform / affineTransformBitmap.
 * No alignment is done: the left and right pixels pass through, merged side by side
 * (width left+right, height the larger of the two), and Info.errCode/width/height are set.
 */
#include "libimgfun.h"

JNIEXPORT jintArray JNICALL Java_com_valrador_stereoImgLib_LibImgFun_affineTransform(JNIEnv *env,
		jclass clazz, jobject info, jintArray imgLeft, jintArray imgRight, jint width, jint height)
{
	(void) clazz;
	if (imgLeft == NULL || imgRight == NULL || width <= 0 || height <= 0) {
		imgfun_set_info(env, info, IMGFUN_ERR_INPUT, 0, 0);
		return NULL;
	}
	jsize n = (jsize) width * height;
	if ((*env)->GetArrayLength(env, imgLeft) < n || (*env)->GetArrayLength(env, imgRight) < n) {
		imgfun_set_info(env, info, IMGFUN_ERR_INPUT, 0, 0);
		return NULL;
	}
	jint *l = imgfun_read_array(env, imgLeft, n);
	jint *r = imgfun_read_array(env, imgRight, n);
	jintArray result = NULL;
	if (l != NULL && r != NULL)
		result = imgfun_merge_to_java(env, info, l, width, height, r, width, height);
	else
		imgfun_set_info(env, info, IMGFUN_ERR_MEMORY, 0, 0);
	free(l);
	free(r);
	return result;
}

JNIEXPORT jintArray JNICALL Java_com_valrador_stereoImgLib_LibImgFun_affineTransformBitmap(
		JNIEnv *env, jclass clazz, jobject info, jobject imgLeft, jobject imgRight)
{
	(void) clazz;
	return imgfun_merge_bitmaps(env, info, imgLeft, imgRight);
}
