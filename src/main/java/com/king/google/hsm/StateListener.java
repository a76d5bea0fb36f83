package com.king.google.hsm;

public abstract class StateListener {
    // event is null when the machine enters its initial states on build.
    public abstract void onEnterState(Event event);
}
