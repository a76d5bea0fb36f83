/*
 * A process-wide singleton that only stores the Activity given to init; nothing here reads it
 * back.
 */
package com.king.sdk.core;

import android.app.Activity;

public class KsdkCoreActivityHelper {
    private static final KsdkCoreActivityHelper sInstance = new KsdkCoreActivityHelper();

    private Activity mActivity;

    public static KsdkCoreActivityHelper getInstance() {
        return sInstance;
    }

    public void init(Activity activity) {
        mActivity = activity;
    }
}
