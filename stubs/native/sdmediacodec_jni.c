/*
 * Stand-in for the vendor's native image library (libsdmediacodec_jni): the LibImgFun calls other
 * than the affine ones, done plainly. imMerge puts left and right side by side, imSplit returns
 * one half, and the disparity calls pass the pixels through (their offset is ignored). The beauty
 * calls work plainly on every pixel, their levels running from 0 to 1: facewhitening moves each
 * colour channel toward white by its level, faceSkinSanding mixes each pixel with the mean of its
 * 3x3 neighbourhood by its level, and faceWhiteningAndSanding smooths, then whitens, each by its
 * own level. makeSense lays the scene half (bmpDepth) over the eye (bmpRgb) by the scene's alpha:
 * opaque scene pixels show, transparent ones leave the photo. makeDynamicEffect, a plain
 * stand-in for the vendor's video renderer, writes the effect file at the destination it is given
 * by copying the source effect video (an asset, or else a file) or, failing that, the frame's
 * pixel bytes. Each call sets Info.errCode (0 = ok), Info.width and Info.height.
 */
#include <stdio.h>
#include <unistd.h>
#include "libimgfun.h"

JNIEXPORT jintArray JNICALL Java_com_valrador_stereoImgLib_LibImgFun_imMerge(JNIEnv *env,
		jclass clazz, jobject info, jobject imgLeft, jobject imgRight)
{
	(void) clazz;
	return imgfun_merge_bitmaps(env, info, imgLeft, imgRight);
}

JNIEXPORT jintArray JNICALL Java_com_valrador_stereoImgLib_LibImgFun_imSplit(JNIEnv *env,
		jclass clazz, jobject info, jobject imgSrc, jboolean bLeft)
{
	(void) clazz;
	int w, h;
	jint *px = imgfun_read_bitmap(env, imgSrc, &w, &h);
	if (px == NULL || w < 2) {
		free(px);
		imgfun_set_info(env, info, IMGFUN_ERR_INPUT, 0, 0);
		return NULL;
	}
	int half = w / 2;
	int x0 = bLeft ? 0 : half;
	jint *out = malloc(sizeof(jint) * (size_t) half * h);
	jintArray result = NULL;
	if (out != NULL) {
		for (int y = 0; y < h; y++)
			memcpy(out + (size_t) y * half, px + (size_t) y * w + x0, sizeof(jint) * half);
		result = imgfun_to_java(env, out, half, h);
		free(out);
	}
	free(px);
	return imgfun_result(env, info, result, half, h);
}

JNIEXPORT jintArray JNICALL Java_com_valrador_stereoImgLib_LibImgFun_changeDisparityBitmap(
		JNIEnv *env, jclass clazz, jobject info, jobject bmpLeft, jobject bmpRight, jfloat offsetX)
{
	(void) clazz;
	(void) offsetX;
	return imgfun_merge_bitmaps(env, info, bmpLeft, bmpRight);
}

JNIEXPORT jintArray JNICALL Java_com_valrador_stereoImgLib_LibImgFun_changeDisparity(JNIEnv *env,
		jclass clazz, jobject info, jintArray imgSrc, jint width, jint height, jfloat offsetX)
{
	(void) clazz;
	(void) offsetX;
	jsize n = (jsize) width * height;
	if (imgSrc == NULL || width <= 0 || height <= 0 || (*env)->GetArrayLength(env, imgSrc) < n) {
		imgfun_set_info(env, info, IMGFUN_ERR_INPUT, 0, 0);
		return NULL;
	}
	jint *px = imgfun_read_array(env, imgSrc, n);
	jintArray result = px != NULL ? imgfun_to_java(env, px, width, height) : NULL;
	free(px);
	return imgfun_result(env, info, result, width, height);
}

/* a + (b - a) * level for each colour channel of two packed pixels; the alpha stays a's. */
static jint mix(jint a, jint b, float level)
{
	unsigned int p = (unsigned int) a, q = (unsigned int) b, out = p & 0xFF000000u;
	for (int s = 0; s < 24; s += 8) {
		float c = (float) ((p >> s) & 0xFF);
		out |= (unsigned int) (c + ((float) ((q >> s) & 0xFF) - c) * level + 0.5f) << s;
	}
	return (jint) out;
}

/* Mixes each pixel with the mean of its 3x3 neighbourhood (inside the picture); 0 if done. */
static int smooth(jint *px, int w, int h, float level)
{
	if (level <= 0)
		return 0;
	jint *src = malloc(sizeof(jint) * (size_t) w * h);
	if (src == NULL)
		return -1;
	memcpy(src, px, sizeof(jint) * (size_t) w * h);
	for (int y = 0; y < h; y++) {
		for (int x = 0; x < w; x++) {
			unsigned int sum[3] = { 0, 0, 0 }, n = 0;
			for (int yy = y > 0 ? y - 1 : 0; yy <= y + 1 && yy < h; yy++) {
				for (int xx = x > 0 ? x - 1 : 0; xx <= x + 1 && xx < w; xx++, n++) {
					unsigned int p = (unsigned int) src[(size_t) yy * w + xx];
					for (int c = 0; c < 3; c++)
						sum[c] += (p >> (8 * c)) & 0xFF;
				}
			}
			jint mean = (jint) (0xFF000000u | ((sum[2] / n) << 16) | ((sum[1] / n) << 8) | (sum[0] / n));
			px[(size_t) y * w + x] = mix(src[(size_t) y * w + x], mean, level > 1 ? 1 : level);
		}
	}
	free(src);
	return 0;
}

/* The smoothing, then the whitening, each by its own level; Info set, NULL on error. */
static jintArray beauty(JNIEnv *env, jobject info, jobject bmpSrc, float skinLevel,
		float whiteningness)
{
	int w, h;
	jint *px = imgfun_read_bitmap(env, bmpSrc, &w, &h);
	if (px == NULL) {
		imgfun_set_info(env, info, IMGFUN_ERR_INPUT, 0, 0);
		return NULL;
	}
	jintArray result = NULL;
	if (smooth(px, w, h, skinLevel) == 0) {
		float level = whiteningness < 0 ? 0 : whiteningness > 1 ? 1 : whiteningness;
		for (size_t i = 0; i < (size_t) w * h; i++)
			px[i] = mix(px[i], (jint) 0xFFFFFFFF, level);
		result = imgfun_to_java(env, px, w, h);
	}
	free(px);
	return imgfun_result(env, info, result, w, h);
}

JNIEXPORT jintArray JNICALL Java_com_valrador_stereoImgLib_LibImgFun_makeSense(JNIEnv *env,
		jclass clazz, jobject info, jobject bmpRgb, jobject bmpDepth, jboolean bLeft,
		jboolean bSense)
{
	(void) clazz;
	(void) bLeft;
	(void) bSense;
	int w, h, sw, sh;
	jint *px = imgfun_read_bitmap(env, bmpRgb, &w, &h);
	jint *scene = imgfun_read_bitmap(env, bmpDepth, &sw, &sh);
	jintArray result = NULL;
	if (px == NULL || scene == NULL) {
		imgfun_set_info(env, info, IMGFUN_ERR_INPUT, 0, 0);
	} else {
		for (int y = 0; y < h && y < sh; y++) {
			for (int x = 0; x < w && x < sw; x++) {
				jint s = scene[(size_t) y * sw + x];
				px[(size_t) y * w + x] = mix(px[(size_t) y * w + x], s,
						(float) (((unsigned int) s >> 24) & 0xFF) / 255.0f);
			}
		}
		result = imgfun_result(env, info, imgfun_to_java(env, px, w, h), w, h);
	}
	free(px);
	free(scene);
	return result;
}

JNIEXPORT jintArray JNICALL Java_com_valrador_stereoImgLib_LibImgFun_faceSkinSanding(JNIEnv *env,
		jclass clazz, jobject info, jobject bmpSrc, jfloat skinLevel)
{
	(void) clazz;
	return beauty(env, info, bmpSrc, skinLevel, 0);
}

JNIEXPORT jintArray JNICALL Java_com_valrador_stereoImgLib_LibImgFun_facewhitening(JNIEnv *env,
		jclass clazz, jobject info, jobject bmpSrc, jfloat whiteningness)
{
	(void) clazz;
	return beauty(env, info, bmpSrc, 0, whiteningness);
}

JNIEXPORT jintArray JNICALL Java_com_valrador_stereoImgLib_LibImgFun_faceWhiteningAndSanding(
		JNIEnv *env, jclass clazz, jobject info, jobject bmpSrc, jfloat skinLevel,
		jfloat whiteningness)
{
	(void) clazz;
	return beauty(env, info, bmpSrc, skinLevel, whiteningness);
}

/* Copies the asset `name` into `out` through AssetManager.open; returns bytes written, -1 if none. */
static long copy_asset(JNIEnv *env, jobject am, jstring name, FILE *out)
{
	if (am == NULL || name == NULL)
		return -1;
	jclass amClass = (*env)->GetObjectClass(env, am);
	jmethodID open = (*env)->GetMethodID(env, amClass, "open",
			"(Ljava/lang/String;)Ljava/io/InputStream;");
	(*env)->DeleteLocalRef(env, amClass);
	if (open == NULL) {
		(*env)->ExceptionClear(env);
		return -1;
	}
	jobject in = (*env)->CallObjectMethod(env, am, open, name);
	if ((*env)->ExceptionCheck(env) || in == NULL) {
		(*env)->ExceptionClear(env);
		return -1;
	}
	jclass inClass = (*env)->GetObjectClass(env, in);
	jmethodID read = (*env)->GetMethodID(env, inClass, "read", "([B)I");
	jmethodID close = (*env)->GetMethodID(env, inClass, "close", "()V");
	(*env)->DeleteLocalRef(env, inClass);
	jbyteArray buf = (*env)->NewByteArray(env, 8192);
	long total = -1;
	if (read != NULL && close != NULL && buf != NULL) {
		jbyte bytes[8192];
		total = 0;
		for (;;) {
			jint n = (*env)->CallIntMethod(env, in, read, buf);
			if ((*env)->ExceptionCheck(env)) {
				(*env)->ExceptionClear(env);
				total = -1;
				break;
			}
			if (n < 0)
				break;
			(*env)->GetByteArrayRegion(env, buf, 0, n, bytes);
			if (fwrite(bytes, 1, (size_t) n, out) != (size_t) n) {
				total = -1;
				break;
			}
			total += n;
		}
		(*env)->CallVoidMethod(env, in, close);
	}
	if ((*env)->ExceptionCheck(env))
		(*env)->ExceptionClear(env);
	if (buf != NULL)
		(*env)->DeleteLocalRef(env, buf);
	(*env)->DeleteLocalRef(env, in);
	return total;
}

/* Copies the file at `path` into `out`; returns bytes written, -1 if it cannot be read. */
static long copy_file(const char *path, FILE *out)
{
	FILE *in = fopen(path, "rb");
	if (in == NULL)
		return -1;
	char buf[8192];
	long total = 0;
	size_t n;
	while ((n = fread(buf, 1, sizeof buf, in)) > 0) {
		if (fwrite(buf, 1, n, out) != n) {
			total = -1;
			break;
		}
		total += (long) n;
	}
	fclose(in);
	return total;
}

/* Empties `out` so that a failed attempt leaves nothing behind. */
static void restart(FILE *out)
{
	fflush(out);
	rewind(out);
	if (ftruncate(fileno(out), 0) != 0)
		clearerr(out);
}

JNIEXPORT jboolean JNICALL Java_com_valrador_stereoImgLib_LibImgFun_makeDynamicEffect(JNIEnv *env,
		jclass clazz, jobject info, jobject bmpSrc, jstring temporaryPath, jstring strPath,
		jstring strAudioPath, jboolean lastOne, jobject context, jobject am)
{
	(void) clazz;
	(void) temporaryPath;
	(void) lastOne;
	(void) context;
	/* The destination is the last path; with none, the effect path is written instead. */
	jstring destString = strAudioPath;
	if (destString == NULL || (*env)->GetStringUTFLength(env, destString) == 0)
		destString = strPath;
	if (destString == NULL || (*env)->GetStringUTFLength(env, destString) == 0) {
		imgfun_set_info(env, info, IMGFUN_ERR_INPUT, 0, 0);
		return JNI_FALSE;
	}
	const char *dest = (*env)->GetStringUTFChars(env, destString, NULL);
	const char *src = destString != strPath && strPath != NULL
			? (*env)->GetStringUTFChars(env, strPath, NULL) : NULL;
	int w = 0, h = 0;
	int err = IMGFUN_OK;
	FILE *out = fopen(dest, "wb");
	if (out == NULL) {
		err = IMGFUN_ERR_IO;
	} else {
		long written = src != NULL ? copy_asset(env, am, strPath, out) : -1;
		if (written <= 0 && src != NULL && strcmp(src, dest) != 0) {
			restart(out);
			written = copy_file(src, out);
		}
		if (written <= 0) {
			/* No source video: the frame's pixels are written as they are. */
			restart(out);
			jint *px = imgfun_read_bitmap(env, bmpSrc, &w, &h);
			if (px != NULL && fwrite(px, sizeof(jint), (size_t) w * h, out) == (size_t) w * h)
				written = (long) sizeof(jint) * w * h;
			free(px);
		}
		if (fclose(out) != 0 || written <= 0)
			err = IMGFUN_ERR_IO;
	}
	if (src != NULL)
		(*env)->ReleaseStringUTFChars(env, strPath, src);
	(*env)->ReleaseStringUTFChars(env, destString, dest);
	imgfun_set_info(env, info, err, w, h);
	return err == IMGFUN_OK ? JNI_TRUE : JNI_FALSE;
}
