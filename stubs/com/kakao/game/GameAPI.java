// Stand-in for the Kakao SDK's game API: no Kakao service here; each request answers at once,
// through the callback given, from KakaoStandIn (the account, friends and chat rooms a test set,
// or the outcome it chose). Sent messages are recorded there instead of going anywhere.
package com.kakao.game;

import android.app.Activity;
import android.graphics.Bitmap;

import com.kakao.auth.ApiResponseCallback;
import com.kakao.auth.KakaoStandIn;
import com.kakao.auth.KakaoStandIn.Outcome;
import com.kakao.auth.KakaoStandIn.Request;
import com.kakao.friends.response.FriendsResponse;
import com.kakao.friends.response.model.FriendInfo;
import com.kakao.kakaotalk.callback.TalkResponseCallback;
import com.kakao.kakaotalk.response.ChatListResponse;
import com.kakao.kakaotalk.response.KakaoTalkProfile;
import com.kakao.kakaotalk.response.model.ChatInfo;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.usermgmt.callback.LogoutResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameAPI {
    /** Signs the user up to the game and answers the user id. */
    public static void requestSignUp(ApiResponseCallback<Long> callback, Map<String, String> properties) {
        Outcome outcome = KakaoStandIn.outcomeFor(Request.SIGN_UP);
        if (outcome == Outcome.SUCCESS) {
            KakaoStandIn.setSignedUp(true);
            callback.onSuccess(KakaoStandIn.getUserProfile().getId());
        } else {
            KakaoStandIn.answerFailure(callback, outcome);
        }
    }

    public static void requestTalkProfile(TalkResponseCallback<KakaoTalkProfile> callback) {
        Outcome outcome = KakaoStandIn.outcomeFor(Request.TALK_PROFILE);
        if (outcome == Outcome.SUCCESS) {
            callback.onSuccess(KakaoStandIn.getTalkProfile());
        } else {
            KakaoStandIn.answerFailure(callback, outcome);
        }
    }

    /** Closes the session; the account stays for a later login. */
    public static void requestLogout(LogoutResponseCallback callback) {
        Outcome outcome = KakaoStandIn.outcomeFor(Request.LOGOUT);
        if (outcome == Outcome.SUCCESS) {
            KakaoStandIn.setSessionOpen(false);
            callback.onCompleteLogout();
        } else {
            callback.onFailure(KakaoStandIn.errorFor(outcome));
        }
    }

    public static void requestRegisteredFriends(ResponseCallback<FriendsResponse> callback,
            RegisteredFriendContext context) {
        Outcome outcome = KakaoStandIn.outcomeFor(Request.REGISTERED_FRIENDS);
        if (outcome == Outcome.SUCCESS) {
            callback.onSuccess(new FriendsResponse(
                    page(KakaoStandIn.getRegisteredFriends(), context.offset, context.limit)));
        } else {
            KakaoStandIn.answerFailure(callback, outcome);
        }
    }

    public static void requestInvitableFriends(ResponseCallback<FriendsResponse> callback,
            InvitableFriendContext context) {
        Outcome outcome = KakaoStandIn.outcomeFor(Request.INVITABLE_FRIENDS);
        if (outcome == Outcome.SUCCESS) {
            callback.onSuccess(new FriendsResponse(
                    page(KakaoStandIn.getInvitableFriends(), context.offset, context.limit)));
        } else {
            KakaoStandIn.answerFailure(callback, outcome);
        }
    }

    public static void requestMultiChatList(TalkResponseCallback<ChatListResponse> callback,
            GameMultichatContext context) {
        Outcome outcome = KakaoStandIn.outcomeFor(Request.MULTICHAT_LIST);
        if (outcome == Outcome.SUCCESS) {
            // The context's filter is ignored, unlike the SDK, where it narrows which chat rooms
            // are listed; every stored room is paged by offset and limit alone.
            callback.onSuccess(new ChatListResponse(
                    page(KakaoStandIn.getChatRooms(), context.offset, context.limit)));
        } else {
            KakaoStandIn.answerFailure(callback, outcome);
        }
    }

    public static void requestSendGameMessage(TalkResponseCallback<Boolean> callback,
            FriendInfo friend, String templateId, Map<String, String> meta) {
        send(callback, Request.SEND_GAME_MESSAGE, "game", friend, null, templateId, meta, null);
    }

    public static void requestSendInviteMessage(TalkResponseCallback<Boolean> callback,
            FriendInfo friend, String templateId, Map<String, String> meta) {
        send(callback, Request.SEND_INVITE_MESSAGE, "invite", friend, null, templateId, meta, null);
    }

    public static void requestSendMultiChatMessage(TalkResponseCallback<Boolean> callback,
            ChatInfo chat, String templateId, Map<String, String> meta) {
        send(callback, Request.SEND_MULTICHAT_MESSAGE, "multichat", null, chat, templateId, meta, null);
    }

    public static void requestSendImageMessage(TalkResponseCallback<Boolean> callback,
            FriendInfo friend, String templateId, Map<String, String> meta, Bitmap image) {
        send(callback, Request.SEND_IMAGE_MESSAGE, "image", friend, null, templateId, meta, image);
    }

    /** No dialog is shown here: it answers true at once. */
    public static void showMessageBlockDialog(Activity activity, ResponseCallback<Boolean> callback) {
        Outcome outcome = KakaoStandIn.outcomeFor(Request.MESSAGE_BLOCK_DIALOG);
        if (outcome == Outcome.SUCCESS) {
            callback.onSuccess(true);
        } else {
            KakaoStandIn.answerFailure(callback, outcome);
        }
    }

    private static void send(TalkResponseCallback<Boolean> callback, Request request, String kind,
            FriendInfo friend, ChatInfo chat, String templateId, Map<String, String> meta, Bitmap image) {
        Outcome outcome = KakaoStandIn.outcomeFor(request);
        if (outcome == Outcome.SUCCESS) {
            Map<String, String> copy = meta == null ? null : new HashMap<String, String>(meta);
            KakaoStandIn.recordSent(
                    new KakaoStandIn.SentMessage(kind, friend, chat, templateId, copy, image));
            callback.onSuccess(true);
        } else {
            KakaoStandIn.answerFailure(callback, outcome);
        }
    }

    private static <T> List<T> page(List<T> all, int offset, int limit) {
        int from = Math.min(Math.max(offset, 0), all.size());
        int to = Math.min(from + Math.max(limit, 0), all.size());
        return new ArrayList<T>(all.subList(from, to));
    }
}
