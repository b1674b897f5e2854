/*
 * Keeps the main activity and a static handle to the most recently built instance, reports a
 * "Launch" event through AdXConnect when constructed, and exposes the AdX referral value as a
 * string.
 */
package com.braretro;

import android.app.Activity;
import android.util.Log;

import com.AdX.tag.AdXConnect;

public class BrareTro {
	protected Activity mMainActivity;

	protected static BrareTro msInstance;

	/**
	 * Returns null until a BrareTro is constructed; each new construction replaces the stored
	 * instance.
	 */
	public static BrareTro getInstance() {
		return msInstance;
	}

	public void destroy() {
		
	}

	public BrareTro(Activity mainActivity, int debugLevel) {
		Log.i("pasta", "BrareTro()");
		mMainActivity = mainActivity;
		// Stored before the AdXConnect calls, so getInstance already returns this object even if
		// one of those calls throws.
		msInstance = this;
		
        AdXConnect.getAdXConnectInstance(mainActivity.getApplicationContext(), false, debugLevel);
        AdXConnect.getAdXConnectEventInstance(mainActivity.getApplicationContext(), "Launch", "", "");
	}

	public Activity getMainActivity() {
		return mMainActivity;
	}
	
	public String getReferralKey(){
		String val = AdXConnect.getAdXReferral(getMainActivity().getApplicationContext(), 0);
		// A null referral becomes an empty string, so callers never receive null.
		return (val != null) ? val : "";
	}
}
