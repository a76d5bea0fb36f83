/*
 * Handles push messages from Google Cloud Messaging and, while the app is not marked active, shows
 * each one as a notification that reopens Game2Activity. The activity sets that flag through
 * SetAppActive. onHandleIntent posts only regular message-type intents that carry extras, then
 * releases the receiver's wake lock.
 */
package com.pridaria.game2;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Handles incoming GCM messages and posts them as notifications
 * while the app is not active.
 */
public class GcmIntentService extends IntentService {
    /**
     * A fixed id means each new message replaces the previous notification instead of adding
     * another.
     */
    public static final int NOTIFICATION_ID = 1;

    /**
     * Shared with the activity through SetAppActive; while it is true, incoming messages post
     * nothing.
     */
    static boolean isActive = false;

    public static void SetAppActive(boolean active){
        isActive = active;
    }

    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;


    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // Intents with no extras and other message types, such as deleted or send-error notices,
        // post nothing.
        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.
                    MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                sendNotification(extras);
            }
        }
        // Release the wake lock held for this intent.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private void sendNotification(Bundle b) {
        if (isActive)
            return;

          mNotificationManager = (NotificationManager)
                  this.getSystemService(Context.NOTIFICATION_SERVICE);
          Intent intent = new Intent(this, Game2Activity.class);
          // Brings an existing Game2Activity to the front instead of stacking a new one;
          // FLAG_UPDATE_CURRENT keeps a single pending intent for request code 0.
          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
          PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent , PendingIntent.FLAG_UPDATE_CURRENT);


          // Title and body come from the message's "title" and "body" extras, with fallback text
          // when they are missing. The body shows both as collapsed text and as expanded big text,
          // and auto-cancel removes the notification when it is tapped.
          NotificationCompat.Builder mBuilder =
                  new NotificationCompat.Builder(this)
                  .setSmallIcon(R.drawable.ic_notification)
                  .setContentTitle(b.getString("title", "No Title"))
                  .setStyle(new NotificationCompat.BigTextStyle()
                  .bigText(b.getString("body","No Body")))
                  .setContentText(b.getString("body","No Body"))
                  .setAutoCancel(true); 

          mBuilder.setContentIntent(contentIntent);
          mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
