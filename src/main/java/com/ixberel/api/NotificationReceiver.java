/*
 * Handles push broadcasts: a registration saves the push token and tells Pati, and a message is
 * shown through AlarmReceiver as a server notice and then rebroadcast to the app. getPushToken
 * reads the saved token back.
 */
package com.ixberel.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivivo.platform.AlarmReceiver;

// GCM receiver: REGISTRATION carries "registration_id"; RECEIVE carries "message",
// the {"title", "msg"} JSON that AlarmReceiver posts
public class NotificationReceiver extends BroadcastReceiver {
    /**
     * The same file NativeSharedPreferences uses, so PushToken can be read there too.
     */
    private static final String kPref = "PatiPublishSDKPref";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
            String token = intent.getStringExtra("registration_id");
            if (token != null) {
                // commit finishes the write before Pati is told, so a read of the file sees the
                // new token.
                context.getSharedPreferences(kPref, Context.MODE_PRIVATE).edit().putString("PushToken", token).commit();
                // The receiver can run before Pati exists; the token is still saved for
                // getPushToken to read later.
                if (Pati.getInstance() != null) {
                    Pati.getInstance().addPushToken();
                }
            }
        } else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
            String message = intent.getStringExtra("message");
            if (message != null) {
                Intent alarm = new Intent(context, AlarmReceiver.class);
                alarm.putExtra(AlarmReceiver.ALARM_CONTENTS, message);
                alarm.putExtra(AlarmReceiver.FROM_SERVER, true);
                // AlarmReceiver is called directly on this thread rather than through a broadcast.
                new AlarmReceiver().onReceive(context, alarm);

                // Sent after the notice, carrying the same message JSON.
                Intent promo = new Intent("PatiPromoPushArrived");
                promo.putExtra("PatiPromoPush", message);
                context.sendBroadcast(promo);
            }
        }
    }

    public static String getPushToken() {
        // Gives an empty string when no token was saved; a Pati instance must exist to supply the
        // context.
        return Pati.getInstance().getContext().getSharedPreferences(kPref, Context.MODE_PRIVATE).getString("PushToken", "");
    }
}
