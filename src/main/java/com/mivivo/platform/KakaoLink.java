/*
 * Each getLink call wraps a context in a new instance. openKakaoLink URL-encodes the five values
 * into the query, uses that context to check that some app can take the intent, then has the given
 * activity start it.
 */
package com.mivivo.platform;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Sends a link to KakaoTalk through its kakaolink:// URI. Throws when the values can't be
 * encoded or KakaoTalk isn't there to take it.
 */
public class KakaoLink {
	private static final String LINK_URI = "kakaolink://sendurl";

	private Context mContext;

	private KakaoLink(Context context) {
		mContext = context;
	}

	public static KakaoLink getLink(Context context) {
		return new KakaoLink(context);
	}

	public void openKakaoLink(Activity activity, String url, String message, String appId,
			String appVer, String appName, String encoding) throws UnsupportedEncodingException {
		// encoding names the charset for every value, so with "UTF-8" a message "a b" becomes
		// "a+b"; an unknown name throws UnsupportedEncodingException.
		String uri = LINK_URI + "?msg=" + URLEncoder.encode(message, encoding)
				+ "&url=" + URLEncoder.encode(url, encoding)
				+ "&appid=" + URLEncoder.encode(appId, encoding)
				+ "&appver=" + URLEncoder.encode(appVer, encoding)
				+ "&appname=" + URLEncoder.encode(appName, encoding)
				+ "&apiver=2.0&type=link";
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		// Checking first turns a missing KakaoTalk into ActivityNotFoundException before anything
		// is started.
		if (mContext.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
			throw new ActivityNotFoundException("KakaoTalk is not installed");
		}
		activity.startActivity(intent);
	}
}
