// Stand-in for the Unity Ads SDK: no network and no ad server here, so no placement is ready.
// Only a test's own setReadyForTest makes one ready; show() then plays it at once, reporting
// start and finish (with the test's outcome) to the listener, and the ad is used up.
package com.unity3d.ads;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class UnityAds {

    private static final String TAG = "UnityAds";

    public enum FinishState {
        ERROR,
        SKIPPED,
        COMPLETED
    }

    public enum UnityAdsError {
        NOT_INITIALIZED,
        INITIALIZE_FAILED,
        INVALID_ARGUMENT,
        SHOW_ERROR,
        INTERNAL_ERROR
    }

    private static IUnityAdsListener sListener;
    private static final Map<String, FinishState> sReadyAds = new HashMap<String, FinishState>();

    private UnityAds() {
    }

    public static void setListener(IUnityAdsListener listener) {
        sListener = listener;
    }

    public static void setDebugMode(boolean debugMode) {
        Log.i(TAG, "setDebugMode(" + debugMode + ")");
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener) {
        sListener = listener;
    }

    public static boolean isReady(String placementId) {
        return sReadyAds.containsKey(placementId);
    }

    public static void show(Activity activity, String placementId) {
        IUnityAdsListener listener = sListener;
        if (!isReady(placementId)) {
            if (listener != null) {
                listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "Placement " + placementId + " is not ready");
            }
            return;
        }
        FinishState outcome = sReadyAds.remove(placementId);
        if (listener != null) {
            listener.onUnityAdsStart(placementId);
            listener.onUnityAdsFinish(placementId, outcome);
        }
    }

    /** For tests: makes an ad ready for placementId that ends with outcome; null takes it away. */
    public static void setReadyForTest(String placementId, FinishState outcome) {
        if (outcome == null) {
            sReadyAds.remove(placementId);
            return;
        }
        sReadyAds.put(placementId, outcome);
        if (sListener != null) {
            sListener.onUnityAdsReady(placementId);
        }
    }

    /** For tests: back to the start: no listener, no ad ready. */
    public static void resetForTest() {
        sListener = null;
        sReadyAds.clear();
    }
}
