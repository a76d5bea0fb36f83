/*
 * Drives the game screen on a simulated Android runtime and checks, through the engine log, what
 * each platform event makes the screen send to the native engine. Host.start builds and resumes
 * the screen, Host.frame runs one turn of its GL thread on the shadowed surface view, and
 * Host.engine idles the main looper and drains the log. Work coming from the UI thread is expected
 * to be queued and to reach the engine only in the next frame, before that frame's multi-touch
 * update and render, which nextFrame checks. The tests cover touch input, GL config choice, a lost
 * surface, the search box and date picker overlays, the soft keyboard, head tracking, intents and
 * window flags.
 */
package com.pridaria.game2;

import static android.view.MotionEvent.*;
import static android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.text.InputType;
import android.util.Log;
import android.view.*;
import android.view.inputmethod.InputMethodManager;
import android.widget.*;
import com.pridaria.game2.host.ShadowGLSurfaceView;
import java.nio.charset.StandardCharsets;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Game2ActivityTest {
    @Test
    public void startReachesTheEngineThenFramesThenLifecycle() {
        ActivityController<Game2Activity> game = Host.start();
        Host.frame();
        // The first frame reports the surface's creation and size before the per-frame touch
        // update and render, and every argument value is fixed by the simulated device and screen.
        assertEquals(L("nativeInit()", "nativeStart()", "nativeResume()", "nativeSurfaceCreated()",
                "nativeSurfaceChanged(1, 320, 470, 160, 160, 1.0, 4096, )", "nativeUpdateMultiTouch()", "nativeRender()"), Host.engine());
        game.pause().stop();
        assertEquals(L("nativePause()", "nativeStop()"), Host.engine());
        // The screen is expected to run with the full-screen window flag set.
        assertNotEquals(0, game.get().getWindow().getAttributes().flags & FLAG_FULLSCREEN);
    }

    @Test
    public void touchesWaitForTheFrameInOrderAndPointerActionsQueueOnlyTheirPointer() {
        Game2Activity a = started().get();
        // Pointer 5 goes down at time 1, then pointer 9 joins at index 1 at time 2.
        touch(a, ACTION_DOWN, 1, 5, 10, 20);
        touch(a, ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT, 2, 5, 10, 20, 9, 30, 40);
        touch(a, ACTION_MOVE, 3, 5, 11, 21, 9, 31, 41);
        touch(a, ACTION_POINTER_UP, 4, 5, 11, 21, 9, 31, 41);
        touch(a, ACTION_UP, 5, 9, 32, 42);
        // Dispatch sends nothing and the frame replays the events in order. A pointer action sends
        // only the pointer its index names (9 down, then 5 up at index 0), while a move sends
        // every pointer. Each message ends with its event's time.
        assertEquals(L("nativeOnTouchDown(10.0, 20.0, 5, 1)", "nativeOnTouchDown(30.0, 40.0, 9, 2)",
                "nativeOnTouchMove(11.0, 21.0, 5, 3)", "nativeOnTouchMove(31.0, 41.0, 9, 3)",
                "nativeOnTouchUp(11.0, 21.0, 5, 4)", "nativeOnTouchUp(32.0, 42.0, 9, 5)"), nextFrame());
    }

    @Test
    public void cancelEndsEveryPointerAsTouchUp() {
        Game2Activity a = started().get();
        touch(a, ACTION_DOWN, 1, 5, 10, 20);
        touch(a, ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT, 2, 5, 10, 20, 9, 30, 40);
        nextFrame();
        // The cancel carries both pointers, and each becomes a touch-up stamped with the cancel's
        // time.
        touch(a, ACTION_CANCEL, 3, 5, 10, 20, 9, 30, 40);
        assertEquals(L("nativeOnTouchUp(10.0, 20.0, 5, 3)", "nativeOnTouchUp(30.0, 40.0, 9, 3)"), nextFrame());
    }

    @Test
    public void configChooserFallsBackTo888Depth16Then565AndFailsWithoutAny() {
        // Each row is red, green, blue, depth and stencil bits. The offer is saved so that finally
        // can restore it for other tests.
        int[][] saved = ShadowGLSurfaceView.configs;
        // Colours must match exactly, else the first; then 888 with depth 16, then 565.
        int[][][] offered = {{{10, 10, 10, 24, 8}, {8, 8, 8, 24, 8}}, {{10, 10, 10, 24, 8}},
                {{8, 8, 8, 16, 0}, {5, 6, 5, 16, 0}}, {{8, 8, 8, 0, 0}, {5, 6, 5, 16, 0}}};
        int[][] chosen = {{8, 8, 8, 24, 8}, {10, 10, 10, 24, 8}, {8, 8, 8, 16, 0}, {5, 6, 5, 16, 0}};
        try {
            for (int i = 0; i < offered.length; i++) {
                ShadowGLSurfaceView.configs = offered[i];
                Host.start();
                Host.frame();
                // The cases run as follows: with 10-bit and 8-bit offered, the exact 888 match
                // wins; with only 10-bit offered, the first is taken; in the third, 888 with depth
                // 16 wins over 565; in the fourth, the 888 config has no depth, so 565 with depth
                // 16 is taken.
                assertArrayEquals(chosen[i], ShadowGLSurfaceView.latest().chosen);
            }
            // A lone 565 config with no depth meets no fallback, so the first frame's choice
            // throws.
            ShadowGLSurfaceView.configs = new int[][] {{5, 6, 5, 0, 0}};
            Host.start();
            assertThrows(IllegalArgumentException.class, Host::frame);
        } finally {
            ShadowGLSurfaceView.configs = saved;
        }
    }

    @Test
    public void lostContextRestartsTheScreenWithoutSurfaceCreated() {
        Game2Activity old = started().get();
        // Losing the surface makes the next frame finish this screen and start a fresh one, rather
        // than report a new surface.
        ShadowGLSurfaceView.latest().loseSurface();
        Host.frame();
        assertFalse(Host.engine().contains("nativeSurfaceCreated()"));
        assertTrue(old.isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Game2Activity.class.getName(), next.getComponent().getClassName());
        // The replacement starts as a new task that clears the old one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        // Only once the new screen is built does a frame report surface creation again.
        Robolectric.buildActivity(Game2Activity.class, next).setup();
        Host.frame();
        assertTrue(Host.engine().contains("nativeSurfaceCreated()"));
    }

    @Test
    public void searchBoxOverlayIsPlacedStyledAndSendsItsTextOnTheGlThread() {
        Game2Activity a = started().get();
        AndroidHelper.setSearchBoxHidden(false, true);
        // The position is given as left, top, right and bottom, so 10, 20, 110, 60 gives margins
        // of 10 and 20 and a size of 100 by 40.
        AndroidHelper.setSearchBoxPosition(10, 20, 110, 60);
        // Colours arrive as red, green, blue and alpha, so 1 to 4 becomes argb(4, 1, 2, 3) for the
        // text and 5 to 8 the background. Then 9 to 12 are the left, top, right and bottom
        // padding, and 18 is the text size.
        AndroidHelper.setSearchBoxStyleSettings(18, 1, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12);
        // The text comes as UTF-8 bytes and must reach the engine intact, non-ASCII letter
        // included, on the next frame.
        AndroidHelper.setSearchBoxText("Zoë".getBytes(StandardCharsets.UTF_8));
        assertEquals(L("nativeSearchTextChanged(Zoë)"), nextFrame());
        EditText box = ReflectionHelpers.getField(a, "mSearchBox");
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) box.getLayoutParams();
        assertArrayEquals(new int[] {View.VISIBLE, 10, 20, 100, 40, Color.argb(4, 1, 2, 3), Color.argb(8, 5, 6, 7),
                        9, 10, 11, 12, 18, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS},
                new int[] {box.getVisibility(), p.leftMargin, p.topMargin, p.width, p.height, box.getCurrentTextColor(),
                        ((ColorDrawable) box.getBackground()).getColor(), box.getPaddingLeft(), box.getPaddingTop(),
                        box.getPaddingRight(), box.getPaddingBottom(), (int) box.getTextSize(), box.getInputType()});
        // Hiding takes effect once the main looper runs.
        AndroidHelper.setSearchBoxHidden(true, false);
        Host.engine();
        assertEquals(View.INVISIBLE, box.getVisibility());
    }

    @Test
    public void searchBoxMaxLengthHoldsAndManualReturnTypesANewlineInsteadOfClosingTheKeyboard() {
        Game2Activity a = started().get();
        ShadowInputMethodManager imm = shadowOf(a.getSystemService(InputMethodManager.class));
        AndroidHelper.setSearchBoxHidden(false, false);
        AndroidHelper.setSearchBoxPosition(10, 20, 110, 60);
        // A maximum length of 2 cuts "abc" to "ab", both in the box and in what the engine
        // receives.
        AndroidHelper.setSearchBoxMaxLength(2);
        AndroidHelper.setSearchBoxText("abc".getBytes());
        AndroidHelper.showKeyboard();
        assertEquals(L("nativeSearchTextChanged(ab)"), nextFrame());
        // By default, Enter closes the keyboard and sends no text change.
        enter(a);
        assertFalse(imm.isSoftInputVisible());
        assertEquals(L(), nextFrame());
        // Once manual return is set, Enter types a newline into the box and the keyboard stays
        // open, and the engine gets both texts in order.
        AndroidHelper.setSearchBoxManualReturn();
        nextFrame();
        AndroidHelper.setSearchBoxText("a".getBytes());
        AndroidHelper.showKeyboard();
        enter(a);
        assertTrue(imm.isSoftInputVisible());
        assertEquals(L("nativeSearchTextChanged(a)", "nativeSearchTextChanged(a\n)"), nextFrame());
    }

    @Test
    public void datePickerOverlayConvertsMonthsBothWays() {
        Game2Activity a = started().get();
        AndroidHelper.setDatePickerHidden(false);
        AndroidHelper.setDatePickerPosition(0, 100, 300, 400);
        // Months are 1-based in the calls and in the engine messages but 0-based in the widget, so
        // month 1 shows as 0 and the widget's 11 goes out as 12.
        AndroidHelper.setDatePickerDate(31, 1, 2021);
        // The messages are compared as a set, so their order and any repeats go unchecked.
        Set<String> sent = new HashSet<>(nextFrame());
        DatePicker p = ReflectionHelpers.getField(a, "mDatePicker");
        FrameLayout.LayoutParams l = (FrameLayout.LayoutParams) p.getLayoutParams();
        // The position 0, 100, 300, 400 gives a top margin of 100 and a size of 300 by 300.
        assertArrayEquals(new int[] {View.VISIBLE, 100, 300, 300, 2021, 0, 31},
                new int[] {p.getVisibility(), l.topMargin, l.width, l.height, p.getYear(), p.getMonth(), p.getDayOfMonth()});
        assertEquals(Collections.singleton("nativeDateChanged(2021, 1, 31)"), sent);
        p.updateDate(2022, 11, 5);
        assertEquals(Collections.singleton("nativeDateChanged(2022, 12, 5)"), new HashSet<>(nextFrame()));
    }

    @Test
    public void softKeyboardShowsHidesAndSendsItsHeightWhenItChanges() {
        Game2Activity a = started().get();
        ShadowInputMethodManager imm = shadowOf(a.getSystemService(InputMethodManager.class));
        AndroidHelper.showKeyboard();
        Host.engine();
        assertTrue(imm.isSoftInputVisible());
        AndroidHelper.hideKeyboard();
        Host.engine();
        assertFalse(imm.isSoftInputVisible());
        // Robolectric's visible window frame is the display's size: shrink that, not the window.
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        int height = ShadowDisplay.getDefaultDisplay().getHeight();
        ViewTreeObserver tree = a.getWindow().getDecorView().getViewTreeObserver();
        try {
            // Shrinking the visible frame by 200 pixels is read as a keyboard 200 pixels high.
            display.setHeight(height - 200);
            tree.dispatchOnGlobalLayout();
            assertEquals(L("nativeSetOnScreenKeyboardHeight(200)"), nextFrame());
            // A height that has not changed is not sent again.
            tree.dispatchOnGlobalLayout();
            assertEquals(L(), nextFrame());
        } finally {
            display.setHeight(height);
        }
        // With the height restored, the keyboard height is sent as 0.
        tree.dispatchOnGlobalLayout();
        assertEquals(L("nativeSetOnScreenKeyboardHeight(0)"), nextFrame());
    }

    @Test
    public void headTrackingRunsWhileVrIsOnAndTheScreenIsResumed() {
        ActivityController<Game2Activity> game = started();
        Game2Activity a = game.get();
        ShadowSensorManager sensors = shadowOf(a.getSystemService(SensorManager.class));
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        sensors.addSensor(rotation);
        // Enabling VR registers a rotation-vector listener once the main looper runs.
        AndroidHelper.enableVR();
        Host.engine();
        assertTrue(sensors.hasListener(a, rotation));
        // The quaternion x=0, y=0, z=1, w=0 is a half turn about z, so the engine gets a 4x4
        // matrix whose first two diagonal entries are -1.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, new float[] {0, 0, 1, 0}).build());
        assertEquals(L("nativeSetVRHeadTransform([-1.0, 0.0, 0.0, 0.0, 0.0, -1.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 1.0])"),
                nextFrame());
        // While VR is on, the listener follows pause and resume; after disableVR it stays off,
        // even across a resume.
        game.pause();
        assertFalse(sensors.hasListener(a));
        game.resume();
        assertTrue(sensors.hasListener(a, rotation));
        AndroidHelper.disableVR();
        Host.engine();
        assertFalse(sensors.hasListener(a));
        game.pause().resume();
        assertFalse(sensors.hasListener(a));
    }

    @Test
    public void browserStorePageAndEmailStartTheirIntents() {
        started();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        AndroidHelper.launchBrowser("https://example.org/a");
        Intent i = app.getNextStartedActivity();
        // The browser call opens a view intent on the given address, and the store call opens one
        // on the app package's store page.
        assertEquals(Intent.ACTION_VIEW + " https://example.org/a", i.getAction() + " " + i.getData());
        AndroidHelper.launchAppPage();
        i = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.pridaria.game2", i.getAction() + " " + i.getData());
        // The recipient string is split at commas, with spaces trimmed, into EXTRA_EMAIL, while
        // the mailto data itself carries no address.
        AndroidHelper.composeEmail("a@x.org, b@x.org", "Hi", "Body");
        i = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO + " mailto: Hi Body", i.getAction() + " " + i.getData() + " "
                + i.getStringExtra(Intent.EXTRA_SUBJECT) + " " + i.getStringExtra(Intent.EXTRA_TEXT));
        assertArrayEquals(new String[] {"a@x.org", "b@x.org"}, i.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void keepScreenOnNonFatalReportAndExit() {
        Game2Activity a = started().get();
        AndroidHelper.setKeepScreenOn(true);
        Host.engine();
        assertNotEquals(0, a.getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON);
        AndroidHelper.setKeepScreenOn(false);
        Host.engine();
        assertEquals(0, a.getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON);
        // The report is checked through the log: the last entry under its tag must be a warning
        // carrying an exception with the given message.
        AndroidHelper.nonFatalException("boom");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Crashlytics");
        ShadowLog.LogItem report = logs.get(logs.size() - 1);
        assertEquals(Log.WARN + " boom", report.type + " " + report.throwable.getMessage());
        AndroidHelper.exitApplication();
        assertTrue(a.isFinishing());
    }

    @Test
    public void facebookAppIdIsTheStringResource() {
        Game2Activity a = Host.start().get();
        // Only the created screen is needed here, with no frame run.
        assertEquals(a.getString(R.string.facebook_app_id), AndroidHelper.getFacebookAppId());
    }

    /** The game screen after its first frame, with what reached the engine so far taken. */
    private static ActivityController<Game2Activity> started() {
        ActivityController<Game2Activity> game = Host.start();
        // Runs the first frame and discards everything sent so far, so each test starts from a
        // quiet log.
        Host.frame();
        Host.engine();
        return game;
    }

    /** Checks nothing reached the engine before the frame; returns what the frame sent before drawing. */
    private static List<String> nextFrame() {
        assertEquals(L(), Host.engine());
        Host.frame();
        List<String> lines = Host.engine();
        // Every frame is expected to end with the multi-touch update and the render, and what
        // comes before them is the queued work.
        assertEquals(L("nativeUpdateMultiTouch()", "nativeRender()"), lines.subList(lines.size() - 2, lines.size()));
        return lines.subList(0, lines.size() - 2);
    }

    private static List<String> L(String... lines) {
        return Arrays.asList(lines);
    }

    /** p: id, x, y of each pointer. */
    private static void touch(Game2Activity a, int action, int time, int... p) {
        // Integer division drops any trailing values that don't fill a triple.
        int n = p.length / 3;
        PointerProperties[] props = new PointerProperties[n];
        PointerCoords[] coords = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new PointerProperties();
            props[i].id = p[3 * i];
            coords[i] = new PointerCoords();
            coords[i].x = p[3 * i + 1];
            coords[i].y = p[3 * i + 2];
        }
        // The down time is 0 and the event time is the caller's, and the engine messages carry the
        // event time as their last argument.
        MotionEvent e = obtain(0, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        a.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void enter(Game2Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // Runs the work the key events posted to the main thread before the test checks the
        // keyboard.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
