// Stand-in for the Play Games sample's GameHelper: sign-in connects a GoogleApiClient, which
// fails (onSignInFailed) unless a test's own setAccountForTest gave the device an account.
// onStop disconnects; onStart reconnects if the user had signed in; signOut disconnects.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {

    private static final String TAG = "GameHelper";

    public static final int CLIENT_GAMES = 0x01;

    public interface GameHelperListener {

        void onSignInSucceeded();

        void onSignInFailed();
    }

    private Activity mActivity;
    private final int mClientsToUse;
    private GameHelperListener mListener;
    private GoogleApiClient mClient;
    private boolean mConnectOnStart;

    public GameHelper(Activity activity, int clientsToUse) {
        mActivity = activity;
        mClientsToUse = clientsToUse;
    }

    public void setup(GameHelperListener listener, View view) {
        mListener = listener;
        mClient = new GoogleApiClient(mActivity);
    }

    public boolean isSetupDone() {
        return mClient != null;
    }

    public void onStart(Activity activity) {
        mActivity = activity;
        if (mConnectOnStart && !mClient.isConnected()) {
            connectAndReport();
        }
    }

    public void onStop() {
        if (mClient != null) {
            mClient.disconnect();
        }
    }

    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // Only logs; the sample's GameHelper handles the sign-in resolution result here and
        // reconnects when it succeeds.
        Log.i(TAG, "onActivityResult(" + requestCode + ", " + responseCode + "): no sign-in resolution here");
    }

    public void beginUserInitiatedSignIn() {
        if (mClient == null) {
            Log.w(TAG, "beginUserInitiatedSignIn() before setup()");
            return;
        }
        connectAndReport();
    }

    public boolean isSignedIn() {
        return mClient != null && mClient.isConnected();
    }

    public GoogleApiClient getApiClient() {
        return mClient;
    }

    public void signOut() {
        signOut(false);
    }

    public void signOut(boolean reconnectRequired) {
        mConnectOnStart = false;
        if (mClient != null) {
            mClient.disconnect();
        }
    }

    private void connectAndReport() {
        // The outcome is decided at once in this stub; with Play services the connection completes
        // asynchronously and is reported from the connection callbacks.
        mClient.connect();
        mConnectOnStart = mClient.isConnected();
        if (mListener == null) {
            return;
        }
        if (mClient.isConnected()) {
            mListener.onSignInSucceeded();
        } else {
            mListener.onSignInFailed();
        }
    }

    /** For tests: the device's signed-in account (null, the default, means none). */
    public static void setAccountForTest(String accountName) {
        GoogleApiClient.setAccountForTest(accountName);
    }
}
