/*
 * Moves web-view callbacks off the thread that reports them and onto whichever thread calls
 * update. Each listener method wraps its bridge call in a Runnable and passes it to
 * runOnGameThread. runOnGameThread queues it only between start and stop. update then drains the
 * queue in arrival order. The queue's monitor guards both the queue and the running flag.
 */
package com.king.ksdk;

import com.king.core.GameThreadRunner;
import com.king.logging.Logging;
import com.king.web.WebViewListener;

import java.util.LinkedList;
import java.util.Queue;

class KsdkAndroidHelper implements GameThreadRunner, WebViewListener {
    static String TAG = "KsdkAndroidHelper";

    private Queue<Runnable> mGameThreadRunnables = new LinkedList<Runnable>();
    /**
     * Starts false, so callbacks that arrive before start are dropped with a warning.
     */
    private boolean mRunning = false;
    private WebListenerJavaBridge mWebListenerJavaBridge = new WebListenerJavaBridge();

    public KsdkAndroidHelper() {
    }

    @Override
    public void runOnGameThread(Runnable runnable) {
        synchronized (mGameThreadRunnables) {
            // While stopped, events are discarded, not buffered for later.
            if (mRunning) {
                mGameThreadRunnables.add(runnable);
            } else {
                Logging.logWarning(TAG, "runOnGameThread ignored");
            }
        }
    }

    @Override
    public void onWebViewPageLoadSuccess(final int listener) {
        // listener is captured as a final local so the deferred Runnable sees the value from the
        // time of the callback.
        runOnGameThread(new Runnable() {
            public void run() {
                mWebListenerJavaBridge.onWebViewPageLoadSuccess(listener);
            }
        });
    }

    @Override
    public void onWebViewPageLoadError(final int listener, final String errorMessage) {
        runOnGameThread(new Runnable() {
            public void run() {
                mWebListenerJavaBridge.onWebViewPageLoadError(listener,errorMessage);
            }
        });
    }

    @Override
    public void onWebViewMessage(final int listener, final String namespace, final String message, final String body) {
        runOnGameThread(new Runnable() {
            public void run() {
                mWebListenerJavaBridge.onWebViewMessage(listener,namespace,message,body);
            }
        });
    }

    @Override
    public void onWebViewBackKeyDown() {
        runOnGameThread(new Runnable() {
            public void run() {
                mWebListenerJavaBridge.onWebViewBackKeyDown();
            }
        });
    }

    @Override
    public void onWebViewBackKeyUp() {
        runOnGameThread(new Runnable() {
            public void run() {
                mWebListenerJavaBridge.onWebViewBackKeyUp();
            }
        });
    }

    public void start() {
        synchronized (mGameThreadRunnables) {
            Logging.logInfo(TAG, "start");
            mRunning = true;
        }
    }

    public void stop() {
        synchronized (mGameThreadRunnables) {
            Logging.logInfo(TAG, "stop");
            mRunning = false;
            // Clearing on stop means runnables still pending are never run, even after a later
            // start.
            mGameThreadRunnables.clear();
        }
    }

    public void update() {
        // The lock is held while runnables execute, so other threads that enqueue block until the
        // drain finishes. A runnable that enqueues more work on this same thread re-enters the
        // monitor, and the loop runs that work in the same pass.
        synchronized (mGameThreadRunnables) {
            while (true) {
                Runnable runnable = mGameThreadRunnables.poll();
                if (runnable == null) {
                    break;
                } else {
                    runnable.run();
                }
            }
        }
    }
}
