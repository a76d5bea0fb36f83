/*
 * Lets callers hand a Runnable to be run on the game thread.
 */
package com.king.core;

public interface GameThreadRunner {
    void runOnGameThread(Runnable runnable);
}
