package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

/**
 * Stand-in for the expansion-file downloader library's Helpers, which no registry here serves:
 * the two members called, naming the expansion file as the store lays it out.
 */
public class Helpers {
    /** The folder Android/obb/<package> under the device's shared storage. */
    public static String getSaveFilePath(Context c) {
        return Environment.getExternalStorageDirectory() + "/Android/obb/" + c.getPackageName();
    }

    /** main.<versionCode>.<package>.obb, or patch.<versionCode>.<package>.obb. */
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }
}
