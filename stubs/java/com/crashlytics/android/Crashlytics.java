package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the Crashlytics crash reporter, which no registry here serves: the called members
 * only, writing to android.util.Log instead of a reporting service.
 */
public class Crashlytics {
    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }

    public static void logException(Throwable throwable) {
        Log.w("Crashlytics", "non-fatal: " + throwable.getMessage(), throwable);
    }
}
