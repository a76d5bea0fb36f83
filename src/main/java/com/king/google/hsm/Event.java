package com.king.google.hsm;

public class Event {
    private final int mId;
    private final String mData;

    Event(int id, String data) {
        mId = id;
        mData = data;
    }

    public int getId() {
        return mId;
    }

    // The string pushed with the event, or null.
    public String getData() {
        return mData;
    }
}
