/*
 * Robolectric tests that run a Session against a started game activity and check, after updates,
 * the notifications Host.engine() lists. They rely on each call listing only what came since the
 * previous one. Dialog sign-ins are completed by feeding a result to the next activity started for
 * a result.
 */
package com.king.google;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.pridaria.game2.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    /**
     * The initializer after this calls Host.engine() and ignores its list, so later checks see
     * only the session's notifications.
     */
    private final ShadowActivity game = shadowOf(Host.start().get());
    { Host.engine(); }

    private static Session connect(long instance, boolean silent) {
        Session s = new Session(instance, "client");
        s.signIn(silent);
        s.update();
        // The first update after signIn must notify nothing; the second is run before the session
        // is handed back.
        assertEquals(List.of(), Host.engine());
        s.update();
        return s;
    }

    private void dialogResult(int code, Intent data) {
        // The intent of the next activity started for a result identifies which request the result
        // answers.
        game.receiveResult(game.getNextStartedActivityForResult().intent, code, data);
    }

    @Test
    public void dialogSignInOpensTheSessionThenSilentSignInReusesItAndSignOutCloses() {
        Session s = connect(7, false);
        dialogResult(Activity.RESULT_OK, new Intent().putExtra("id", "id1").putExtra("idToken", "tok")
                .putExtra("serverAuthCode", "code"));
        s.update();
        assertEquals(List.of("notifySessionOpen(7, id1, tok, code)"), Host.engine());
        s.close();
        // No dialog result is fed here: the silent sign-in must reuse the account that session 7
        // obtained.
        Session t = connect(8, true);
        assertEquals(List.of("notifySessionOpen(8, id1, tok, code)"), Host.engine());
        t.signOut();
        t.update();
        assertEquals(List.of("notifySessionClosed(8)"), Host.engine());
        t.close();
    }

    @Test
    public void cancelledDialogFailsWithItsMessageAndAClosedSessionReportsInstanceZero() {
        Session s = connect(9, false);
        dialogResult(Activity.RESULT_CANCELED, new Intent());
        s.update();
        assertEquals(List.of("notifySessionOpenFailed(9, Sign in cancelled)"), Host.engine());
        s.close();
        // A dialog that returns no result data at all fails too, with no message.
        s = connect(11, false);
        dialogResult(Activity.RESULT_CANCELED, null);
        s.update();
        assertEquals(List.of("notifySessionOpenFailed(11, null)"), Host.engine());
        s.close();
        // A silent sign-in whose session is closed after one update still reports a failure,
        // carrying instance 0.
        s = new Session(10, "client");
        s.signIn(true);
        s.update();
        s.close();
        Host.engine();
        s.update();
        assertEquals(List.of("notifySessionOpenFailed(0, Sign in required)"), Host.engine());
    }
}
