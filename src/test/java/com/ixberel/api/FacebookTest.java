/*
 * Drives Pati's Facebook wrapper under Robolectric through login, friends, permissions, dialogs,
 * logout and unregister. It checks which callbacks fire when the login UI is canceled or the
 * session closes, and that work queued before a login runs once a session opens. Callbacks are
 * proxies that record each call as name and arguments, and sessions are opened directly with a
 * test token instead of a real login.
 */
package com.ixberel.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.LoginActivity;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.widget.WebDialog;
import com.ixberel.ilovepasta4gsp.GameTest;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Facebook as Pati joins it, up to the network: Graph requests are handed to an executor that never runs them. */
public class FacebookTest extends GameTest {
    /**
     * Graph request tasks the executor was given, in order; its size counts the requests sent.
     */
    private final List<Runnable> sent = new ArrayList<>();
    private Executor executor;
    private Facebook fb;

    @Before
    public void setUp() {
        executor = Settings.getExecutor();
        // Only FutureTask runnables are kept; anything else given to the executor is dropped
        // without running.
        Settings.setExecutor(r -> {
            if (r instanceof FutureTask) {
                sent.add(r); // a Graph request's task
            }
        });
        fb = Pati.getFacebookInstance();
    }

    @After
    public void tearDown() {
        Settings.setExecutor(executor);
        // Reset because one test points the domain at an invalid host.
        Settings.setFacebookDomain("facebook.com");
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().closeAndClearTokenInformation(); // the token cache outlives the test
        }
        // Clearing keeps the next test from starting with this test's session.
        Session.setActiveSession(null);
    }

    /** A callback of type c that records each call in calls. */
    @SuppressWarnings("unchecked")
    private <T> T rec(Class<T> c) {
        // Records the method name plus Arrays.toString of the arguments, such as
        // onLoginFailure[user canceled]; a call with no arguments records the name followed by
        // null, and every call returns null.
        return (T) Proxy.newProxyInstance(c.getClassLoader(), new Class<?>[] {c}, (p, m, a) -> {
            calls.add(m.getName() + Arrays.toString(a));
            return null;
        });
    }

    /** The login UI the session started; answering it canceled or closing the session ends the login. */
    private void endLogin(boolean cancel) {
        // Fails the test unless the next started activity is Facebook's LoginActivity.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
        if (cancel) {
            // A canceled result with no data, as when the player backs out.
            activity.onActivityResult(started.requestCode, Activity.RESULT_CANCELED, null);
        } else {
            // Closing instead of answering makes the open fail as CLOSED_LOGIN_FAILED.
            Session.getActiveSession().close();
        }
        idle();
    }

    /** An active session opened with a test token, as a login would leave it. */
    private void openSession() {
        Session session = new Session.Builder(activity).setApplicationId("YOUR_FACEBOOK_APP_ID").build();
        Session.setActiveSession(session);
        // Opening with an existing token grants public_profile and user_friends without any login
        // UI.
        session.open(AccessToken.createFromExistingAccessToken("token", null, null, AccessTokenSource.TEST_USER,
                Arrays.asList("public_profile", "user_friends")), null);
    }

    @Test
    public void loginFailsWhenTheLoginUiIsCanceledOrClosed() {
        fb.login(rec(FacebookCallback.Login.class));
        idle();
        // Nothing is reported while the login UI is still open.
        assertTrue(calls.isEmpty());
        endLogin(true);
        assertEquals(Arrays.asList("onLoginFailure[user canceled]"), calls);

        calls.clear();
        fb.login(rec(FacebookCallback.Login.class));
        endLogin(false);
        assertEquals(Arrays.asList("onLoginFailure[CLOSED_LOGIN_FAILED]"), calls);
        // A failed login sends no Graph request.
        assertTrue(sent.isEmpty());
    }

    @Test
    public void friendsFailWithTheSession() {
        fb.getFriend(rec(FacebookCallback.GetFriends.class));
        endLogin(true);
        fb.getFriend(rec(FacebookCallback.GetFriends.class));
        endLogin(false);
        // Friends report the same error text as login for both ways of ending.
        assertEquals(Arrays.asList("onGetFriendsFailure[user canceled]",
                "onGetFriendsFailure[CLOSED_LOGIN_FAILED]"), calls);
    }

    @Test
    public void dialogsFailWithTheSession() {
        // The call returns true even though the dialog first has to wait for a login.
        assertTrue(Pati.getInstance().showFacebookRequestDialog("t", "m",
                rec(Callback.FacebookDialogAction.class)));
        idle();
        assertEquals(Arrays.asList(), calls); // the dialog waits for the login
        endLogin(true);
        assertTrue(Pati.getInstance().showFacebookRequestDialog("t", "m",
                rec(Callback.FacebookDialogAction.class)));
        endLogin(false);
        // A canceled login gives canceled true with the SDK's text; a closed session gives
        // canceled false with an empty message.
        assertEquals(Arrays.asList("onFacebookDialogActionFailure[true, user canceled operation.]",
                "onFacebookDialogActionFailure[false, ]"), calls);
    }

    @Test
    public void queuedWorkRunsOnceWhenASessionOpens() {
        fb.login(rec(FacebookCallback.Login.class));
        Pati.getInstance().showFacebookRequestDialog("t", "m", rec(Callback.FacebookDialogAction.class));
        idle();
        assertTrue(sent.isEmpty());
        assertNull(ShadowDialog.getLatestDialog());

        openSession();
        // Passes the activity through pause and resume before the queued work is checked.
        controller.pause().resume();
        idle();
        // One Graph request, from the queued login; the dialog adds none and shows as a WebDialog.
        assertEquals(1, sent.size());
        assertTrue(ShadowDialog.getLatestDialog() instanceof WebDialog);
        assertTrue(fb.isGrantedPermission("user_friends"));

        // with the session open, requests go out at once
        fb.getPermissions(rec(FacebookCallback.GetPermissions.class));
        fb.unregister();
        idle();
        // The two calls each send one request at once, making three.
        assertEquals(3, sent.size());
        // No callbacks, since the recorded requests never run.
        assertTrue(calls.isEmpty());
    }

    @Test
    public void feedDialogWaitsForTheNewLoginThenGoesOn() {
        openSession();
        // Even with a session open, the feed dialog starts a new login before showing anything.
        assertTrue(Pati.getInstance().showFacebookFeedDialog("Pasta party", "caption", "description",
                "http://example.org", null, rec(Callback.FacebookDialogAction.class)));
        idle(); // the old session's late CLOSED change comes and goes
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertTrue(calls.isEmpty());

        openSession(); // the new login
        controller.pause().resume();
        idle();
        assertEquals(1, sent.size()); // the feed's login asks for the player
        Settings.setFacebookDomain("invalid"); // no network here
        // Running the request by hand makes it fail, and the failure reaches the dialog's callback
        // with canceled false.
        sent.get(0).run();
        idle();
        assertEquals(1, calls.size());
        assertTrue(calls.get(0).startsWith("onFacebookDialogActionFailure[false, "));
    }

    @Test
    public void logoutUnregisterAndPermissionsWithoutASession() {
        fb.getPermissions(rec(FacebookCallback.GetPermissions.class));
        endLogin(true);
        // A canceled login during getPermissions reports nothing, unlike login and friends.
        assertTrue(calls.isEmpty());

        openSession();
        fb.logout();
        assertTrue(Session.getActiveSession().isClosed());
        assertEquals(SessionState.CREATED, new Session(activity).getState()); // no cached token left
        // After logout no permission counts as granted.
        assertFalse(fb.isGrantedPermission("public_profile"));
        fb.unregister();
        idle();
        // Unregister without an open session starts no login and sends no request.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(sent.isEmpty());
    }
}
