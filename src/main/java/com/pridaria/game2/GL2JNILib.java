/*
 * Declares the static native methods through which Java hands lifecycle events, surface and frame
 * callbacks, touch input, sensor readings, search text, dates, CPU core loads and a VR head
 * transform to the shared_game2 library. The static initializer loads that library when the class
 * is first initialized, so it is in place before any of these methods can run. If the library
 * can't be found, initialization fails with UnsatisfiedLinkError.
 */
package com.pridaria.game2;

/**
 * Native entry points of the game library.
 */
public class GL2JNILib 
{
    public static native void nativeStart();

    public static native void nativeStop();

    /**
     * Tell the renderer the surface has changed size.
     */
    public static native void nativeSurfaceChanged(int isES2, int width, int height, int xDpi, int yDpi, float density, int maxTextureSize, byte[] launchParams);

    /**
     * Tell the renderer the surface has been newly created
     */
    public static native void nativeSurfaceCreated();

    /**
     * Render a frame.
     */
    public static native void nativeRender();

    public static native void nativeResume();

    public static native void nativePause();

    public static native void nativeInit();

    public static native void nativeUpdateMultiTouch();

    /**
     * The touch methods take a pointer id to tell simultaneous fingers apart and a timestamp in
     * milliseconds.
     */
    public static native void nativeOnTouchDown(float x, float y, int pointerId, long timeMS);

    public static native void nativeOnTouchUp(float x, float y, int pointerId, long timeMS);

    public static native void nativeOnTouchMove(float x, float y, int pointerId, long timeMS);

    public static native void nativeBackPressed();

    public static native void nativeOnGPSUpdate(double lat, double lon);
    public static native void nativeOnCompassUpdate(double heading);

    public static native void nativeSearchTextChanged(byte[] utf8Message);

    public static native void nativeSetOnScreenKeyboardHeight(int height);
    
    public static native void nativeDateChanged(int year, int month, int day);
    
    public static native void nativeUpdateCPUCoreFrequencies(int core0Percent, int core1Percent, int core2Percent, int core3Percent);
    
    public static native void nativeSetVRHeadTransform(float[] transform);

    static 
    {
        System.loadLibrary("shared_game2");
    }
}
