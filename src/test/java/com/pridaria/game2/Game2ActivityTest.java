package com.pridaria.game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Game2ActivityTest {
    @Test
    public void startReachesTheEngineThenFramesThenLifecycle() {
        ActivityController<Game2Activity> game = Host.start();
        Host.frame();
        List<String> lines = Host.engine();
        assertEquals(Arrays.asList("nativeInit()", "nativeStart()", "nativeResume()", "nativeSurfaceCreated()",
                "nativeSurfaceChanged(1, 320, 470, 160, 160, 1.0, 4096, )", "nativeUpdateMultiTouch()", "nativeRender()"), lines);
        game.pause().stop();
        assertEquals(Arrays.asList("nativePause()", "nativeStop()"), Host.engine());
        assertTrue(game.get().getWindow().getAttributes().flags > 0);
    }
}
