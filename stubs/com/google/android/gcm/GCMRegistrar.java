// Stand-in for the GCM client library: there is no push service here, so registering sends
// nothing and no registration id ever arrives.
package com.google.android.gcm;

import android.content.Context;
import android.util.Log;

public final class GCMRegistrar {

    private static final String TAG = "GCMRegistrar";

    private GCMRegistrar() {
    }

    public static void register(Context context, String... senderIds) {
        Log.i(TAG, "register(): no push service here; nothing sent");
    }
}
