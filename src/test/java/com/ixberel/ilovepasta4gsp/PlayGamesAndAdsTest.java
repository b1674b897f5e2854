/*
 * Exercises PatiFriends' Google Play Games and rewarded-ad calls against Play Games, Unity Ads and
 * Vungle classes that offer test hooks such as setAccountForTest and setReadyForTest. Each test
 * sets a hook before the call it wants to steer. It then checks either the screens started for a
 * result or the callbacks GameTest recorded in calls. The hooks are static or singleton state, so
 * the @After method resets them to keep one test's settings out of the next.
 */
package com.ixberel.ilovepasta4gsp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.GameHelper;
import com.mivivo.platform.PatiFriends;
import com.unity3d.ads.UnityAds;
import com.vungle.publisher.VunglePub;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Google Play Games and the rewarded ads, as the game calls them through PatiFriends. */
public class PlayGamesAndAdsTest extends GameTest {
    @After
    public void resetStandIns() {
        UnityAds.resetForTest();
        VunglePub.getInstance().resetForTest();
        GoogleApiClient.setAccountForTest(null);
    }

    @Test
    public void playGamesSignInScreensAndSignOut() {
        PatiFriends friends = PatiFriends.getInstance();
        // Setup without an account reports a failed sign-in, and achievements then start no
        // screen.
        friends.googlePlayServicesSetup();
        friends.googlePlayServicesDisplayAchievements();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Once an account is set, a second setup succeeds, so calls holds the failed sign-in and
        // then the successful one, both with a null second argument.
        GameHelper.setAccountForTest("player@example.com");
        friends.googlePlayServicesSetup();
        assertEquals(Arrays.asList("onGooglePlayServicesSignedIn[false, null]",
                "onGooglePlayServicesSignedIn[true, null]"), calls);
        assertTrue(friends.googlePlayServicesIsSingedIn());

        friends.googlePlayServicesDisplayAchievements();
        IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Games.Achievements.ACTION_SHOW, screen.intent.getAction());
        assertEquals(PatiFriends.googlePlayAchievementActivityId, screen.requestCode);
        friends.googlePlayServicesDisplayQuests();
        screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Games.Quests.ACTION_SHOW, screen.intent.getAction());
        assertArrayEquals(new int[] {2, 101, 3}, screen.intent.getIntArrayExtra(Games.Quests.EXTRA_SELECTORS));
        assertEquals(PatiFriends.googlePlayQuestActivityId, screen.requestCode);

        friends.googlePlayServicesAchievementsUnlock("first_pasta");
        friends.googlePlayServicesProceedEvent("pasta_cooked", 3);
        GoogleApiClient client = activity.googlePlayServicesGetApiClient();
        // The unlock and the event reach the activity's GoogleApiClient, and the event keeps the
        // count of 3 exactly as given.
        assertEquals(Arrays.asList("first_pasta"), Arrays.asList(client.getUnlockedAchievements().toArray()));
        assertEquals(3, client.getEventCount("pasta_cooked"));

        friends.googlePlayServicesSignOut();
        assertFalse(friends.googlePlayServicesIsSingedIn());
    }

    @Test
    public void reconnectRequiredFromAScreenSignsOut() {
        GameHelper.setAccountForTest("player@example.com");
        PatiFriends friends = PatiFriends.getInstance();
        friends.googlePlayServicesSetup();

        // A canceled result for the achievement screen and result 10001 for an unrelated request
        // code both leave the player signed in. Only 10001 arriving for a Play Games request code,
        // here the quest one, signs out.
        activity.onActivityResult(PatiFriends.googlePlayAchievementActivityId, Activity.RESULT_CANCELED, null);
        activity.onActivityResult(12345, 10001, null);
        assertTrue(friends.googlePlayServicesIsSingedIn());
        activity.onActivityResult(PatiFriends.googlePlayQuestActivityId, 10001, null);
        assertFalse(friends.googlePlayServicesIsSingedIn());
    }

    @Test
    public void rewardedAdsReportToTheGame() {
        PatiFriends friends = PatiFriends.getInstance();
        // Before the ad is ready, the game hears "Ads Not Ready" with the caller's placement and
        // reward echoed back.
        friends.showUnityAds("rewardedVideo", "gold");
        UnityAds.setReadyForTest("rewardedVideo", UnityAds.FinishState.COMPLETED);
        friends.showUnityAds("rewardedVideo", "gold");
        friends.showVungleAds("video", "heart");
        // Vungle's results do not echo the caller's placement. The not-ready case still reports
        // "video", but a completed ad reports rewardedVideo with the heart reward.
        VunglePub.getInstance().setAdReadyForTest(true, false);
        friends.showVungleAds("video", "heart");
        assertEquals(Arrays.asList(
                "onUnityAdsResult[Ads Not Ready, rewardedVideo, gold]",
                "onUnityAdsResult[completed, rewardedVideo, gold]",
                "onUnityAdsResult[Ads Not Ready, video, heart]",
                "onUnityAdsResult[completed, rewardedVideo, heart]"), calls);
    }

    @Test
    public void adOutcomesMapToResults() {
        PatiFriends friends = PatiFriends.getInstance();
        UnityAds.setReadyForTest("rewardedVideo", UnityAds.FinishState.SKIPPED);
        friends.showUnityAds("rewardedVideo", "gold");
        UnityAds.setReadyForTest("rewardedVideo", UnityAds.FinishState.ERROR);
        friends.showUnityAds("rewardedVideo", "gold");
        // For Vungle the two flags pick the outcome. (true, false) gave completed above, (false,
        // true) gives skipped and (false, false) gives error, each again naming rewardedVideo.
        VunglePub.getInstance().setAdReadyForTest(false, true);
        friends.showVungleAds("video", "heart");
        VunglePub.getInstance().setAdReadyForTest(false, false);
        friends.showVungleAds("video", "heart");
        assertEquals(Arrays.asList(
                "onUnityAdsResult[skipped, rewardedVideo, gold]",
                "onUnityAdsResult[error, rewardedVideo, gold]",
                "onUnityAdsResult[skipped, rewardedVideo, heart]",
                "onUnityAdsResult[error, rewardedVideo, heart]"), calls);
    }
}
