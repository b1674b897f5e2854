// Stand-in for the Cocos2d-x engine's ConnectivityReceiver: the game registers it for
// CONNECTIVITY_ACTION; with no engine to tell, it only logs.
package org.cocos2dx.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ConnectivityReceiver extends BroadcastReceiver {

    private static final String TAG = "ConnectivityReceiver";

    public ConnectivityReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive(): " + intent.getAction());
    }
}
