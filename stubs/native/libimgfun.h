/*
 * Stand-in for the vendor's native image library (shared part): plain helpers used by
 * sdmediacodec_jni.c and affineTransform-jni.c, the two C stand-ins behind
 * com.valrador.stereoImgLib.LibImgFun. Bitmaps are read through their Java methods
 * (getWidth, getHeight, getPixels); results go back as packed ARGB int[] and through the
 * static fields of com.valrador.stereoImgLib.Info (errCode, width, height).
 */
#ifndef LIBIMGFUN_H
#define LIBIMGFUN_H

#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define IMGFUN_OK 0
#define IMGFUN_ERR_INPUT 1
#define IMGFUN_ERR_MEMORY 2
#define IMGFUN_ERR_IO 3

/* Sets Info.errCode, Info.width and Info.height (static fields, read by the Java side). */
static inline void imgfun_set_info(JNIEnv *env, jobject info, int err, int width, int height)
{
	jclass cls = info != NULL ? (*env)->GetObjectClass(env, info)
			: (*env)->FindClass(env, "com/valrador/stereoImgLib/Info");
	if (cls == NULL) {
		(*env)->ExceptionClear(env);
		return;
	}
	jfieldID f = (*env)->GetStaticFieldID(env, cls, "errCode", "I");
	if (f != NULL)
		(*env)->SetStaticIntField(env, cls, f, err);
	f = (*env)->GetStaticFieldID(env, cls, "width", "I");
	if (f != NULL)
		(*env)->SetStaticIntField(env, cls, f, width);
	f = (*env)->GetStaticFieldID(env, cls, "height", "I");
	if (f != NULL)
		(*env)->SetStaticIntField(env, cls, f, height);
	if ((*env)->ExceptionCheck(env))
		(*env)->ExceptionClear(env);
	(*env)->DeleteLocalRef(env, cls);
}

/*
 * Reads all pixels of an android.graphics.Bitmap as packed ARGB through Bitmap.getPixels.
 * Returns a malloc'd buffer of width*height ints (caller frees) or NULL.
 */
static inline jint *imgfun_read_bitmap(JNIEnv *env, jobject bmp, int *width, int *height)
{
	*width = 0;
	*height = 0;
	if (bmp == NULL)
		return NULL;
	jclass cls = (*env)->GetObjectClass(env, bmp);
	jmethodID getWidth = (*env)->GetMethodID(env, cls, "getWidth", "()I");
	jmethodID getHeight = (*env)->GetMethodID(env, cls, "getHeight", "()I");
	jmethodID getPixels = (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V");
	(*env)->DeleteLocalRef(env, cls);
	if (getWidth == NULL || getHeight == NULL || getPixels == NULL) {
		(*env)->ExceptionClear(env);
		return NULL;
	}
	int w = (*env)->CallIntMethod(env, bmp, getWidth);
	int h = (*env)->ExceptionCheck(env) ? 0 : (*env)->CallIntMethod(env, bmp, getHeight);
	if ((*env)->ExceptionCheck(env) || w <= 0 || h <= 0) {
		(*env)->ExceptionClear(env);
		return NULL;
	}
	jsize n = (jsize) w * h;
	jintArray arr = (*env)->NewIntArray(env, n);
	if (arr == NULL) {
		(*env)->ExceptionClear(env);
		return NULL;
	}
	(*env)->CallVoidMethod(env, bmp, getPixels, arr, 0, w, 0, 0, w, h);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		(*env)->DeleteLocalRef(env, arr);
		return NULL;
	}
	jint *px = malloc(sizeof(jint) * (size_t) n);
	if (px != NULL)
		(*env)->GetIntArrayRegion(env, arr, 0, n, px);
	(*env)->DeleteLocalRef(env, arr);
	if (px != NULL) {
		*width = w;
		*height = h;
	}
	return px;
}

/* Copies width*height packed pixels into a new Java int[]. */
static inline jintArray imgfun_to_java(JNIEnv *env, const jint *px, int width, int height)
{
	jsize n = (jsize) width * height;
	jintArray arr = (*env)->NewIntArray(env, n);
	if (arr == NULL) {
		(*env)->ExceptionClear(env);
		return NULL;
	}
	(*env)->SetIntArrayRegion(env, arr, 0, n, px);
	return arr;
}

/* Copies the first n ints of a Java int[] into a malloc'd buffer (caller frees), or NULL. */
static inline jint *imgfun_read_array(JNIEnv *env, jintArray arr, jsize n)
{
	jint *px = malloc(sizeof(jint) * (size_t) n);
	if (px != NULL)
		(*env)->GetIntArrayRegion(env, arr, 0, n, px);
	return px;
}

/* Sets Info for a call's result: ok with its size, or out of memory when there is none. */
static inline jintArray imgfun_result(JNIEnv *env, jobject info, jintArray result, int width, int height)
{
	if (result != NULL)
		imgfun_set_info(env, info, IMGFUN_OK, width, height);
	else
		imgfun_set_info(env, info, IMGFUN_ERR_MEMORY, 0, 0);
	return result;
}

/*
 * Puts left and right side by side: width lw+rw, height max(lh, rh); rows a half does not
 * cover stay opaque black. Returns a malloc'd buffer (caller frees) or NULL.
 */
static inline jint *imgfun_merge(const jint *left, int lw, int lh, const jint *right, int rw, int rh,
		int *width, int *height)
{
	int w = lw + rw;
	int h = lh > rh ? lh : rh;
	jint *out = malloc(sizeof(jint) * (size_t) w * h);
	if (out == NULL)
		return NULL;
	for (int i = 0; i < w * h; i++)
		out[i] = (jint) 0xFF000000;
	for (int y = 0; y < lh; y++)
		memcpy(out + (size_t) y * w, left + (size_t) y * lw, sizeof(jint) * lw);
	for (int y = 0; y < rh; y++)
		memcpy(out + (size_t) y * w + lw, right + (size_t) y * rw, sizeof(jint) * rw);
	*width = w;
	*height = h;
	return out;
}

/* Returns left and right merged side by side as a Java int[], setting Info; NULL on error. */
static inline jintArray imgfun_merge_to_java(JNIEnv *env, jobject info, const jint *left, int lw, int lh,
		const jint *right, int rw, int rh)
{
	int w = 0, h = 0;
	jintArray result = NULL;
	jint *out = imgfun_merge(left, lw, lh, right, rw, rh, &w, &h);
	if (out != NULL)
		result = imgfun_to_java(env, out, w, h);
	free(out);
	return imgfun_result(env, info, result, w, h);
}

/* Reads both bitmaps and returns them merged side by side, setting Info; NULL on error. */
static inline jintArray imgfun_merge_bitmaps(JNIEnv *env, jobject info, jobject left, jobject right)
{
	int lw, lh, rw, rh;
	jint *l = imgfun_read_bitmap(env, left, &lw, &lh);
	jint *r = imgfun_read_bitmap(env, right, &rw, &rh);
	jintArray result = NULL;
	if (l == NULL || r == NULL)
		imgfun_set_info(env, info, IMGFUN_ERR_INPUT, 0, 0);
	else
		result = imgfun_merge_to_java(env, info, l, lw, lh, r, rw, rh);
	free(l);
	free(r);
	return result;
}

#endif
