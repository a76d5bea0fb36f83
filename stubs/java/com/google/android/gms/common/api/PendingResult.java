// Stand-in for Play services' pending result: the stand-in's results are always ready.
package com.google.android.gms.common.api;

public class PendingResult<R> {
    protected final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    // The callback gets the result at once.
    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(mResult);
    }
}
