// Stand-in for the Tapjoy SDK: no native library and no network here; connect reports failure.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

public class Tapjoy {

    private static final String TAG = "Tapjoy";

    private Tapjoy() {
    }

    public static void loadSharedLibrary() {
    }

    public static void connect(Context context, String sdkKey, Hashtable<String, Object> flags,
            TJConnectListener listener) {
        Log.i(TAG, "connect(): no Tapjoy service here");
        if (listener != null) {
            listener.onConnectFailure();
        }
    }

    public static void onActivityStart(Activity activity) {
    }

    public static void onActivityStop(Activity activity) {
    }
}
