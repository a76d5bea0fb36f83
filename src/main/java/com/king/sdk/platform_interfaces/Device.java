/*
 * Keeps a process-wide Context given to initContext; nothing here reads it.
 */
package com.king.sdk.platform_interfaces;

import android.content.Context;

public class Device {
    private static Context sContext;

    public static void initContext(Context context) {
        sContext = context;
    }
}
