package com.pridaria.game2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pridaria.game2.host.EngineLog;
import com.pridaria.game2.host.ShadowGLSurfaceView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** What the tests share: the game screen started as the app starts, and what reached the engine. */
public final class Host {
    /** Starts the game screen (create, start, resume) with what the engine had so far cleared. */
    public static ActivityController<Game2Activity> start() {
        EngineLog.lines();
        return Robolectric.buildActivity(Game2Activity.class).setup();
    }

    /** Runs what was posted to the main thread, then takes the engine's lines since the last call. */
    public static List<String> engine() {
        shadowOf(Looper.getMainLooper()).idle();
        return EngineLog.lines();
    }

    /** One turn of the GL thread of the screen started last. */
    public static void frame() {
        ShadowGLSurfaceView.latest().frame();
    }
}
