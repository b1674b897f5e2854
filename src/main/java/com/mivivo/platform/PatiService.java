package com.mivivo.platform;

/**
 * Whether MainActivity is in the foreground: AlarmReceiver then shows no local notification,
 * and PatiFriends.endBackgroundTask posts no notice.
 */
public class PatiService {
	private static boolean msIsMainActivityForeground = false;

	public static void setIsMainActivityForeground(boolean foreground) {
		msIsMainActivityForeground = foreground;
	}

	public static boolean getIsMainActivityForeground() {
		return msIsMainActivityForeground;
	}
}
