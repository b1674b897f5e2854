/*
 * Covers MainActivity's lifecycle and the launch info PatiFriends hands to the game. GameTest has
 * already set up the activity, so the first test only checks what creation wired together and then
 * tears it down. The second test feeds a new intent to the live activity and reads the resulting
 * JSON launch info back.
 */
package com.ixberel.ilovepasta4gsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.ixberel.api.IAPGooglePlay;
import com.ixberel.api.Pati;
import com.mivivo.platform.PatiFriends;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;
import org.junit.Test;

/** The start: MainActivity from create to destroy, and the launch info it hands the game. */
public class MainActivityTest extends GameTest {
    @Test
    public void startsAndStops() {
        assertNotNull(IAPGooglePlay.getInstance());
        assertNotNull(Pati.getFacebookInstance());
        assertEquals("GOOG", Pati.getInstance().getMarket());
        assertTrue(activity.getGLSurfaceView() instanceof Cocos2dxGLSurfaceView);
        assertTrue(activity.findViewById(R.id.textField) instanceof EditText);
        assertEquals(activity, PatiFriends.getInstance().getMainActivity());
        // With the default launch intent the launch info is an empty JSON object, not an empty
        // string.
        assertEquals("{}", PatiFriends.getInstance().getLaunchInfo());

        controller.pause().stop().destroy();
    }

    @Test
    public void launchInfoComesFromTheIntent() throws Exception {
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting a notification first lets the last assertion show that handling the new intent
        // removes it.
        nm.notify(3, new android.app.Notification());

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("pasta://open?referrer=friend%20a"));
        intent.putExtra("notificationContent", "{\"msg\":\"hi\"}");
        intent.putExtra("count", 2);
        controller.newIntent(intent);

        JSONObject info = new JSONObject(PatiFriends.getInstance().getLaunchInfo());
        // The referrer is expected still percent-encoded, "friend%20a", not decoded to a space.
        assertEquals("friend%20a", info.getString("referrer"));
        assertEquals("{\"msg\":\"hi\"}", info.getString("notificationContent"));
        // The int extra is absent while the string extra is present, so not every extra is copied
        // into the launch info.
        assertTrue(!info.has("count"));
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }
}
