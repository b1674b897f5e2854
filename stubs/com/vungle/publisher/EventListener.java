// Stand-in for the Vungle publisher SDK's event listener.
package com.vungle.publisher;

public interface EventListener {

    void onAdUnavailable(String reason);

    void onAdStart();

    void onAdPlayableChanged(boolean isAdPlayable);

    void onAdEnd(boolean wasSuccessfulView, boolean wasCallToActionClicked);
}
