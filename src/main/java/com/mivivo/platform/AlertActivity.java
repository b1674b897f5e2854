/*
 * Shows a dialog with the alarm's title and msg that cannot be dismissed with Back, over the lock
 * screen and with the screen turned on. "Go" cancels the notification whose id came with the
 * intent, then opens the app's launch activity. "See Later" only closes the screen and leaves the
 * notification in place. Both buttons finish the activity.
 */
package com.mivivo.platform;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.ixberel.ilovepasta4gsp.R;

import org.json.JSONObject;

public class AlertActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		createAlertDialog();
	}

	protected void createAlertDialog() {
		// 先去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// These flags let the window show above the keyguard and wake the display when
		// AlarmReceiver starts it with the screen off.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		Intent intent = getIntent();

		String title = null;
		String msg = null;
		// A missing extra or "msg" closes the screen without any dialog; a missing title leaves it
		// untitled.
		try {
			JSONObject jObj = new JSONObject(
					intent.getStringExtra(AlarmReceiver.ALARM_CONTENTS));
			title = jObj.optString("title", null);
			msg = jObj.getString("msg");
		} catch (Exception e) {
			finish();
			return;
		}

		Builder builder = new Builder(this);

		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setIcon(R.drawable.icon);
		builder.setPositiveButton("Go", new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				// If the id extra is absent, -1 is passed to cancel.
				int id = intent.getIntExtra(AlarmReceiver.ALARM_ID, -1);
				nManager.cancel(id);

				String pkgName = getApplicationContext().getPackageName();
				Intent launchIntent = getPackageManager()
						.getLaunchIntentForPackage(pkgName);
				startActivity(launchIntent);

				finish();
			}
		});
		builder.setNegativeButton("See Later", new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Nothing, just exit
				finish();
			}
		});
		// Back and outside taps cannot dismiss the dialog, so the activity finishes only through
		// one of the two buttons.
		builder.setCancelable(false);
		builder.show();
	}
}
