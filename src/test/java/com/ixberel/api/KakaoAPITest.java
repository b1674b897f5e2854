/*
 * Drives the Kakao adapter obtained from Pati against KakaoStandIn: each test sets its account,
 * session, friend lists, chat rooms or per-request outcomes, then calls the adapter. Every adapter
 * call reports to a callback that appends "ok:" or "fail:" plus its payload to the calls list
 * inherited from GameTest. last() then checks each call on its own. initKakao resets KakaoStandIn
 * and the recorded stores before making a fresh adapter, and resetKakao resets KakaoStandIn again,
 * so no state leaks into the next test. A Robolectric shadow records each purchase validation
 * request instead of running it.
 */
package com.ixberel.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.ixberel.ilovepasta4gsp.GameTest;
import com.kakao.auth.KakaoStandIn;
import com.kakao.friends.response.model.FriendInfo;
import com.kakao.kakaotalk.response.KakaoTalkProfile;
import com.kakao.kakaotalk.response.model.ChatInfo;
import com.kakao.usermgmt.response.model.UserProfile;
import com.kakao.util.helper.SystemInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Kakao through Pati's KakaoAPI: login, friends, chat rooms, messages, story, block dialog, payment. */
@Config(shadows = KakaoAPITest.ShadowNativePayment.class)
public class KakaoAPITest extends GameTest {
    /** libpatisdk's validatePurchase: records the store it was asked for. */
    @Implements(NativeSupport.NativePayment.class)
    public static class ShadowNativePayment {
        /**
         * Static because the shadowed method is static, so initKakao must clear it. Each entry is
         * the purchase JSON text followed directly by the store name, so an empty purchase for
         * kakaogshop reads "{}kakaogshop".
         */
        static final List<String> stores = new ArrayList<String>();

        @Implementation
        protected static void validatePurchase(JSONObject purchase, String store) {
            stores.add(purchase + store);
        }
    }

    private KakaoAPIVersionAdapter kakao;
    /**
     * The prefixes keep success and failure apart in one list: tests strip three characters for
     * "ok:" and five for "fail:" before parsing the JSON payload.
     */
    private final Callback.KakaoCallback cb = new Callback.KakaoCallback() {
        public void onKakaoCallbackSuccess(String result) {
            calls.add("ok:" + result);
        }

        public void onKakaoCallbackFailure(String error) {
            calls.add("fail:" + error);
        }
    };

    @Before
    public void initKakao() {
        // Reset comes before initKakao so the new adapter sees no account or session left from an
        // earlier test.
        KakaoStandIn.reset();
        ShadowNativePayment.stores.clear();
        Pati.getInstance().initKakao("client", "secret");
        kakao = Pati.getKakaoInstance();
    }

    @After
    public void resetKakao() {
        KakaoStandIn.reset();
    }

    /**
     * Results may be posted to the main looper, so idle() runs them first. The assertion message
     * prints the whole list when zero or several callbacks fired. Removing the entry leaves calls
     * empty for the next check.
     */
    private String last() {
        idle();
        assertEquals(calls.toString(), 1, calls.size());
        return calls.remove(0);
    }

    /**
     * The user profile carries ids 7 and 12345, uuid "uu-7" and a msg_blocked property of "false".
     * loginRules passes a null talk profile to show a login still succeeds without one.
     */
    private static void account(KakaoTalkProfile talk) {
        HashMap<String, String> props = new HashMap<String, String>();
        props.put("msg_blocked", "false");
        KakaoStandIn.setAccount("tok", new UserProfile(7, 12345, "uu-7", props), talk);
    }

    /**
     * Fails the test unless login succeeds, then parses the JSON after the three-character "ok:"
     * prefix.
     */
    private JSONObject loginOk(Callback.KakaoCallback callback) throws Exception {
        kakao.login(callback);
        String r = last();
        assertTrue(r, r.startsWith("ok:"));
        return new JSONObject(r.substring(3));
    }

    @Test
    public void loginLogoutUnregister() throws Exception {
        // With no account set yet, login fails with status -711; only the text after "fail:" is
        // parsed.
        assertEquals("2", kakao.getVersion());
        kakao.login(cb);
        JSONObject err = new JSONObject(last().substring(5));
        assertEquals(-711, err.getInt("status"));
        assertEquals("no Kakao account on this device", err.getString("message"));

        account(new KakaoTalkProfile("Pasta", "http://img/p"));
        JSONObject me = loginOk(cb);
        // The userinfo ids come back as strings even though account() gave numbers: 12345 appears
        // as user_id and 7 as user_game_id.
        assertEquals("tok", me.getString("accesstoken"));
        assertEquals(SystemInfo.getKAHeader(), me.getString("ktheader"));
        JSONObject info = me.getJSONObject("userinfo");
        assertEquals("Pasta", info.getString("nickname"));
        assertEquals("12345", info.getString("user_id"));
        assertEquals("7", info.getString("user_game_id"));
        assertEquals("uu-7", info.getString("user_uuid"));
        assertEquals("http://img/p", info.getString("profile_image_url"));
        assertEquals("false", info.getString("msg_blocked"));

        // logout and unregister both close the session and answer with an empty success payload.
        // The login in between gives unregister an open session to work on.
        kakao.logout(cb);
        assertEquals("ok:", last());
        assertFalse(KakaoStandIn.isSessionOpen());
        loginOk(cb);
        kakao.unregister(cb);
        assertEquals("ok:", last());
        assertFalse(KakaoStandIn.isSessionOpen());
        kakao.logout(cb); // no session left: the logout fails to its own callback
        assertEquals(KakaoStandIn.SESSION_CLOSED_CODE, new JSONObject(last().substring(5)).getInt("status"));
    }

    @Test
    public void friendsChatRoomsAndMessages() throws Exception {
        account(new KakaoTalkProfile("Pasta", ""));
        KakaoStandIn.setSessionOpen(true);
        // Ann is in the registered list with both flags true, Bob in the invitable list with both
        // false; the answer reports msg_blocked false for Ann and true for Bob.
        KakaoStandIn.setRegisteredFriends(new FriendInfo(11, 111, "u11", "Ann", "http://a", true, true));
        KakaoStandIn.setInvitableFriends(new FriendInfo(22, 222, "u22", "Bob", "http://b", false, false));
        KakaoStandIn.setChatRooms(new ChatInfo(5, "Room", "http://r", 3));
        HashMap<String, Object> meta = new HashMap<String, Object>();
        // An integer metadata value; the recorded message holds it as the string "1".
        meta.put("n", 1);

        kakao.getFriends(cb);
        JSONObject friends = new JSONObject(last().substring(3));
        JSONObject ann = friends.getJSONArray("app_friends_info").getJSONObject(0);
        assertEquals("Ann", ann.getString("nickname"));
        assertEquals("111", ann.getString("user_id"));
        assertEquals("11", ann.getString("user_game_id"));
        assertFalse(ann.getBoolean("msg_blocked"));
        JSONObject bob = friends.getJSONArray("friends_info").getJSONObject(0);
        assertEquals("u22", bob.getString("user_uuid"));
        assertTrue(bob.getBoolean("msg_blocked"));

        // Both sends succeed only because getFriends ran first. Ann's key yields a "game" message
        // and Bob's an "invite" message, as the checks at the end show.
        kakao.sendLinkMessage("11", "t1", meta, cb);
        assertEquals("ok:", last());
        kakao.sendLinkMessage("22", "t2", meta, cb);
        assertEquals("ok:", last());

        kakao.getChatRooms(cb);
        JSONObject room = new JSONArray(last().substring(3)).getJSONObject(0);
        assertEquals("5", room.getString("chatId"));
        assertEquals("Room", room.getString("title"));
        assertEquals(3, room.getInt("memberCount"));
        // Chat id 5 comes from the getChatRooms answer just above. The JSON metadata string is
        // recorded as a map of strings, so 2 becomes "2".
        kakao.sendMessageToChatRoom("5", "t3", "{\"k\":2}", cb);
        assertEquals("ok:", last());

        // A real 8x6 PNG on disk gives sendMessageWithImage a file to load; the recorded width of
        // 8 shows it was decoded.
        File png = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        kakao.sendMessageWithImage("11", "t4", png.getPath(), meta, cb);
        assertEquals("ok:", last());

        List<KakaoStandIn.SentMessage> sent = KakaoStandIn.getSentMessages();
        // The four successful sends are recorded in call order: game, invite, multichat, image.
        assertEquals(4, sent.size());
        assertEquals("game", sent.get(0).kind);
        assertEquals("Ann", sent.get(0).friend.getProfileNickname());
        assertEquals(Collections.singletonMap("n", "1"), sent.get(0).meta);
        assertEquals("invite", sent.get(1).kind);
        assertEquals("t2", sent.get(1).templateId);
        assertEquals("multichat", sent.get(2).kind);
        assertEquals(5, sent.get(2).chat.getChatId());
        assertEquals(Collections.singletonMap("k", "2"), sent.get(2).meta);
        assertEquals("image", sent.get(3).kind);
        assertEquals(8, sent.get(3).image.getWidth());
    }

    @Test
    public void storyBlockDialogCashProductsAndPurchase() throws Exception {
        account(new KakaoTalkProfile("Pasta", ""));
        KakaoStandIn.setSessionOpen(true);
        // Story posting fails here with an errorCode field of -999 rather than a status field.
        kakao.postKakaoStory("/x.png", "hi", cb);
        assertEquals(-999, new JSONObject(last().substring(5)).getInt("errorCode"));
        kakao.showKakaoMessageBlockDialog(cb);
        assertEquals("ok:", last());

        JSONObject products = new JSONObject("{\"gem\":{\"productid\":\"kk.gem\"}}");
        JSONObject[] got = new JSONObject[1];
        // The listener gets the very instance passed in, which assertSame checks instead of
        // comparing contents.
        kakao.retrieveCashProducts(products, p -> got[0] = p);
        assertSame(products, got[0]);

        // Delivering request code 2001 and then calling onPurchaseCallbackReady yields two
        // validatePurchase calls; the second is an empty purchase for the kakaogshop store.
        activity.onActivityResult(2001, Activity.RESULT_OK, new Intent());
        kakao.onPurchaseCallbackReady();
        assertEquals(2, ShadowNativePayment.stores.size());
        assertEquals("{}kakaogshop", ShadowNativePayment.stores.get(1));

        // the v1 flavour is the same API answering version "1"
        Pati.getInstance().initKakao_v1("client", "secret");
        // The adapter is read from Pati again rather than from the kakao field, which was taken
        // before initKakao_v1.
        assertEquals("1", Pati.getKakaoInstance().getVersion());
        Pati.getKakaoInstance().showKakaoMessageBlockDialog(cb);
        assertEquals("ok:", last());
    }

    @Test
    public void receiverChecks() throws Exception {
        account(new KakaoTalkProfile("Pasta", ""));
        KakaoStandIn.setSessionOpen(true);
        HashMap<String, Object> meta = new HashMap<String, Object>();
        // The full expected callback string for an unknown receiver, compared as a whole.
        String wrongId = "fail:{\"status\":-711,\"message\":\"wrong receiver id\"}";

        // No getFriends has run, so no receiver key is known and the send fails. Likewise the chat
        // room send fails because getChatRooms has not loaded a list.
        kakao.sendLinkMessage("11", "t", meta, cb);
        assertEquals(wrongId, last());
        kakao.sendMessageToChatRoom("5", "t", "{}", cb);
        assertEquals("fail:{\"status\":-999,\"message\":\"not load chatroom list\"}", last());

        // keys: id, else service user id, else uuid
        KakaoStandIn.setRegisteredFriends(new FriendInfo(11, 111, "u11", "Ann", "", true, true),
                new FriendInfo(0, 222, "u22", "Bob", "", true, true));
        // Traced through the key rule: Ann keys as 11, Bob (id 0) as 222, and Cy (both ids 0) as
        // u33.
        KakaoStandIn.setInvitableFriends(new FriendInfo(0, 0, "u33", "Cy", "", true, false));
        kakao.getFriends(cb);
        // The friend list is loaded only to fill the receiver keys; its payload is dropped.
        last();
        for (String key : new String[] {"11", "222", "u33"}) {
            kakao.sendLinkMessage(key, "t", meta, cb);
            assertEquals(key, "ok:", last());
        }
        // 111 is Ann's service user id, but since her id is non-zero only 11 addresses her.
        kakao.sendLinkMessage("111", "t", meta, cb);
        assertEquals(wrongId, last());
        // Cy comes only from the invitable list, so an image message to u33 is refused.
        kakao.sendMessageWithImage("u33", "t", "/x.png", meta, cb);
        assertEquals("fail:{\"status\":-711,\"message\":\"not registered user\"}", last());
        // An empty image path is rejected even for a registered receiver.
        kakao.sendMessageWithImage("11", "t", "", meta, cb);
        assertEquals("fail:{\"status\":-711,\"message\":\"wrong image\"}", last());

        // a new list replaces the old one
        KakaoStandIn.setRegisteredFriends(new FriendInfo(44, 444, "u44", "Di", "", true, true));
        // Reloading drops Ann's key 11. The sent count of 3 covers only the loop's three
        // successful sends.
        kakao.getFriends(cb);
        last();
        kakao.sendLinkMessage("11", "t", meta, cb);
        assertEquals(wrongId, last());
        assertEquals(3, KakaoStandIn.getSentMessages().size());
    }

    @Test
    public void loginRules() throws Exception {
        account(new KakaoTalkProfile("Pasta", ""));
        List<String> first = new ArrayList<String>();
        Callback.KakaoCallback firstCb = new Callback.KakaoCallback() {
            public void onKakaoCallbackSuccess(String result) {
                first.add("ok");
            }

            public void onKakaoCallbackFailure(String error) {
                first.add(error);
            }
        };
        // the game calls from its GL thread: the first login waits on the UI thread
        Thread gl = new Thread(() -> {
            // The second login, made while the first is still pending, fails at once with -718 on
            // this thread.
            kakao.login(firstCb);
            kakao.login(cb);
        });
        gl.start();
        gl.join(5000);
        // Read straight from calls, not through last(). Idling here would also finish the pending
        // first login before first could be checked as empty.
        assertEquals(-718, new JSONObject(calls.remove(0).substring(5)).getInt("status"));
        assertTrue(first.isEmpty());
        // Running the main looper completes the first login, which reports only to firstCb.
        idle();
        assertEquals(Collections.singletonList("ok"), first);
        // A new login now succeeds, so the finished one no longer blocks further attempts.
        loginOk(cb);

        // With the account not signed up and sign-up forced to fail, login fails with status -1.
        KakaoStandIn.setSignedUp(false);
        KakaoStandIn.setOutcome(KakaoStandIn.Request.SIGN_UP, KakaoStandIn.Outcome.FAILURE);
        kakao.login(cb); // a failed sign-up ends the login, so the next one goes through
        assertEquals(-1, new JSONObject(last().substring(5)).getInt("status"));
        // A null outcome lets sign-up succeed, after which KakaoStandIn reports the account as
        // signed up.
        KakaoStandIn.setOutcome(KakaoStandIn.Request.SIGN_UP, null);
        loginOk(cb);
        assertTrue(KakaoStandIn.isSignedUp());

        // With no talk profile the nickname falls back to an empty string, while user_id still
        // comes from the user profile.
        account(null);
        JSONObject info = loginOk(cb).getJSONObject("userinfo");
        assertEquals("", info.getString("nickname"));
        assertEquals("12345", info.getString("user_id"));
    }
}
