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
    public static native void nativeSurfaceChanged(int screenWidth, int screenHeight, int windowWidth, int windowHeight, int orientation, float screenScale, int systemMajorVersion, byte[] systemVersionString);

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

    public static native void nativeOnTouchDown(float normalizedX, float normalizedY, int pointerId, long timeMS);

    public static native void nativeOnTouchUp(float normalizedX, float normalizedY, int pointerId, long timeMS);

    public static native void nativeOnTouchMove(float normalizedX, float normalizedY, int pointerId, long timeMS);

    public static native void nativeBackPressed();

    public static native void nativeOnGPSUpdate(double lat, double lon);
    public static native void nativeOnCompassUpdate(double heading);

    public static native void nativeSearchTextChanged(byte[] utf8Message);

    public static native void nativeSetOnScreenKeyboardHeight(int height);
    
    public static native void nativeDateChanged(int year, int month, int day);
    
    public static native void nativeUpdateCPUCoreFrequencies(int core, int minFrequency, int maxFrequency, int currFrequency);
    
    public static native void nativeSetVRHeadTransform(float floatrray[]);

    static 
    {
        System.loadLibrary("shared_game2");
    }
}
