// Stand-in for the Kakao SDK's session: no Kakao service here; open() succeeds only when a test
// gave KakaoStandIn an account, and otherwise reports onSessionOpenFailed to every callback.
package com.kakao.auth;

import android.app.Activity;
import android.content.Intent;

import com.kakao.util.exception.KakaoException;

import java.util.ArrayList;
import java.util.List;

public class Session {
    private static Session current = new Session();

    private final List<ISessionCallback> callbacks = new ArrayList<ISessionCallback>();

    public static Session getCurrentSession() {
        return current;
    }

    public void addCallback(ISessionCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(ISessionCallback callback) {
        callbacks.remove(callback);
    }

    public void open(AuthType authType, Activity activity) {
        List<ISessionCallback> listeners = new ArrayList<ISessionCallback>(callbacks);
        if (KakaoStandIn.getAccessToken() == null) {
            KakaoStandIn.setSessionOpen(false);
            for (ISessionCallback callback : listeners) {
                callback.onSessionOpenFailed(new KakaoException("no Kakao account on this device"));
            }
        } else {
            KakaoStandIn.setSessionOpen(true);
            for (ISessionCallback callback : listeners) {
                callback.onSessionOpened();
            }
        }
    }

    /** The account's token while the session is open, otherwise null. */
    public String getAccessToken() {
        return KakaoStandIn.isSessionOpen() ? KakaoStandIn.getAccessToken() : null;
    }

    /** No Kakao screens are started here, so no result is ever the session's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    static void reset() {
        current = new Session();
    }
}
