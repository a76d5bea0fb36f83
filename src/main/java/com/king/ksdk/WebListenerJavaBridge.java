package com.king.ksdk;

// Implemented by the engine's native library, which GL2JNILib loads.
class WebListenerJavaBridge {
    public native void onWebViewPageLoadSuccess(int listener);
    public native void onWebViewPageLoadError(int listener, String errorMessage);
    public native void onWebViewMessage(int listener, String namespace, String message, String body);
    public native void onWebViewBackKeyDown();
    public native void onWebViewBackKeyUp();
}
