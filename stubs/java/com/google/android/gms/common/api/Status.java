// Stand-in for Play services' result status: just a message.
package com.google.android.gms.common.api;

public class Status {
    private final String mStatusMessage;

    public Status(String statusMessage) {
        mStatusMessage = statusMessage;
    }

    public String getStatusMessage() {
        return mStatusMessage;
    }

    @Override
    public String toString() {
        return "Status{statusMessage=" + mStatusMessage + "}";
    }
}
