/*
 * Drives NotificationReceiver directly with two push intents on the application context. The
 * registration intent comes first, and its token is read back from Pati. Then the receive intent's
 * JSON message is checked twice: once as a posted system notification and once as the only extra
 * of the broadcast the game listens for.
 */
package com.ixberel.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ixberel.ilovepasta4gsp.GameTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The push token and a pushed message. */
public class PushTest extends GameTest {
    @Test
    public void registrationKeepsTheTokenAndAMessageIsPostedAndBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationReceiver receiver = new NotificationReceiver();
        // Calling onReceive by hand runs the receiver synchronously, so the token can be asserted
        // right after without idling the looper.
        receiver.onReceive(app, new Intent("com.google.android.c2dm.intent.REGISTRATION")
                .putExtra("registration_id", "token-123"));
        assertEquals("token-123", Pati.getInstance().getPushToken());

        String message = "{\"title\":\"Pasta\",\"msg\":\"New sauce\"}";
        receiver.onReceive(app, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message));

        // posted although the game is in the foreground: it comes from the server
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("New sauce", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        List<String> promos = new ArrayList<>();
        // Keeps only the promo action's extra from every broadcast the application sent, so
        // comparing with List.of(message) shows the message went out exactly once and unchanged.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("PatiPromoPushArrived".equals(sent.getAction())) {
                promos.add(sent.getStringExtra("PatiPromoPush"));
            }
        }
        assertEquals(List.of(message), promos);
    }
}
