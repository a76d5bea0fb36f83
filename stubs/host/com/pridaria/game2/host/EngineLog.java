package com.pridaria.game2.host;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Host-side reader of the engine stand-in (stubs/native/engine.c): the lines its native methods
 * recorded, such as "nativeOnTouchDown(100.0, 200.0, 0, 12)".
 */
public final class EngineLog {
    static {
        System.loadLibrary("shared_game2");
    }

    private static native byte[] take();

    /** The lines recorded since the last call, oldest first; clears them. */
    public static List<String> lines() {
        String all = new String(take(), StandardCharsets.UTF_8);
        return all.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(all.split("\u001e")));
    }
}
