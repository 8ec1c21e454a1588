/*
 * Stand-in for the 3D display's capability library (lib3dvrcapability), a device library of the
 * phones with a 3D display: native_get3DVRCapability answers the capability mask (0x1 3D, 0x2 VR)
 * from a setting, the JVM system property s3dvr.capability (e.g. -Ds3dvr.capability=1 for a 3D
 * phone); unset, it answers 0, a plain phone.
 */
#include <jni.h>
#include <stdlib.h>

JNIEXPORT jint JNICALL Java_com_valrador_s3dvr_sdk_Display3DVRCapability_native_1get3DVRCapability(
		JNIEnv *env, jobject thiz)
{
	(void) thiz;
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID getProperty = system == NULL ? NULL : (*env)->GetStaticMethodID(env, system,
			"getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring value = getProperty == NULL ? NULL : (jstring) (*env)->CallStaticObjectMethod(env,
			system, getProperty, (*env)->NewStringUTF(env, "s3dvr.capability"));
	if ((*env)->ExceptionCheck(env))
		(*env)->ExceptionClear(env);
	if (value == NULL)
		return 0;
	const char *text = (*env)->GetStringUTFChars(env, value, NULL);
	jint capability = (jint) strtol(text, NULL, 0);
	(*env)->ReleaseStringUTFChars(env, value, text);
	return capability;
}
