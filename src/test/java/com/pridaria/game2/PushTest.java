/*
 * Checks push-message handling and registration. A received message broadcast starts the message
 * service, which posts a notification only while the game screen is not in front, and token
 * registration is checked for a configured sender and for a failed one. Messages are built as
 * receive intents with string extras, and handle runs the service on one intent directly.
 */
package com.pridaria.game2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotification;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private ShadowNotificationManager notes() {
        return shadowOf(app.getSystemService(NotificationManager.class));
    }

    private static Intent msg(String... kv) {
        Intent i = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(new Bundle());
        for (int k = 0; k < kv.length; k += 2) i.putExtra(kv[k], kv[k + 1]);
        return i;
    }

    private static void handle(Intent i) {
        // Builds and creates the service, then runs it on the intent synchronously, bypassing the
        // broadcast.
        Robolectric.buildIntentService(GcmIntentService.class, i).create().handleIntent();
    }

    private String text(boolean title) {
        ShadowNotification n = shadowOf(notes().getNotification(GcmIntentService.NOTIFICATION_ID));
        return String.valueOf(title ? n.getContentTitle() : n.getContentText());
    }

    @Test
    public void messageWhileGameIsBehindPostsANotificationThatOpensTheGame() throws Exception {
        // Pausing the screen puts the game behind, which is when notifications are posted.
        Host.start().pause();
        app.sendBroadcast(msg("title", "Hi", "body", "Come back"));
        Host.engine();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        handle(started);
        assertEquals(1, notes().size());
        assertEquals("Hi", text(true));
        assertEquals("Come back", text(false));
        // Firing the notification's content intent must open the game screen.
        notes().getNotification(GcmIntentService.NOTIFICATION_ID).contentIntent.send();
        assertEquals(Game2Activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noneInFrontOrForEmptyOrOtherTypeFallbacksAndOneId() {
        Host.start();
        // With the screen in front, nothing is posted.
        handle(msg("title", "Hi"));
        assertEquals(0, notes().size());
        Host.start().pause();
        // An empty message and one of the deleted-messages type are ignored, while any other
        // message without a title or body gets placeholder texts.
        handle(msg());
        handle(msg("message_type", "deleted_messages", "title", "Hi"));
        assertEquals(0, notes().size());
        handle(msg("from", "x"));
        assertEquals("No Title", text(true));
        assertEquals("No Body", text(false));
        // A second message reuses the single notification id, replacing the first.
        handle(msg("title", "Second"));
        assertEquals(1, notes().size());
        assertEquals("Second", text(true));
    }

    @Test
    public void tokenIsRegisteredFromTheConfiguredSenderAndStaysEmptyOnFailure() throws Exception {
        Field token = Game2Activity.class.getDeclaredField("pushNotificationToken");
        token.setAccessible(true);
        // Clears the static token, so a token left by an earlier test cannot satisfy the checks.
        token.set(null, "");
        // Registering with an empty sender id leaves the token empty.
        Game2Activity.registerPushNotifications(app, "");
        assertEquals("", Game2Activity.getPushNotificationToken());
        Host.start();
        // Registration completes off the test thread, so this polls for the token for up to about
        // 5 seconds (500 tries of 10 ms).
        for (int i = 0; i < 500 && Game2Activity.getPushNotificationToken().isEmpty(); i++) Thread.sleep(10);
        // The token must equal what registering with the configured sender id returns.
        assertEquals(GoogleCloudMessaging.getInstance(app).register(app.getString(R.string.gcm_sender_id)),
                Game2Activity.getPushNotificationToken());
    }
}
