/*
 * Stand-in for the game's native engine (libshared_game2): the engine is not rebuilt here.
 * Every native method that the built Java declares is exported; each records one line, the
 * method's name and its arguments as text (a byte array as the UTF-8 text it holds), and returns.
 * EngineLog (stubs/host) hands the recorded lines to tests and to the start. Prints nothing.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static char *buf;
static size_t len, cap;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static void put(const char *s, size_t n)
{
	if (len + n > cap) {
		cap = (len + n) * 2;
		buf = realloc(buf, cap);
	}
	memcpy(buf + len, s, n);
	len += n;
}

static void puts_(const char *s) { put(s, strlen(s)); }

/* Numbers as Java prints them: a float always has a point, e.g. 100.0. */
static void putnum(double v, int digits)
{
	char t[48];
	snprintf(t, sizeof t, "%.*g", digits, v);
	if (!strpbrk(t, ".eEna"))
		strcat(t, ".0");
	puts_(t);
}

/*
 * Records "name(arg, arg, ...)" followed by the record separator 0x1e (a recorded text may hold
 * newlines). types: i int, j long, f float, d double, s String, b byte[], F float[].
 */
static void rec(JNIEnv *env, const char *func, const char *types, ...)
{
	char t[32];
	va_list ap;
	va_start(ap, types);
	pthread_mutex_lock(&lock);
	puts_(strrchr(func, '_') + 1);
	puts_("(");
	for (const char *p = types; *p; p++) {
		if (p != types)
			puts_(", ");
		if (*p == 'i') {
			snprintf(t, sizeof t, "%d", va_arg(ap, jint));
			puts_(t);
		} else if (*p == 'j') {
			snprintf(t, sizeof t, "%lld", (long long)va_arg(ap, jlong));
			puts_(t);
		} else if (*p == 'f' || *p == 'd') {
			putnum(va_arg(ap, double), *p == 'f' ? 7 : 15);
		} else if (*p == 's') {
			jstring s = va_arg(ap, jstring);
			const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
			puts_(c ? c : "null");
			if (c)
				(*env)->ReleaseStringUTFChars(env, s, c);
		} else if (*p == 'b') {
			jbyteArray a = va_arg(ap, jbyteArray);
			jsize n = (*env)->GetArrayLength(env, a);
			jbyte *bytes = (*env)->GetByteArrayElements(env, a, NULL);
			put((const char *)bytes, n);
			(*env)->ReleaseByteArrayElements(env, a, bytes, JNI_ABORT);
		} else if (*p == 'F') {
			jfloatArray a = va_arg(ap, jfloatArray);
			jsize n = (*env)->GetArrayLength(env, a);
			jfloat *f = (*env)->GetFloatArrayElements(env, a, NULL);
			puts_("[");
			for (jsize i = 0; i < n; i++) {
				if (i)
					puts_(", ");
				putnum(f[i], 7);
			}
			puts_("]");
			(*env)->ReleaseFloatArrayElements(env, a, f, JNI_ABORT);
		}
	}
	put(")\x1e", 2);
	pthread_mutex_unlock(&lock);
	va_end(ap);
}

#define REC(...) rec(env, __func__, __VA_ARGS__)
#define GL(name) JNIEXPORT void JNICALL Java_com_pridaria_game2_GL2JNILib_##name
#define SESSION(name) JNIEXPORT void JNICALL Java_com_king_google_Session_##name
#define WEB(name) JNIEXPORT void JNICALL Java_com_king_ksdk_WebListenerJavaBridge_##name

GL(nativeStart)(JNIEnv *env, jclass c) { REC(""); }
GL(nativeStop)(JNIEnv *env, jclass c) { REC(""); }
GL(nativeSurfaceChanged)(JNIEnv *env, jclass c, jint es2, jint width, jint height, jint xdpi, jint ydpi, jfloat density, jint maxTexture, jbyteArray params) { REC("iiiiifib", es2, width, height, xdpi, ydpi, density, maxTexture, params); }
GL(nativeSurfaceCreated)(JNIEnv *env, jclass c) { REC(""); }
GL(nativeRender)(JNIEnv *env, jclass c) { REC(""); }
GL(nativeResume)(JNIEnv *env, jclass c) { REC(""); }
GL(nativePause)(JNIEnv *env, jclass c) { REC(""); }
GL(nativeInit)(JNIEnv *env, jclass c) { REC(""); }
GL(nativeUpdateMultiTouch)(JNIEnv *env, jclass c) { REC(""); }
GL(nativeOnTouchDown)(JNIEnv *env, jclass c, jfloat x, jfloat y, jint id, jlong t) { REC("ffij", x, y, id, t); }
GL(nativeOnTouchUp)(JNIEnv *env, jclass c, jfloat x, jfloat y, jint id, jlong t) { REC("ffij", x, y, id, t); }
GL(nativeOnTouchMove)(JNIEnv *env, jclass c, jfloat x, jfloat y, jint id, jlong t) { REC("ffij", x, y, id, t); }
GL(nativeBackPressed)(JNIEnv *env, jclass c) { REC(""); }
GL(nativeOnGPSUpdate)(JNIEnv *env, jclass c, jdouble lat, jdouble lon) { REC("dd", lat, lon); }
GL(nativeOnCompassUpdate)(JNIEnv *env, jclass c, jdouble heading) { REC("d", heading); }
GL(nativeSearchTextChanged)(JNIEnv *env, jclass c, jbyteArray text) { REC("b", text); }
GL(nativeSetOnScreenKeyboardHeight)(JNIEnv *env, jclass c, jint height) { REC("i", height); }
GL(nativeDateChanged)(JNIEnv *env, jclass c, jint y, jint m, jint d) { REC("iii", y, m, d); }
GL(nativeUpdateCPUCoreFrequencies)(JNIEnv *env, jclass c, jint cpu0, jint cpu1, jint cpu2, jint cpu3) { REC("iiii", cpu0, cpu1, cpu2, cpu3); }
GL(nativeSetVRHeadTransform)(JNIEnv *env, jclass c, jfloatArray m) { REC("F", m); }

SESSION(notifySessionOpen)(JNIEnv *env, jobject o, jlong i, jstring id, jstring token, jstring code) { REC("jsss", i, id, token, code); }
SESSION(notifySessionOpenFailed)(JNIEnv *env, jobject o, jlong i, jstring error) { REC("js", i, error); }
SESSION(notifySessionClosed)(JNIEnv *env, jobject o, jlong i) { REC("j", i); }

WEB(onWebViewPageLoadSuccess)(JNIEnv *env, jobject o, jint l) { REC("i", l); }
WEB(onWebViewPageLoadError)(JNIEnv *env, jobject o, jint l, jstring error) { REC("is", l, error); }
WEB(onWebViewMessage)(JNIEnv *env, jobject o, jint l, jstring ns, jstring msg, jstring body) { REC("isss", l, ns, msg, body); }
WEB(onWebViewBackKeyDown)(JNIEnv *env, jobject o) { REC(""); }
WEB(onWebViewBackKeyUp)(JNIEnv *env, jobject o) { REC(""); }

/* EngineLog.take(): the recorded lines as UTF-8 bytes, each ended by 0x1e; clears them. */
JNIEXPORT jbyteArray JNICALL Java_com_pridaria_game2_host_EngineLog_take(JNIEnv *env, jclass c)
{
	pthread_mutex_lock(&lock);
	jbyteArray out = (*env)->NewByteArray(env, len);
	(*env)->SetByteArrayRegion(env, out, 0, len, (const jbyte *)buf);
	len = 0;
	pthread_mutex_unlock(&lock);
	return out;
}
