// Stand-in for Play services' connection failure: the stand-in client never fails to connect.
package com.google.android.gms.common;

public class ConnectionResult {
    private final String mErrorMessage;

    public ConnectionResult(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
