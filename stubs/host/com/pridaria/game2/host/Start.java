/*
 * Drives the game's activity in Robolectric from typed lines, each turned into a touch, key, frame
 * or lifecycle call, and prints the engine's log after each line; it imitates no library class.
 */
package com.pridaria.game2.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.pridaria.game2.Game2Activity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The start: runs Game2Activity in Robolectric with the engine and GPU stand-ins, reads a device's
 * input from standard input one line at a time, and prints what reached the engine after each
 * line. An argument becomes the launching intent's data. It does the host's part and no more.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private static final String FORMS = "(down|move|up) \\d+ -?\\d+(\\.\\d+)? -?\\d+(\\.\\d+)?|back|frame( \\d+)?|lose-surface|pause|resume|quit";
    private static final String USAGE = "accepted: down ID X Y | move ID X Y | up ID X Y | back | frame [N] | lose-surface | pause | resume | quit";

    private ActivityController<Game2Activity> controller;
    /** Pointers that are down: id to x, y, in the order they went down. */
    private final Map<Integer, float[]> pointers = new LinkedHashMap<Integer, float[]>();
    private long downTime;

    public static void main(String[] args) {
        if (args.length > 0) System.setProperty("start.data", args[0]);
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws IOException {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String data = System.getProperty("start.data");
        if (data != null) intent.setData(Uri.parse(data));
        controller = Robolectric.buildActivity(Game2Activity.class, intent).setup();
        print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            String[] w = line.trim().split("\\s+");
            // The words are rejoined with single spaces before matching, so extra whitespace
            // between them is accepted.
            if (!String.join(" ", w).matches(FORMS)) {
                System.out.println(USAGE);
                continue;
            }
            if (w.length == 4) {
                touch(w[0], Integer.parseInt(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]));
            } else if (w[0].equals("back")) {
                controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else if (w[0].equals("frame")) {
                for (int n = w.length > 1 ? Integer.parseInt(w[1]) : 1; n > 0; n--) frame();
            } else if (w[0].equals("lose-surface")) {
                ShadowGLSurfaceView.latest().loseSurface();
            } else if (w[0].equals("pause")) {
                controller.pause();
            } else {
                controller.resume();
            }
            print();
        }
        controller.pause().stop().destroy();
        print();
    }

    /** A frame of the GL thread; when the game restarted itself, the host starts the new screen. */
    private void frame() {
        ShadowGLSurfaceView.latest().frame();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (controller.get().isFinishing() && next != null) {
            controller.pause().stop().destroy();
            print();
            System.out.println("(the game restarted its screen)");
            controller = Robolectric.buildActivity(Game2Activity.class, next).setup();
        }
    }

    /**
     * Builds one MotionEvent that holds every pointer still down, in the order they went down, and
     * puts the index of the acted pointer into the action bits; an up pointer is removed only
     * after dispatch, so it still appears in its own event.
     */
    private void touch(String kind, int id, float x, float y) {
        if (!kind.equals("down") && !pointers.containsKey(id)) {
            System.out.println("pointer " + id + " is not down");
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (pointers.isEmpty()) downTime = now;
        pointers.put(id, new float[] {x, y});
        int count = pointers.size();
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        int i = 0, index = 0;
        for (Map.Entry<Integer, float[]> p : pointers.entrySet()) {
            if (p.getKey() == id) index = i;
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = p.getKey();
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = p.getValue()[0];
            coords[i].y = p.getValue()[1];
            i++;
        }
        int action = kind.equals("move") ? MotionEvent.ACTION_MOVE
                : kind.equals("down") ? (count == 1 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_POINTER_DOWN)
                : (count == 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_POINTER_UP);
        if (action != MotionEvent.ACTION_MOVE) action |= index << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        MotionEvent event = MotionEvent.obtain(downTime, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        controller.get().dispatchTouchEvent(event);
        event.recycle();
        if (kind.equals("up")) pointers.remove(id);
    }

    private void print() {
        shadowOf(Looper.getMainLooper()).idle();
        for (String line : EngineLog.lines()) System.out.println(line);
    }
}
