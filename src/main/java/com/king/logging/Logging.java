/*
 * Static wrappers that send tagged messages to the Android log at info and warning levels.
 */
package com.king.logging;

import android.util.Log;

public class Logging {
    public static void logInfo(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logWarning(String tag, String message) {
        Log.w(tag, message);
    }
}
