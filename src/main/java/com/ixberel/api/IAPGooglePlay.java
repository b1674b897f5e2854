/*
 * Holds one Google Play purchase helper for the process and passes purchase results and teardown
 * on to it.
 */
package com.ixberel.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mivivo.platform.PurchaseGoogle;

public class IAPGooglePlay {
    private static IAPGooglePlay _instance;
    private PurchaseGoogle _purchase;

    /**
     * The context has to be an Activity, or the cast throws.
     */
    private IAPGooglePlay(Context context) {
        _purchase = new PurchaseGoogle((Activity) context);
    }

    public static boolean createInstance(Context context) {
        // Each call replaces the held instance; getInstance returns null until the first call.
        _instance = new IAPGooglePlay(context);
        return true;
    }

    public static IAPGooglePlay getInstance() {
        return _instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for Pati's purchase request code reach the helper; all other results are
        // ignored.
        if (requestCode == Pati.GOOGLE_REQUEST_PURCHASE_PRODUCT) {
            _purchase.onRequestPaymentResult(resultCode, data);
        }
    }

    public void onDestroy() {
        _purchase.destroy();
    }
}
