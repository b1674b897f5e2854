// Test-facing state of the Kakao SDK stand-ins (not a Kakao SDK class): there is no Kakao service
// here, so the account, friends, chat rooms and request outcomes are what a test sets, and the
// messages "sent" are recorded for the test to read. Default (and after reset): no account.
package com.kakao.auth;

import android.graphics.Bitmap;

import com.kakao.friends.response.model.FriendInfo;
import com.kakao.kakaotalk.callback.TalkResponseCallback;
import com.kakao.kakaotalk.response.KakaoTalkProfile;
import com.kakao.kakaotalk.response.model.ChatInfo;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class KakaoStandIn {
    /** How a request answers. */
    public enum Outcome {
        SUCCESS, FAILURE, SESSION_CLOSED, NOT_SIGNED_UP, NOT_KAKAOTALK_USER
    }

    /** The requests the stand-ins answer; the talk ones need a KakaoTalk profile. */
    public enum Request {
        ME(false), SIGN_UP(false), TALK_PROFILE(true), LOGOUT(false),
        REGISTERED_FRIENDS(false), INVITABLE_FRIENDS(false), MULTICHAT_LIST(true),
        SEND_GAME_MESSAGE(true), SEND_INVITE_MESSAGE(true), SEND_MULTICHAT_MESSAGE(true),
        SEND_IMAGE_MESSAGE(true), MESSAGE_BLOCK_DIALOG(false);

        final boolean talk;

        Request(boolean talk) {
            this.talk = talk;
        }
    }

    /** One message a send request accepted: kind is "game", "invite", "multichat" or "image". */
    public static final class SentMessage {
        public final String kind;
        public final FriendInfo friend;
        public final ChatInfo chat;
        public final String templateId;
        public final Map<String, String> meta;
        public final Bitmap image;

        public SentMessage(String kind, FriendInfo friend, ChatInfo chat, String templateId,
                Map<String, String> meta, Bitmap image) {
            this.kind = kind;
            this.friend = friend;
            this.chat = chat;
            this.templateId = templateId;
            this.meta = meta;
            this.image = image;
        }
    }

    /** Errors given to onFailure when the callback has no method for the outcome. */
    public static final int SESSION_CLOSED_CODE = -401;
    public static final int NOT_SIGNED_UP_CODE = -402;
    public static final int NOT_KAKAOTALK_USER_CODE = -403;

    private static String accessToken;
    private static UserProfile userProfile;
    private static KakaoTalkProfile talkProfile;
    private static boolean signedUp;
    private static boolean sessionOpen;
    private static List<FriendInfo> registeredFriends;
    private static List<FriendInfo> invitableFriends;
    private static List<ChatInfo> chatRooms;
    private static Outcome outcome;
    private static Map<Request, Outcome> requestOutcomes;
    private static ErrorResult failure;
    private static List<SentMessage> sentMessages;

    static {
        defaults();
    }

    private KakaoStandIn() {
    }

    /** Back to the defaults: no account, closed session, no callbacks, nothing sent. */
    public static void reset() {
        defaults();
        Session.reset();
        KakaoSDK.reset();
    }

    private static void defaults() {
        accessToken = null;
        userProfile = null;
        talkProfile = null;
        signedUp = true;
        sessionOpen = false;
        registeredFriends = new ArrayList<FriendInfo>();
        invitableFriends = new ArrayList<FriendInfo>();
        chatRooms = new ArrayList<ChatInfo>();
        outcome = Outcome.SUCCESS;
        requestOutcomes = new EnumMap<Request, Outcome>(Request.class);
        failure = new ErrorResult(-1, "Kakao request failed");
        sentMessages = new ArrayList<SentMessage>();
    }

    /**
     * Gives the device a Kakao account (accessToken null: none, and the session closes).
     * talkProfile null means the user is not a KakaoTalk user.
     */
    public static void setAccount(String token, UserProfile profile, KakaoTalkProfile talk) {
        if (token != null && profile == null) {
            throw new IllegalArgumentException("an account needs a user profile");
        }
        accessToken = token;
        userProfile = token == null ? null : profile;
        talkProfile = token == null ? null : talk;
        if (token == null) {
            sessionOpen = false;
        }
    }

    public static String getAccessToken() {
        return accessToken;
    }

    public static UserProfile getUserProfile() {
        return userProfile;
    }

    public static KakaoTalkProfile getTalkProfile() {
        return talkProfile;
    }

    /** Whether the user is signed up to the game (default true); requestMe checks it. */
    public static void setSignedUp(boolean value) {
        signedUp = value;
    }

    public static boolean isSignedUp() {
        return signedUp;
    }

    /** Session.open sets this; a test may also open the session of an account directly. */
    public static void setSessionOpen(boolean open) {
        if (open && accessToken == null) {
            throw new IllegalStateException("no Kakao account to open a session for");
        }
        sessionOpen = open;
    }

    public static boolean isSessionOpen() {
        return sessionOpen;
    }

    public static void setRegisteredFriends(FriendInfo... friends) {
        registeredFriends = new ArrayList<FriendInfo>(Arrays.asList(friends));
    }

    public static List<FriendInfo> getRegisteredFriends() {
        return Collections.unmodifiableList(registeredFriends);
    }

    public static void setInvitableFriends(FriendInfo... friends) {
        invitableFriends = new ArrayList<FriendInfo>(Arrays.asList(friends));
    }

    public static List<FriendInfo> getInvitableFriends() {
        return Collections.unmodifiableList(invitableFriends);
    }

    public static void setChatRooms(ChatInfo... rooms) {
        chatRooms = new ArrayList<ChatInfo>(Arrays.asList(rooms));
    }

    public static List<ChatInfo> getChatRooms() {
        return Collections.unmodifiableList(chatRooms);
    }

    /** How every request answers while the session is open (default SUCCESS). */
    public static void setOutcome(Outcome value) {
        outcome = value;
    }

    /** How one request answers, over the general outcome; null removes the override. */
    public static void setOutcome(Request request, Outcome value) {
        if (value == null) {
            requestOutcomes.remove(request);
        } else {
            requestOutcomes.put(request, value);
        }
    }

    /** The error a FAILURE outcome reports. */
    public static void setFailure(int code, String message) {
        failure = new ErrorResult(code, message);
    }

    /** The messages send requests accepted, oldest first. */
    public static List<SentMessage> getSentMessages() {
        return Collections.unmodifiableList(sentMessages);
    }

    // The rest is for the stand-ins themselves.

    public static void recordSent(SentMessage message) {
        sentMessages.add(message);
    }

    /** The outcome of a request now: a closed session first, then the set outcome and state. */
    public static Outcome outcomeFor(Request request) {
        if (!sessionOpen) {
            return Outcome.SESSION_CLOSED;
        }
        Outcome result = requestOutcomes.containsKey(request) ? requestOutcomes.get(request) : outcome;
        if (result == Outcome.SUCCESS) {
            if (request == Request.ME && !signedUp) {
                return Outcome.NOT_SIGNED_UP;
            }
            if (request.talk && talkProfile == null) {
                return Outcome.NOT_KAKAOTALK_USER;
            }
        }
        return result;
    }

    public static ErrorResult errorFor(Outcome value) {
        switch (value) {
            case SESSION_CLOSED:
                return new ErrorResult(SESSION_CLOSED_CODE, "Kakao session is closed");
            case NOT_SIGNED_UP:
                return new ErrorResult(NOT_SIGNED_UP_CODE, "not signed up to the game");
            case NOT_KAKAOTALK_USER:
                return new ErrorResult(NOT_KAKAOTALK_USER_CODE, "not a KakaoTalk user");
            default:
                return failure;
        }
    }

    /** Answers a non-success outcome through the most specific method the callback has. */
    public static void answerFailure(ResponseCallback<?> callback, Outcome value) {
        if (value == Outcome.SESSION_CLOSED && callback instanceof ApiResponseCallback) {
            ((ApiResponseCallback<?>) callback).onSessionClosed(errorFor(value));
        } else if (value == Outcome.NOT_SIGNED_UP && callback instanceof ApiResponseCallback) {
            ((ApiResponseCallback<?>) callback).onNotSignedUp();
        } else if (value == Outcome.NOT_KAKAOTALK_USER && callback instanceof TalkResponseCallback) {
            ((TalkResponseCallback<?>) callback).onNotKakaoTalkUser();
        } else {
            callback.onFailure(errorFor(value));
        }
    }
}
