/*
 * Tests how PatiFriends schedules local notifications as RTC_WAKEUP alarms with request codes. It
 * also covers how AlarmReceiver turns an alarm's JSON into a notification and an alert screen only
 * when the game is in the background, how background tasks hold a wake lock, and how callbacks
 * reach the native side. Background state comes from pausing and stopping the controller GameTest
 * created, so each test does that before anything it expects to appear. Alarms fire either by
 * sending the scheduled PendingIntent or by calling onReceive with the contents extra.
 */
package com.mivivo.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.ixberel.ilovepasta4gsp.GameTest;
import com.ixberel.ilovepasta4gsp.MainActivity;
import com.ixberel.ilovepasta4gsp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystem;

/** Local notifications, the alert screen, background tasks and the callbacks to the game. */
public class LocalNotificationTest extends GameTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Throws if the extra is missing, so an absent title or text fails the test instead of
     * comparing null.
     */
    private static String text(Notification n, String key) {
        return n.extras.getCharSequence(key).toString();
    }

    @Test
    public void localNotificationIsScheduledPostedInBackgroundAndRemoved() throws Exception {
        long now = ShadowSystem.currentTimeMillis();
        PatiFriends.getInstance().pubLocalNoti("{\"title\":\"Pasta\",\"msg\":\"Come back\"}", 60);
        ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The delay is given in seconds: 60 becomes now plus 60000 ms.
        assertEquals(now + 60000, alarm.getTriggerAtMs());

        // Sending the PendingIntent fires the receiver, and idle() runs anything queued on the
        // main thread before the checks.
        alarm.operation.send(); // the alarm goes off
        idle();
        // While the game is in the foreground the alarm posts no notification and starts no alert.
        assertEquals(0, notifications().size()); // the game is in the foreground
        assertNull(shadowOf(activity).getNextStartedActivity());

        // After pause and stop the game counts as backgrounded, so the same alarm sent again posts
        // a notification with the JSON's title and msg.
        controller.pause().stop();
        alarm.operation.send();
        idle();
        assertEquals(1, notifications().size());
        Notification n = notifications().getAllNotifications().get(0);
        assertEquals("Pasta", text(n, Notification.EXTRA_TITLE));
        assertEquals("Come back", text(n, Notification.EXTRA_TEXT));

        PatiFriends.getInstance().removeAllLocalNoti();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    /**
     * Destroys the running activity and builds a fresh one, to check what carries over when the
     * game restarts.
     */
    private void relaunch() {
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Sorted so the comparisons do not depend on the order in which the shadow lists alarms.
     */
    private List<Integer> scheduledCodes() {
        List<Integer> codes = new ArrayList<>();
        for (ScheduledAlarm a : alarms().getScheduledAlarms()) {
            codes.add(shadowOf(a.operation).getRequestCode());
        }
        Collections.sort(codes);
        return codes;
    }

    @Test
    public void alarmCodesContinueAcrossRestartsAndRemovalCancelsOnlyNewOnes() {
        PatiFriends.getInstance().pubLocalNoti("{\"title\":\"t\",\"msg\":\"a\"}", 10);
        PatiFriends.getInstance().pubLocalNoti("{\"title\":\"t\",\"msg\":\"b\"}", 20);
        relaunch();
        PatiFriends.getInstance().pubLocalNoti("{\"title\":\"t\",\"msg\":\"c\"}", 30);
        // Codes keep counting across the relaunch: 1 and 2 before it, 3 after.
        assertEquals(List.of(1, 2, 3), scheduledCodes());

        PatiFriends.getInstance().removeAllLocalNoti();
        assertTrue(scheduledCodes().isEmpty());

        // An alarm left at an already freed code: later removals must not reach it.
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Code 2 was freed by the removal above, and this alarm is planted there by hand to show
        // that later removals leave it alone.
        am.set(AlarmManager.RTC_WAKEUP, ShadowSystem.currentTimeMillis() + 5000,
                PendingIntent.getBroadcast(app, 2, new Intent(app, AlarmReceiver.class), 0));
        relaunch();
        PatiFriends.getInstance().removeAllLocalNoti();
        // After another relaunch, removal cancels nothing, because no code has been issued since
        // the last removal and the planted 2 stays.
        assertEquals(List.of(2), scheduledCodes());

        PatiFriends.getInstance().pubLocalNoti("{\"title\":\"t\",\"msg\":\"d\"}", 1);
        // Numbering resumes after the last issued code, 3, so the new alarm gets 4 and does not
        // collide with 2.
        assertEquals(List.of(2, 4), scheduledCodes());
        PatiFriends.getInstance().removeAllLocalNoti();
        assertEquals(List.of(2), scheduledCodes());
    }

    private void receive(String contents) {
        new AlarmReceiver().onReceive(app,
                new Intent(app, AlarmReceiver.class).putExtra(AlarmReceiver.ALARM_CONTENTS, contents));
    }

    @Test
    public void sameMessageReusesItsNotificationAndNoMsgPostsNothing() {
        controller.pause().stop();
        // Both alarms share the msg text, so the second replaces the first notification instead of
        // adding one, and its title "second" wins.
        receive("{\"title\":\"first\",\"msg\":\"same words\"}");
        receive("{\"title\":\"second\",\"msg\":\"same words\"}");
        assertEquals(1, notifications().size());
        assertEquals("second", text(notifications().getAllNotifications().get(0), Notification.EXTRA_TITLE));

        // Contents without a msg post nothing, so the count stays 1.
        receive("{\"title\":\"no message\"}");
        assertEquals(1, notifications().size());
    }

    @Test
    public void alarmInBackgroundOpensTheAlertAndGoCancelsItsNotificationAndLaunchesTheGame() {
        controller.pause().stop();
        receive("{\"title\":\"other\",\"msg\":\"first\"}");
        // Consumes the alert started for the first alarm so the next read sees the second.
        shadowOf(activity).getNextStartedActivity(); // its own alert
        receive("{\"title\":\"Pasta\",\"msg\":\"Sauce ready\"}");
        assertEquals(2, notifications().size());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlertActivity.class.getName(), intent.getComponent().getClassName());
        // An activity started from a receiver's non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        AlertActivity alert = Robolectric.buildActivity(AlertActivity.class, intent).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Pasta", shadowOf(dialog).getTitle().toString());
        assertEquals("Sauce ready", shadowOf(dialog).getMessage().toString());
        // The positive button cancels only this alarm's notification, leaving "other". It also
        // launches MainActivity and finishes the alert.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, notifications().size());
        assertEquals("other", text(notifications().getAllNotifications().get(0), Notification.EXTRA_TITLE));
        assertEquals(MainActivity.class.getName(),
                shadowOf(alert).getNextStartedActivity().getComponent().getClassName());
        assertTrue(alert.isFinishing());

        AlertActivity later = Robolectric.buildActivity(AlertActivity.class, intent).setup().get();
        // A second alert built from the same intent shows that the negative button finishes it
        // without launching the game.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(later.isFinishing());
        assertNull(shadowOf(later).getNextStartedActivity());
    }

    @Test
    public void backgroundTaskHoldsAWakeLockAndEndsWithANoticeInBackground() throws Exception {
        PatiFriends.getInstance().beginBackgroundTask();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // Ending with true in the foreground releases the lock and schedules no notice.
        PatiFriends.getInstance().endBackgroundTask(true);
        assertFalse(lock.isHeld());
        assertTrue(alarms().getScheduledAlarms().isEmpty()); // no notice in the foreground

        PatiFriends.getInstance().beginBackgroundTask();
        lock = ShadowPowerManager.getLatestWakeLock();
        controller.pause().stop();
        // Ending with false in the background releases the lock and schedules an alarm whose
        // contents use the app name as title and the download-failed string as msg.
        PatiFriends.getInstance().endBackgroundTask(false);
        assertFalse(lock.isHeld());
        ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        JSONObject notice = new JSONObject(
                shadowOf(alarm.operation).getSavedIntent().getStringExtra(AlarmReceiver.ALARM_CONTENTS));
        assertEquals(app.getString(R.string.app_name), notice.getString("title"));
        assertEquals(app.getString(R.string.download_failed), notice.getString("msg"));
    }

    /** Stands for the game's native side of PatiFriendsInterfaceForCpp. */
    @Implements(PatiFriendsInterfaceForCpp.class)
    public static class ShadowNativeInterface {
        /**
         * Static because the shadow's static method records into it; the test clears it first
         * since the list outlives each test.
         */
        static final List<String> received = new ArrayList<>();

        @Implementation
        protected static void nativeOnSelectPhotoResult(long iface, boolean isResult) {
            received.add(iface + ":" + isResult);
        }
    }

    @Test
    @Config(shadows = ShadowNativeInterface.class)
    public void callbacksReachTheNativeOnTheGlQueue() {
        ShadowNativeInterface.received.clear();
        // Constructing the interface with handle 42 sends later callbacks to its native method,
        // which receives that handle, rather than to GameTest's proxy, so calls stays empty.
        new PatiFriendsInterfaceForCpp(42L);
        PatiFriends.getInstance().selectPhoto(100, 100);
        int code = shadowOf(activity).getNextStartedActivityForResult().requestCode;

        activity.onActivityResult(code, android.app.Activity.RESULT_CANCELED, null);
        // Nothing arrives before the main looper runs, so the callback is queued rather than made
        // inline; idle() then delivers false for the canceled pick.
        assertTrue(ShadowNativeInterface.received.isEmpty());
        idle();
        assertEquals(List.of("42:false"), ShadowNativeInterface.received);
        assertTrue(calls.isEmpty());
    }
}
