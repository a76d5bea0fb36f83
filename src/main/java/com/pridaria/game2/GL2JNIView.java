/*
 * Hosts a native OpenGL ES renderer inside a GLSurfaceView and forwards touch input, surface
 * changes and frame draws to GL2JNILib. The constructors record the device's GL ES version, which
 * ContextFactory later reads to request an ES 3 or ES 2 context, while ConfigChooser steps down
 * through three framebuffer formats until one is available. Touch events arrive on the UI thread
 * and go into a shared static queue, which Renderer.onDrawFrame drains in order on the render
 * thread before each native render. A second context creation sets a static flag that makes
 * onSurfaceCreated restart the application instead of recreating native surface state. When
 * Game2Activity enables it, every 61st frame reads per-core CPU load percentages from sysfs and
 * passes them to native code.
 */
package com.pridaria.game2;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.Vector;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

// Wrapper for native library

class GL2JNIView extends GLSurfaceView {
	/**
	 * Last context created by ContextFactory; a non-null value at the next createContext call is
	 * what marks the context as lost and recreated.
	 */
	static EGLContext eglContext;
	/**
	 * Set by createContext when a context is recreated, and reset by the next onSurfaceCreated,
	 * which then restarts the app.
	 */
	static boolean forceRestart = false;
    private static final boolean DEBUG = true;
    private static String TAG = "GL2JNIView";
    /**
     * Version string from the device configuration, written by each constructor; createContext
     * parses its major number, so a view must be constructed before the surface creates a context.
     */
    private static String GL_ES_VERSION;
    /**
     * Written by createContext and read by onSurfaceChanged, which passes it to native code as 1
     * or 0; GLSurfaceView creates the context before calling the surface callbacks, so it is set
     * in time.
     */
    private static boolean isES2;
    /**
     * FIFO handoff between onTouchEvent on the UI thread and onDrawFrame on the render thread;
     * Vector's synchronized methods guard each add and remove.
     */
    private static Vector<DeferredTouchEvent> _deferredTouches = new Vector<DeferredTouchEvent>(16);
    /**
     * Frames between CPU samples; with the strict > test in onDrawFrame, a sample runs when the
     * counter reaches 61.
     */
    private static int cpuFreqSampleInterval = 60;
    private static int cpuFreqSampleCount = 0;
    /**
     * Open read handles keyed by file path, kept across calls so getValueFromFileRepeatedly can
     * re-read a sysfs file by seeking instead of reopening it.
     */
    private static Map<String, RandomAccessFile> openFiles = new HashMap<String, RandomAccessFile>(16);
    
    public GL2JNIView(Context context) {
        super(context);
        ActivityManager mngr = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = mngr.getDeviceConfigurationInfo();
        GL_ES_VERSION = info.getGlEsVersion();
        // Depth and stencil reach init, which only uses the translucent flag; ConfigChooser
        // decides the actual buffer sizes.
        init(true, 24, 8);
    }

    public GL2JNIView(Context context, boolean translucent, int depth, int stencil) {
        super(context);
        ActivityManager mngr = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = mngr.getDeviceConfigurationInfo();
        GL_ES_VERSION = info.getGlEsVersion();
        init(translucent, depth, stencil);
    }

 
    /**
     * Turns each MotionEvent into one or more queued DeferredTouchEvents and always returns true,
     * so the view keeps receiving the rest of the gesture. Nothing is sent to native code here;
     * the render thread does that.
     */
    @Override public boolean onTouchEvent(MotionEvent event) 
    {
    	int action = event.getActionMasked();
    	int count = event.getPointerCount();
    	// Index of the pointer that changed in a POINTER_DOWN or POINTER_UP event; for other
    	// actions these bits are zero and the value is not consulted.
    	int index = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		// DOWN, UP, CANCEL and MOVE queue one event per pointer, so a MOVE with three fingers
		// queues three TouchMove entries; pointer down and up queue only the pointer at index.
		for (int i = 0; i < count; i++) {
			int id = event.getPointerId(i);
	    	switch (action) {
	    	case MotionEvent.ACTION_DOWN:
	    		_deferredTouches.add(new DeferredTouchEvent(DeferredTouchEventType.TouchDown, id, event.getX(i), event.getY(i), event.getEventTime()));
	    		break;
	    	// A cancelled gesture is reported to native code as a plain TouchUp, so every tracked
	    	// pointer id still receives an end event.
	    	case MotionEvent.ACTION_CANCEL:
	    	case MotionEvent.ACTION_UP:
	    		_deferredTouches.add(new DeferredTouchEvent(DeferredTouchEventType.TouchUp, id, event.getX(i), event.getY(i), event.getEventTime()));
	    		break;
	    	case MotionEvent.ACTION_MOVE:
	    		_deferredTouches.add(new DeferredTouchEvent(DeferredTouchEventType.TouchMove, id, event.getX(i), event.getY(i), event.getEventTime()));
	    		break;
	    	case MotionEvent.ACTION_POINTER_DOWN:
	    		if (i == index) {
	    			_deferredTouches.add(new DeferredTouchEvent(DeferredTouchEventType.TouchDown, id, event.getX(i), event.getY(i), event.getEventTime()));
	    		}
	    		break;
	    	case MotionEvent.ACTION_POINTER_UP:
	    		if (i == index) {
	    			_deferredTouches.add(new DeferredTouchEvent(DeferredTouchEventType.TouchUp, id, event.getX(i), event.getY(i), event.getEventTime()));
	    		}
	    		break;
	    	default:
	    		break;
	    	}
		}
		
    	return true;
    }

    /**
     * The context factory and config chooser must be installed before setRenderer, because
     * GLSurfaceView rejects both once a renderer is set and its render thread has started.
     */
    private void init(boolean translucent, int depth, int stencil) {

        /* If we want a translucent surface, we change the surface's
         * format here, using PixelFormat.TRANSLUCENT.
         */
        if (translucent) {
            this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }

        /* Setup the context factory for ES 2.0 or 3.0 rendering.
         * See ContextFactory class definition below
         */
        setEGLContextFactory(new ContextFactory());

        /* We need to choose an EGLConfig that matches the format of
         * our surface exactly. This is going to be done in our
         * custom config chooser. See ConfigChooser class definition
         * below.
         */
        setEGLConfigChooser( new ConfigChooser() );

        /* Set the renderer responsible for frame rendering */
        setRenderer(new Renderer());
    }

    /**
     * Creates the EGL context for the client version derived from GL_ES_VERSION and records it in
     * eglContext, so that a later creation can be detected.
     */
    private static class ContextFactory implements GLSurfaceView.EGLContextFactory {
    	private static double glVersionES2 = 2;
        private static double glVersionES3 = 3;
        /**
         * EGL attribute key for the requested client API version; the value that follows it in
         * attrib_list selects ES 2 or ES 3.
         */
        private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
        	// GLSurfaceView builds a new context after the previous one was lost or destroyed;
        	// native GL objects made in the old context do not carry over, so the view flags a
        	// full restart.
        	if (eglContext != null) {
        		Crashlytics.log(Log.INFO, "Crashlytics", "EGL Context lost, forcing restart!");
        		Log.w("HELP", "GL Info: EGL Context lost, forcing restart\n");
        		forceRestart = true;
        	}
        	// Check OpenGL ES version
        	double desiredVersion = glVersionES2;
        	// Only the major number counts: "3.2" gives 3 and an ES 3 context, "2.0" gives 2 and
        	// an ES 2 context.
        	int major = Integer.parseInt(GL_ES_VERSION.split("\\.")[0]);
        	if (major > 2) {
        		desiredVersion = glVersionES3;
        		isES2 = false;
        	} else {
        		isES2 = true;
        	}
        	
            if (DEBUG) {
                Log.w(TAG, "creating OpenGL ES " + desiredVersion + " context");
            }
            // The double is cast to int, so 3.0 becomes client version 3; EGL_NONE terminates the
            // attribute list.
            int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, (int) desiredVersion, EGL10.EGL_NONE };
            EGLContext context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
            Log.w(TAG, "Created GL context!!");
            eglContext = context;
            return  context;
        }

        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
        	egl.eglDestroyContext(display, context);
        }
    }

    /**
     * Drains EGL's error state, logging each pending code in hex with the prompt, until
     * eglGetError reports EGL_SUCCESS.
     */
    private static void checkEglError(String prompt, EGL10 egl) {
        int error;
        while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
            Log.e(TAG, String.format("%s: EGL error: 0x%x", prompt, error));
        }
    }

    private static class ConfigChooser implements GLSurfaceView.EGLConfigChooser {

    	/**
    	 * One-element out buffer shared by every EGL query in this chooser; chooseConfig allocates
    	 * it first, so findConfigAttrib may only run inside chooseConfig.
    	 */
    	private int[] mValue;
    	
    	/**
    	 * Value requested for EGL_RENDERABLE_TYPE in every attribute list below.
    	 */
    	private static int EGL_OPENGL_ES2_BIT = 4;
		
    	/* Get the value of a configuration attribute for a config
    	 * defaultValue is returned if eglGetConfigAttrib fails.
    	 */
		private int findConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue)
        {
			// Returns defaultValue (0 in every call here) when the query fails; a failed depth
			// query then fails the >= test, since every preferred depth is at least 16.
			if(egl.eglGetConfigAttrib(display, config, attribute, mValue)) return mValue[0];
			return defaultValue;
		}
		 
    	/**
    	 * Tries three attribute lists in order (RGB 888 with depth 24 and stencil 8, then 888 with
    	 * depth 16 and no stencil, then 565 with depth 16) and keeps the first one that matches
    	 * any config. It then scans those matches for one that meets that tier's depth and stencil
    	 * minimum and has exactly that tier's colour sizes. For example, a device offering only
    	 * 565 configs fails tiers one and two, so the scan asks for depth >= 16, stencil >= 0 and
    	 * RGB exactly 5/6/5.
    	 */
    	@Override
		public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
    		
    		/* EGL_RENDERABLE_TYPE must be EGL_OPENGL_ES2_BIT. */
    		mValue = new int[1];
    		EGLConfig[] configs;
    		int[] desiredConfig;
    		// These minimums and exact colour sizes are rewritten below to match whichever tier
    		// succeeds; tier two keeps 8/8/8 colour.
    		int preferredDepth = 8;
    		int preferredStencil = 8;
    		int firstRed = 8;
    		int firstGreen = 8;
    		int firstBlue = 8;
			// First try 888+24+8 EGL_OPENGL_ES2_BIT
    		desiredConfig = new int[] {
    		        EGL10.EGL_RED_SIZE, 8,
    		        EGL10.EGL_GREEN_SIZE, 8,
    		        EGL10.EGL_BLUE_SIZE, 8,
    		        EGL10.EGL_DEPTH_SIZE, 24,
    		        EGL10.EGL_STENCIL_SIZE, 8,
    		        EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
    		        EGL10.EGL_NONE
    		};
    		// Passing a null array with size 0 only counts the matches into mValue[0]; the configs
    		// themselves are fetched once the count is known.
    		if(!egl.eglChooseConfig(display, desiredConfig, null, 0, mValue))
    	        throw new IllegalArgumentException("ConfigChooser: eglChooseConfig failed (8, 8, 8, 24, 8)");
    		int count = mValue[0];
    		
    		if(count <= 0) {
    			// No matching config found. Try 888+16 EGL_OPENGL_ES2_BIT
    			desiredConfig = new int[] {
    					EGL10.EGL_RED_SIZE, 8,
    	    		    EGL10.EGL_GREEN_SIZE, 8,
    	    		    EGL10.EGL_BLUE_SIZE, 8,
    	    		    EGL10.EGL_DEPTH_SIZE, 16,
    	    		    EGL10.EGL_STENCIL_SIZE, 0,
    	    		    EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
    	    		    EGL10.EGL_NONE
    			};
	    		
	    		if(!egl.eglChooseConfig(display, desiredConfig, null, 0, mValue))
	    	        throw new IllegalArgumentException("ConfigChooser: eglChooseConfig failed (8, 8, 8, 16, 0)");
	    		count = mValue[0];
			
	    		if(count <= 0) {
	    			// No matching config found. Try 565+16 EGL_OPENGL_ES2_BIT
	    			desiredConfig = new int[] {
	    					EGL10.EGL_RED_SIZE, 5,
	    	    		    EGL10.EGL_GREEN_SIZE, 6,
	    	    		    EGL10.EGL_BLUE_SIZE, 5,
	    	    		    EGL10.EGL_DEPTH_SIZE, 16,
	    	    		    EGL10.EGL_STENCIL_SIZE, 0,
	    	    		    EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
	    	    		    EGL10.EGL_NONE
	    			};
	    			if(!egl.eglChooseConfig(display, desiredConfig, null, 0, mValue))
	    				throw new IllegalArgumentException("ConfigChooser: eglChooseConfig failed (5, 6, 5, 16, 0)");
	    			count = mValue[0];

	    			if (count <= 0) {
	    				// No tier matched, so config selection ends with an exception instead of
	    				// returning a config.
	    				throw new IllegalArgumentException("ConfigChooser: No configs match configSpec (5, 6, 5, 16, 0)");
	    			} else {
	    				preferredDepth = 16;
	    				preferredStencil = 0;
	    				firstRed = 5;
	    				firstGreen = 6;
	    				firstBlue = 5;
	    			}
		    	} else {
		    		preferredDepth = 16;
    				preferredStencil = 0;
		    	}
    		} else {
    			preferredDepth = 24;
				preferredStencil = 8;
    		}
    		
			// Get all matching configurations.
    		configs = new EGLConfig[count];
    		// This second call fills an array sized to the counted matches for the winning
    		// attribute list, which desiredConfig still holds.
    		if (!egl.eglChooseConfig(display, desiredConfig, configs, count, mValue)) {
    	        throw new IllegalArgumentException("ConfigChooser: data eglChooseConfig failed");
    	    }
    		        
            // CAUTION! eglChooseConfigs returns configs with higher bit depth
            // first: Even though we have specified min bit depths, we again have
            // to match them here.
            for(EGLConfig eachConfig : configs) {
            	// Depth and stencil only need to reach the tier minimum, but colour sizes must
            	// match exactly; in tier one, for example, a 24/8 config with 10-bit red is
            	// skipped.
            	int d = findConfigAttrib(egl, display, eachConfig, EGL10.EGL_DEPTH_SIZE, 0);
                int s = findConfigAttrib(egl, display, eachConfig, EGL10.EGL_STENCIL_SIZE, 0);
                if((d >= preferredDepth) && (s >= preferredStencil)) {
                    int r = findConfigAttrib(egl, display, eachConfig, EGL10.EGL_RED_SIZE, 0);
                    int g = findConfigAttrib(egl, display, eachConfig, EGL10.EGL_GREEN_SIZE, 0);
                    int b = findConfigAttrib(egl, display, eachConfig, EGL10.EGL_BLUE_SIZE, 0);
                    if((r == firstRed) && (g == firstGreen) && (b == firstBlue)) {
                    	return eachConfig;
                    }
                }
            }
            
            // Just pick the first one if no match found
            if(count > 0) {
            	// Use the first available configuration that matches our request
                EGLConfig config = configs[0];

                if (DEBUG) {
                    findConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
                    findConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
                    findConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
                    findConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
                    findConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
                }
                // Reached when no config passed the exact check; the first entry is the one EGL
                // sorted first for the request.
                return config;
            } else {
            	return null;
            }
		}

    }

    /**
     * Render-thread callbacks: onSurfaceCreated and onSurfaceChanged set up native state, and
     * onDrawFrame feeds queued input, optional CPU statistics and a render call to native code
     * each frame.
     */
    private static class Renderer implements GLSurfaceView.Renderer {
		public void onDrawFrame(GL10 gl) {
			if (Game2Activity.GetEnableCPUCoreUpdate())
			{
				// Get CPU Freq
				cpuFreqSampleCount++;
				if (cpuFreqSampleCount > cpuFreqSampleInterval)
				{
					// Cached sysfs handles are used (force_read true) because this runs
					// repeatedly; cores 0 to 3 are sampled whatever the device has, and a core
					// whose file cannot be read yields -1.
					int c0_cur = getCurrentFreq(0, true);
					int c1_cur = getCurrentFreq(1, true);
					int c2_cur = getCurrentFreq(2, true);
					int c3_cur = getCurrentFreq(3, true);
					int c0_max = getMaxFreq(0, true);
					int c1_max = getMaxFreq(1, true);
					int c2_max = getMaxFreq(2, true);
					int c3_max = getMaxFreq(3, true);
					// CPU % usage passed to native code.
					GL2JNILib.nativeUpdateCPUCoreFrequencies(
						(c0_max > 0) ? (c0_cur * 100 / c0_max) : 0,
						(c1_max > 0) ? (c1_cur * 100 / c1_max) : 0,
						(c2_max > 0) ? (c2_cur * 100 / c2_max) : 0, 
						(c3_max > 0) ? (c3_cur * 100 / c3_max) : 0);
					// Each percentage above is cur * 100 / max in integer maths: 1200000 of
					// 2400000 gives 50. A max of -1 or 0 from a failed read sends 0, and a failed
					// cur read of -1 over a positive max truncates to 0. The counter is then reset
					// for the next interval.
					cpuFreqSampleCount = 0;
				}
			}
			// TextCache is given the current GL handle each frame, before queued touches and
			// rendering run.
			TextCache.SetGl(gl);
			// Handle touchscreen events in order
	    	while (!_deferredTouches.isEmpty()) {
	    		// Removing from the head keeps native code seeing touches in arrival order; events
	    		// the UI thread queues while this loop runs are handled in the same frame.
	    		DeferredTouchEvent evt = _deferredTouches.remove(0);
	    		switch (evt._type) {
	    			case TouchDown:
	    				GL2JNILib.nativeOnTouchDown(evt._x, evt._y, evt._id, evt._time);
	    				break;
	    			case TouchMove:
	    				GL2JNILib.nativeOnTouchMove(evt._x, evt._y, evt._id, evt._time);
	    				break;
	    			case TouchUp:
	    				GL2JNILib.nativeOnTouchUp(evt._x, evt._y, evt._id, evt._time);
	    				break;
	    		}
	    	}
	    	// Multi-touch state is updated after all of the frame's queued touches are delivered
	    	// and before the frame is rendered.
	    	GL2JNILib.nativeUpdateMultiTouch();
            GL2JNILib.nativeRender();
        }

        /**
         * The max texture size is queried here on the GL thread, where the context is current, and
         * passed to native code with the display metrics.
         */
        public void onSurfaceChanged(GL10 gl, int width, int height) {
        	int[] _maxTextureSize = new int[1];
        	gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, _maxTextureSize, 0);
        	byte intentParams[];
        	float density = Game2Activity.GetDisplayDensity();
        	int x_dpi = Game2Activity.GetDisplayXDPI();
        	int y_dpi = Game2Activity.GetDisplayYDPI();
        	// A null launch string is sent as an empty byte array, so native code always receives
        	// an array.
        	if (Game2Activity.launchParams != null) 
        	{
	        	intentParams = Game2Activity.launchParams.getBytes(Charset.forName("UTF-8"));
	        }
        	else
        	{
        		intentParams = new byte[0];
        	}
        	GL2JNILib.nativeSurfaceChanged((isES2 ? 1 : 0), width, height, x_dpi, y_dpi, density, _maxTextureSize[0], intentParams);
        }

        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        	// With a recreated context the app restarts instead of calling nativeSurfaceCreated;
        	// the flag is cleared first, so it fires once per recreation.
        	if (forceRestart) {
        		forceRestart = false;
        		Crashlytics.log(Log.INFO, "Crashlytics", "EGL Context changed, forcing restart!");
        		// Force restart!
        		Game2Activity.forceRestartApplication();
        		return;
        	}
        	GL2JNILib.nativeSurfaceCreated();
        	// Renderer, vendor, version, extension list and max texture size are gathered only for
        	// the log line below.
        	String info = gl.glGetString(GL10.GL_RENDERER) + "\n" + gl.glGetString(GL10.GL_VENDOR);
        	info += "\n" + gl.glGetString(GL10.GL_VERSION);
        	info += "\n" + gl.glGetString(GL10.GL_EXTENSIONS);
        	int[] _maxTextureSize = new int[1];
        	gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, _maxTextureSize, 0);
        	
        	Log.w(TAG, "GL Info:\n" + info + " " + _maxTextureSize[0]);
        }
    }
    
    /**
     * Opens the file afresh, reads its first integer with Scanner and closes it; any failure, such
     * as a missing file or non-numeric text, returns -1.
     */
    private static int getValueFromFile(String filename) {
    	try {
	    	File file = new File(filename);
	    	Scanner sc = new Scanner(file);
	    	int res = sc.nextInt();
	    	sc.close();
	    	return res;
    	} catch (Exception e) {
    		return -1;
    	}
    }
    
    /**
     * Reuses one RandomAccessFile per path: the handle is cached on first use, then rewound to
     * offset 0 and its first line parsed on each call. A missing file, an empty file or a
     * non-integer line returns -1, and a handle cached before a failed parse stays cached.
     */
    public static int getValueFromFileRepeatedly(String filename) {
    	try {
	    	RandomAccessFile in = openFiles.get(filename);
	    	if (in == null) {
	    		in = new RandomAccessFile(filename, "r");
	    		openFiles.put(filename, in);
	    	}
	    	in.seek(0);
	    	return Integer.parseInt(in.readLine());
    	} catch (Exception e) {
    		return -1;
    	}
    }
    	
    
    /**
     * force_read picks the cached-handle reader; otherwise the file is opened and closed on each
     * call. The core index goes into the sysfs path, so core 2 reads
     * cpu2/cpufreq/scaling_cur_freq.
     */
    public static int getCurrentFreq(int cpu_core, boolean force_read) {
    	if (force_read)
    		return getValueFromFileRepeatedly("/sys/devices/system/cpu/cpu" + cpu_core + "/cpufreq/scaling_cur_freq");
    	else
    		return getValueFromFile("/sys/devices/system/cpu/cpu" + cpu_core + "/cpufreq/scaling_cur_freq");
    }
    
    /**
     * Uses the same read choice as getCurrentFreq, for the core's cpuinfo_max_freq file;
     * onDrawFrame divides the two values to get the load percentage.
     */
    public static int getMaxFreq(int cpu_core, boolean force_read) {
    	if (force_read)
    		return getValueFromFileRepeatedly("/sys/devices/system/cpu/cpu" + cpu_core + "/cpufreq/cpuinfo_max_freq");
    	else
    		return getValueFromFile("/sys/devices/system/cpu/cpu" + cpu_core + "/cpufreq/cpuinfo_max_freq");
    }
    
}
