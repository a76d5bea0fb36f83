/*
 * Native part of the GPU stand-in (stubs/host/.../ShadowGLSurfaceView.java). The EGL10 and GL10
 * classes come from the system class loader, outside Robolectric's reach, and their static init
 * runs the native class init of the platform's EGL and GL bindings, which have no library on the
 * host. This binds a no-op to each such _nativeClassInit before it first runs.
 */
#include <jni.h>

static void noop(JNIEnv *env, jclass c) {}

JNIEXPORT void JNICALL Java_com_pridaria_game2_host_ShadowGLSurfaceView_skipNativeClassInit(JNIEnv *env, jclass c, jclass target)
{
	JNINativeMethod m = {"_nativeClassInit", "()V", (void *)noop};
	(*env)->RegisterNatives(env, target, &m, 1);
}
