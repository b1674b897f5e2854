// Stand-in for Google Play services' GoogleApiClient: there are no Play services here, so a
// client connects only when a test's own setAccountForTest gave the device a signed-in account.
// It keeps what the Games stand-in records on it (achievements unlocked, event counts) for tests.
package com.google.android.gms.common.api;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GoogleApiClient {

    private static final String TAG = "GoogleApiClient";

    private static String sAccountName;

    private boolean mConnected;
    private final Set<String> mUnlockedAchievements = new HashSet<String>();
    private final Map<String, Integer> mEventCounts = new HashMap<String, Integer>();

    public GoogleApiClient(Context context) {
    }

    public void connect() {
        mConnected = sAccountName != null;
        if (!mConnected) {
            Log.w(TAG, "connect(): no signed-in account here");
        }
    }

    public void disconnect() {
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    /** Records an achievement unlocked through Games.Achievements; dropped when not connected. */
    public void recordAchievementUnlocked(String achievementId) {
        if (!mConnected) {
            Log.w(TAG, "unlock " + achievementId + " dropped: not connected");
            return;
        }
        mUnlockedAchievements.add(achievementId);
    }

    /** Records an event increment made through Games.Events; dropped when not connected. */
    public void recordEventIncrement(String eventId, int amount) {
        if (!mConnected) {
            Log.w(TAG, "increment " + eventId + " dropped: not connected");
            return;
        }
        mEventCounts.put(eventId, getEventCount(eventId) + amount);
    }

    /** For tests: the achievements unlocked on this client. */
    public Set<String> getUnlockedAchievements() {
        return Collections.unmodifiableSet(mUnlockedAchievements);
    }

    /** For tests: the total an event was incremented by on this client (0 if never). */
    public int getEventCount(String eventId) {
        Integer count = mEventCounts.get(eventId);
        return count == null ? 0 : count;
    }

    /** For tests: the device's signed-in account; null (the default) means none. */
    public static void setAccountForTest(String accountName) {
        sAccountName = accountName;
    }
}
