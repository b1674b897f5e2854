// Stand-in for the Vungle publisher SDK: no network and no ad server here, so nothing is playable.
// Only a test's own setAdReadyForTest makes one ad playable; playAd() then plays it at once,
// reporting start and end (with the test's outcome) to the listeners, and it is used up.
package com.vungle.publisher;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VunglePub {

    private static final VunglePub sInstance = new VunglePub();

    private final List<EventListener> mListeners = new ArrayList<EventListener>();
    private boolean mPlayable;
    private boolean mSuccessfulView;
    private boolean mCallToActionClicked;

    private VunglePub() {
    }

    public static VunglePub getInstance() {
        return sInstance;
    }

    public boolean init(Context context, String appId) {
        return true;
    }

    public void setEventListeners(EventListener... listeners) {
        mListeners.clear();
        mListeners.addAll(Arrays.asList(listeners));
    }

    public void removeEventListeners(EventListener... listeners) {
        mListeners.removeAll(Arrays.asList(listeners));
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void playAd() {
        List<EventListener> listeners = new ArrayList<EventListener>(mListeners);
        if (!mPlayable) {
            for (EventListener listener : listeners) {
                listener.onAdUnavailable("No ad available");
            }
            return;
        }
        mPlayable = false;
        for (EventListener listener : listeners) {
            listener.onAdStart();
        }
        for (EventListener listener : listeners) {
            listener.onAdEnd(mSuccessfulView, mCallToActionClicked);
        }
        for (EventListener listener : listeners) {
            listener.onAdPlayableChanged(false);
        }
    }

    /** For tests: makes one ad playable that ends with the given outcome, and tells the listeners. */
    public void setAdReadyForTest(boolean successfulView, boolean callToActionClicked) {
        mPlayable = true;
        mSuccessfulView = successfulView;
        mCallToActionClicked = callToActionClicked;
        for (EventListener listener : new ArrayList<EventListener>(mListeners)) {
            listener.onAdPlayableChanged(true);
        }
    }

    /** For tests: back to the start: no listeners, nothing playable. */
    public void resetForTest() {
        mListeners.clear();
        mPlayable = false;
        mSuccessfulView = false;
        mCallToActionClicked = false;
    }
}
