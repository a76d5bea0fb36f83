/*
 * Checks on a simulated Android runtime that the SDK's init installs one web-view listener for the
 * running game screen, and that the helper it installs holds web-view callbacks until the game's
 * update passes them on. The first test swaps the global listener field for the duration of the
 * test and restores it in finally, so later tests see the earlier value. The second reads what
 * reached the engine through Host.engine, which also drains the main looper.
 */
package com.king.ksdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.king.core.activityhelper.ActivityHelper;
import com.king.web.WebViewHelper;
import com.king.web.WebViewListener;
import com.pridaria.game2.Game2Activity;
import com.pridaria.game2.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KingSDKTest {
    @Test
    public void initHoldsTheScreenResultsReachListenersDestroyLetsGo() {
        ActivityController<Game2Activity> game = Host.start();
        Activity a = game.get();
        ActivityHelper helper = ActivityHelper.getInstance();
        assertSame(a, helper.getActivity());
        WebViewListener was = WebViewHelper.mWebViewListener;
        List<Object> got = new ArrayList<>();
        ActivityHelper.ActivityResultListener l = (c, r, d) -> got.addAll(Arrays.asList(c, r, d));
        helper.addActivityResultListener(l);
        try {
            WebViewHelper.mWebViewListener = null;
            KingSDK.init(a);
            WebViewListener set = WebViewHelper.mWebViewListener;
            assertTrue(set instanceof KsdkAndroidHelper);
            // A second init must keep the listener object the first call installed, not replace
            // it.
            KingSDK.init(a);
            assertSame(set, WebViewHelper.mWebViewListener);
            Intent request = new Intent("pick"), data = new Intent("picked");
            a.startActivityForResult(request, 5);
            // The result answers the request started just before it, so the listener receives
            // request code 5, RESULT_OK and the same data Intent, in that order.
            shadowOf(a).receiveResult(request, Activity.RESULT_OK, data);
            assertEquals(Arrays.asList(5, Activity.RESULT_OK, data), got);
        } finally {
            WebViewHelper.mWebViewListener = was;
            helper.removeActivityResultListener(l);
        }
        // Destroying the screen must clear the activity the helper holds.
        game.pause().stop().destroy();
        assertNull(helper.getActivity());
    }

    @Test
    public void helperDropsBeforeStartRunsInOrderOnUpdateAndStopDiscards() {
        Host.start();
        // Clears what the start left in the engine log, so the checks below see only this helper's
        // calls.
        Host.engine();
        KsdkAndroidHelper h = new KsdkAndroidHelper();
        // A callback made before start is dropped, so the update after start sends nothing.
        h.onWebViewBackKeyDown();
        h.start();
        h.update();
        assertEquals(List.of(), Host.engine());
        // After start, callbacks are held rather than sent at once, and the next update delivers
        // them in arrival order.
        h.onWebViewMessage(3, "ns", "msg", "body");
        h.onWebViewPageLoadError(4, "err");
        h.onWebViewPageLoadSuccess(5);
        h.onWebViewBackKeyDown();
        h.onWebViewBackKeyUp();
        assertEquals(List.of(), Host.engine());
        h.update();
        assertEquals(List.of("onWebViewMessage(3, ns, msg, body)", "onWebViewPageLoadError(4, err)",
                "onWebViewPageLoadSuccess(5)", "onWebViewBackKeyDown()", "onWebViewBackKeyUp()"), Host.engine());
        // A callback that is queued and then followed by stop is discarded, so after a restart the
        // update sends nothing.
        h.onWebViewPageLoadSuccess(6);
        h.stop();
        h.start();
        h.update();
        assertEquals(List.of(), Host.engine());
    }
}
