/*
 * Turns a broadcast carrying a JSON string with "msg" and an optional "title" into a system
 * notification, then opens AlertActivity with the same JSON and the notification id. The id is the
 * position of the message text in a static list shared by all broadcasts in the process, so a
 * repeated message reuses its id and replaces its earlier notification. Broadcasts without the
 * server extra are dropped while the main activity is in the foreground. Tapping the notification
 * starts the app's launch activity with the JSON attached under NOTIFICATIONCONTENT.
 */
package com.mivivo.platform;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.PowerManager;

import com.ixberel.ilovepasta4gsp.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class AlarmReceiver extends BroadcastReceiver {
	public static final String WAKELOCK_TAG = "com.mivivo.platform.AlarmReceiver";
	public static final String ALARM_ID = "com.mivivo.platform.AlarmID";
	public static final String ALARM_CONTENTS = "com.mivivo.platform.AlarmContents";
	public static final String NOTIFICATIONCONTENT = "notificationContent";
	public static final String FROM_SERVER = "com.mivivo.platform.AlarmFromServer";

	/**
	 * Entries are only ever added, so each distinct msg keeps a fixed id for the life of the
	 * process; for example "A", "B", "A" get ids 0, 1, 0.
	 */
	private static List<String> notificationMessageList = new ArrayList<String>();

	@Override
	public void onReceive(Context context, Intent intent) {
		// msg from server
		boolean fromServer = intent.hasExtra(AlarmReceiver.FROM_SERVER);
		// If main activity is in foreground, hide notification
		if (PatiService.getIsMainActivityForeground() && !fromServer)
			return;

		String content = intent.getStringExtra(ALARM_CONTENTS);

		// Parse json content
		String msg = null;
		try {
			// If content is not valid JSON or has no "msg", the JSONException is caught, msg stays
			// null and the broadcast is dropped below.
			JSONObject jObj = new JSONObject(content);
			msg = jObj.getString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Check if there is 'msg'
		if (msg == null) {
			return;
		}

		// Add to notification list
		if (!notificationMessageList.contains(msg))
			notificationMessageList.add(msg);
		// The index doubles as the notification id and the PendingIntent request code.
		int id = notificationMessageList.indexOf(msg);

		// A delay of 0 stamps the notification with the current time.
		createNotification(context, content, id, 0);

		// Show the alert screen for it; "Go" there cancels this notification
		Intent alertIntent = new Intent(context, AlertActivity.class);
		alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		alertIntent.putExtra(ALARM_CONTENTS, content);
		// AlertActivity cancels the notification with this id when "Go" is pressed.
		alertIntent.putExtra(ALARM_ID, id);
		context.startActivity(alertIntent);

		// Acquire the lock
		// 获取一个PowerManager的引用，那么使用PowerManager.WakeLock做电源管理
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		// PowerManager.PARTIAL_WAKE_LOCK 为启动wake lock，屏幕锁屏后CPU仍然运行
		PowerManager.WakeLock wakeLock = pm.newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, getClass().getSimpleName());
		// The 10 000 ms timeout releases the lock on its own; there is no explicit release call.
		wakeLock.acquire(1000 * 10);
	}

	/**
	 * If "title" is missing, the notification has no title but still shows msg; if "msg" is
	 * missing, it shows no text.
	 */
	public static void createNotification(Context context, String content,
			int id, double delayInSecond) {
		// Parse errors are swallowed, so malformed content still posts a notification with null
		// title and text.
		String title = null;
		String msg = null;
		try {
			JSONObject jObj = new JSONObject(content);
			title = jObj.optString("title", null);
			msg = jObj.getString("msg");
		} catch (Exception e) {
		}

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		String pkgName = context.getApplicationContext().getPackageName();
		// Get call activity to run in pendingIntent
		Intent launchIntent = context.getPackageManager()
				.getLaunchIntentForPackage(pkgName);
		// With SINGLE_TOP, if the launch activity is already on top of its task it gets this
		// intent through onNewIntent instead of a new instance.
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The request code equals id and FLAG_CANCEL_CURRENT replaces any earlier PendingIntent
		// with that id, so a tap delivers the latest content for that message.
		launchIntent.putExtra(NOTIFICATIONCONTENT, content);

		// The PendingIntent to fireIntent the alarm
		PendingIntent pendingIntent = PendingIntent.getActivity(context, id,
				launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		// Build the notification
		Notification.Builder builder = new Notification.Builder(context);
		// setWhen only changes the displayed time; for example, a delayInSecond of 2.5 shows a
		// time 2500 ms ahead, but notify still posts at once. The vibrate pattern waits 0 ms, then
		// alternates on and off: 150 on, 150 off, 150 on, 150 off, 400 on.
		builder.setContentTitle(title)
				.setContentText(msg)
				.setLargeIcon(
						BitmapFactory.decodeResource(context.getResources(),
								R.drawable.icon))
				.setSmallIcon(R.drawable.ic_stat_notificationicon)
				.setWhen(System.currentTimeMillis() + (long) (1000 * delayInSecond))
				.setTicker(msg)
				.setAutoCancel(true)
				.setSound(
						Uri.parse("android.resource://" + pkgName + "/" + R.raw.notification))
				.setVibrate(new long[] { 0, 150, 150, 150, 150, 400 })
				.setContentIntent(pendingIntent);
		// Posting with an id that is already showing replaces that notification.
		Notification noti = builder.build();

		// send notification to system which attached in NotificationManager
		notificationManager.notify(id, noti);
	}

	/**
	 * Sets Notification fields directly and finds setLatestEventInfo by reflection. Any failure is
	 * swallowed, so where that method is missing the result has no title, text or tap action.
	 */
	@SuppressWarnings("deprecation")
	private static Notification buildNotificationPreLollipop(Context context,
			PendingIntent pendingIntent, String title, String text,
			String pkgName, double delayInSecond) {
		Notification noti = new Notification();
		Method m;

		noti.icon = R.drawable.icon;
		noti.flags = Notification.FLAG_AUTO_CANCEL;
		noti.when = System.currentTimeMillis()
				+ (long) (1000 * delayInSecond);
		noti.tickerText = text;
		noti.sound = Uri.parse("android.resource://" + pkgName + "/" + R.raw.notification);
		noti.vibrate = new long[] { 0, 150, 150, 150, 150, 400 };
		try {
			m = noti.getClass().getMethod("setLatestEventInfo", Context.class,
					CharSequence.class, CharSequence.class, PendingIntent.class);
			m.invoke(noti, context, title, text, pendingIntent);
		} catch (Exception e) {
		}
		return noti;
	}

	@SuppressLint("NewApi")
	private static Notification buildNotificationWithBuilder(Context context,
			PendingIntent pendingIntent, String title, String text,
			String pkgName, double delayInSecond) {
		// Uses the same settings as createNotification but takes title and text already parsed,
		// and returns the Notification without posting it.
		Notification.Builder builder = new Notification.Builder(context)
				.setContentTitle(title)
				.setContentText(text)
				.setLargeIcon(
						BitmapFactory.decodeResource(context.getResources(),
								R.drawable.icon))
				.setSmallIcon(R.drawable.ic_stat_notificationicon)
				.setWhen(System.currentTimeMillis() + (long) (1000 * delayInSecond))
				.setTicker(text)
				.setAutoCancel(true)
				.setSound(
						Uri.parse("android.resource://" + pkgName + "/" + R.raw.notification))
				.setVibrate(new long[] { 0, 150, 150, 150, 150, 400 })
				.setContentIntent(pendingIntent);
		Notification noti = builder.build();
		return noti;
	}
}
