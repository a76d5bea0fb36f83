/*
 * Keeps the current Activity in one process-wide instance and relays activity results to
 * registered listeners, while the other lifecycle hooks accept calls and do nothing. init and
 * deinit mark the span in which getActivity returns a screen rather than null.
 */
package com.king.core.activityhelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class ActivityHelper {
    public interface ActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    private static final ActivityHelper sInstance = new ActivityHelper();

    /**
     * Null before init and after deinit; callers of getActivity must handle that.
     */
    private Activity mActivity;
    /**
     * Duplicates are kept, so a listener added twice is called twice per result.
     */
    private final List<ActivityResultListener> mResultListeners = new ArrayList<ActivityResultListener>();

    public static ActivityHelper getInstance() {
        return sInstance;
    }

    public void init(Activity activity) {
        mActivity = activity;
    }

    public void deinit() {
        mActivity = null;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void addActivityResultListener(ActivityResultListener listener) {
        mResultListeners.add(listener);
    }

    public void removeActivityResultListener(ActivityResultListener listener) {
        // Removes one occurrence; a listener that was never added is ignored.
        mResultListeners.remove(listener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A copy, so a listener may remove itself while being called.
        for (ActivityResultListener listener : new ArrayList<ActivityResultListener>(mResultListeners)) {
            // Listeners are called in the order they were added.
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    // No listeners exist for the other lifecycle calls.
    public void onCreate(Bundle extras) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onDestroy() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onRestart() {
    }

    public void onStop() {
    }
}
