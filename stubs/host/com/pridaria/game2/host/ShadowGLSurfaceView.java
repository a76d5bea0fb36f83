package com.pridaria.game2.host;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/**
 * GPU stand-in: no GPU or GL thread runs on the host. This shadow keeps the config chooser,
 * context factory and renderer that the view is given and starts no GL thread; queueEvent queues.
 * frame() plays one turn of the GL thread on the caller's thread, against plain EGL10 and GL10
 * stand-ins. Registered for every run in robolectric.properties.
 */
@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {
    /** The stand-in display's configs: red, green, blue, depth and stencil sizes, best first. */
    public static int[][] configs = {{8, 8, 8, 24, 8}, {8, 8, 8, 16, 0}, {5, 6, 5, 16, 0}};
    private static final int[] SIZES = {EGL10.EGL_RED_SIZE, EGL10.EGL_GREEN_SIZE, EGL10.EGL_BLUE_SIZE,
            EGL10.EGL_DEPTH_SIZE, EGL10.EGL_STENCIL_SIZE};
    private static final EGLDisplay DISPLAY = new EGLDisplay() {};
    private static ShadowGLSurfaceView latest;

    static {
        // EGL10's and GL10's static init would run these native class inits (stubs/native/gpu.c).
        System.loadLibrary("shared_game2");
        for (String name : new String[] {"com.google.android.gles_jni.EGLImpl", "com.google.android.gles_jni.GLImpl"}) {
            try {
                skipNativeClassInit(Class.forName(name, false, EGL10.class.getClassLoader()));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static native void skipNativeClassInit(Class<?> target);

    /** The EGL10 and GL10 stand-ins; built after the block above, since they load EGL10. */
    private static final EGL10 EGL = proxy(EGL10.class);
    private static final GL10 GL = proxy(GL10.class);

    @RealObject private GLSurfaceView view;
    private GLSurfaceView.EGLConfigChooser chooser;
    private GLSurfaceView.EGLContextFactory factory;
    private GLSurfaceView.Renderer renderer;
    private final List<Runnable> events = new ArrayList<Runnable>();
    private EGLContext context;
    /** The sizes of the config the last surface was created with. */
    public int[] chosen;

    /** The shadow of the GL view created last. */
    public static ShadowGLSurfaceView latest() {
        return latest;
    }

    @Implementation
    protected void setEGLConfigChooser(GLSurfaceView.EGLConfigChooser configChooser) {
        chooser = configChooser;
    }

    @Implementation
    protected void setEGLContextFactory(GLSurfaceView.EGLContextFactory contextFactory) {
        factory = contextFactory;
    }

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer r) {
        renderer = r;
        latest = this;
    }

    @Implementation
    protected void queueEvent(Runnable r) {
        synchronized (events) {
            events.add(r);
        }
    }

    @Implementation
    protected void onPause() {
    }

    @Implementation
    protected void onResume() {
    }

    /**
     * One turn of the GL thread: without a context, choose a config, create the context and the
     * surface at the display's size; then run the queued events, then draw a frame.
     */
    public void frame() {
        if (context == null) {
            EGLConfig config = chooser.chooseConfig(EGL, DISPLAY);
            chosen = ((Config) config).sizes;
            context = factory.createContext(EGL, DISPLAY, config);
            renderer.onSurfaceCreated(GL, config);
            renderer.onSurfaceChanged(GL, view.getResources().getDisplayMetrics().widthPixels,
                    view.getResources().getDisplayMetrics().heightPixels);
        }
        while (true) {
            Runnable r;
            synchronized (events) {
                if (events.isEmpty()) break;
                r = events.remove(0);
            }
            r.run();
        }
        renderer.onDrawFrame(GL);
    }

    /** Loses the surface and its context: the next frame creates a new one through the factory. */
    public void loseSurface() {
        factory.destroyContext(EGL, DISPLAY, context);
        context = null;
    }

    private static class Config extends EGLConfig {
        final int[] sizes;

        Config(int[] sizes) {
            this.sizes = sizes;
        }
    }

    private static int sizeIndex(int attribute) {
        for (int i = 0; i < SIZES.length; i++) {
            if (SIZES[i] == attribute) return i;
        }
        return -1;
    }

    /** EGL10 answers configs that meet the asked minimum sizes; GL10 answers two queries. */
    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, method, a) -> {
            switch (method.getName()) {
                case "eglChooseConfig": {
                    int[] spec = (int[]) a[1];
                    EGLConfig[] out = (EGLConfig[]) a[2];
                    int count = 0;
                    for (int[] c : configs) {
                        boolean meets = true;
                        for (int i = 0; spec[i] != EGL10.EGL_NONE; i += 2) {
                            int k = sizeIndex(spec[i]);
                            meets &= k < 0 || c[k] >= spec[i + 1];
                        }
                        if (!meets) continue;
                        if (out != null && count < (Integer) a[3]) out[count] = new Config(c);
                        count++;
                    }
                    ((int[]) a[4])[0] = out == null ? count : Math.min(count, (Integer) a[3]);
                    return true;
                }
                case "eglGetConfigAttrib": {
                    int k = sizeIndex((Integer) a[2]);
                    if (k < 0) return false;
                    ((int[]) a[3])[0] = ((Config) a[1]).sizes[k];
                    return true;
                }
                case "eglCreateContext":
                    return new EGLContext() {
                        @Override
                        public GL getGL() {
                            // Not the GL10 field: a GL10-typed return would link the sandbox's GL
                            // against the system loader's, which EGLContext's signature uses.
                            return proxy(GL10.class);
                        }
                    };
                case "eglGetError":
                    return EGL10.EGL_SUCCESS;
                case "glGetString":
                    return "host stand-in";
                case "glGetIntegerv":
                    ((int[]) a[1])[(Integer) a[2]] = 4096;
                    return null;
                default:
                    Class<?> r = method.getReturnType();
                    return r == boolean.class ? (Object) true : r == int.class ? (Object) 0 : null;
            }
        });
    }
}
