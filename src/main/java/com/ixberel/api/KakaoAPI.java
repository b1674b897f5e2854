/*
 * Bridges the Kakao game SDK to the callback interface of the base adapter, turning each SDK
 * response into either a JSON string or an error payload passed to a KakaoCallback. The
 * constructor configures the SDK and registers a session listener. login stores the caller's
 * callback in _curLoginCallback and opens the session; the listener then drives requestMe, which
 * may sign the user up and retry before reporting the access token and profile. getFriends and
 * getChatRooms cache SDK friend and chat objects in maps keyed by id, so they must succeed before
 * the send methods, which look receivers up there. Most SDK calls start inside runOnUiThread on
 * _context, which must be an Activity.
 */
package com.ixberel.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.kakao.auth.ApiResponseCallback;
import com.kakao.auth.ApprovalType;
import com.kakao.auth.AuthType;
import com.kakao.auth.IApplicationConfig;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.ISessionConfig;
import com.kakao.auth.KakaoAdapter;
import com.kakao.auth.KakaoSDK;
import com.kakao.auth.Session;
import com.kakao.friends.response.FriendsResponse;
import com.kakao.friends.response.model.FriendInfo;
import com.kakao.game.GameAPI;
import com.kakao.game.GameMultichatContext;
import com.kakao.game.InvitableFriendContext;
import com.kakao.game.RegisteredFriendContext;
import com.kakao.kakaotalk.ChatFilterBuilder;
import com.kakao.kakaotalk.callback.TalkResponseCallback;
import com.kakao.kakaotalk.response.ChatListResponse;
import com.kakao.kakaotalk.response.KakaoTalkProfile;
import com.kakao.kakaotalk.response.model.ChatInfo;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;
import com.kakao.util.exception.KakaoException;
import com.kakao.util.helper.SystemInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KakaoAPI extends KakaoAPIVersionAdapter {
    
    /**
     * Maps each product key to its "productid" string; rebuilt on each retrieveCashProducts call.
     */
    private HashMap<String, String> _cashProducts;
    /**
     * Friends from the last successful getFriends, keyed by the id chosen in
     * buildFriendsInfoArray. It is null until then, and sendLinkMessage and sendMessageWithImage
     * treat that as an unknown receiver.
     */
    private HashMap<String, FriendInfo> _friendInfo;
    /**
     * Chat rooms from the last getChatRooms success, keyed by the chat id string. It is null until
     * then, and sendMessageToChatRoom reports -999 in that case.
     */
    private HashMap<String, ChatInfo> _chatRoomInfo;    
    /**
     * Callback of the login in progress. A non-null value makes a second login fail with -718, and
     * each success or failure report to it is followed by setting it back to null.
     */
    private Callback.KakaoCallback _curLoginCallback;
    /**
     * Kept so that onDestory can remove the exact listener instance added in the constructor.
     */
    private ISessionCallback _sessionCallback;
    
    private final int RESULT_CODE_PAYMENT_SUCCESS = 86;
    private final int RESULT_CODE_PAYMENT_FAIL = 87;
    
    public KakaoAPI(Context context, String clientID, String clientSecret) {
        super(context, clientID, clientSecret);
        
        // Configures the SDK with session options, plus an Activity and a Context that are both
        // served from _context.
        KakaoSDK.init(new KakaoAdapter() {
            @Override
            public ISessionConfig getSessionConfig() {
                ISessionConfig config = new ISessionConfig() {
                    @Override  // 인증 타입
                    public AuthType[] getAuthTypes() {
                        // Only the KakaoTalk login is offered, and login below passes the same
                        // type to Session.open.
                        return new AuthType[]{AuthType.KAKAO_TALK};
                    }
        
                    @Override  // WebView Timer 지속 여부
                    public boolean isUsingWebviewTimer() {
                        return false;
                    }
        
                    @Override
                    public ApprovalType getApprovalType() {
                        return ApprovalType.INDIVIDUAL;
                    }
        
                    @Override
                    public boolean isSaveFormData() {
                        return true;
                    }            
                };
                
                return config;
            }
        
            @Override
            public IApplicationConfig getApplicationConfig() {
                IApplicationConfig config = new IApplicationConfig() { // Application이 가지고 있는 정보를 알려줌
                    @Override
                    public Activity getTopActivity() {
                        // The cast means _context must be an Activity; otherwise this throws
                        // ClassCastException when the SDK asks for the top activity.
                        return (Activity)_context;
                    }
        
                    @Override
                    public Context getApplicationContext() {
                        return _context;
                    }
                };
                
                return config;
            }
        });
        
        _sessionCallback = new ISessionCallback() {            
            @Override
            public void onSessionOpened() {
                // Only a pending login triggers the profile fetch; a session that opens with no
                // login waiting produces no callback at all.
                if (_curLoginCallback != null) {
                    requestMe();
                }
            }
            
            @Override
            public void onSessionOpenFailed(KakaoException exception) {
                // A null exception and a null message both leave the message as an empty string.
                String msg = "";
                if (exception != null) {
                    if (exception.getMessage() != null) {
                        msg = exception.getMessage();
                    }                    
                }
                
                Log.e("libpatisdk", "session open failed : " + msg);
                // The failure goes to the pending login with code -711 and clears it; with no
                // login pending, only the log line remains.
                CallLoginFailure(-711, msg);
            }
        };
        // The listener is added to the shared current session, and onDestory removes it.
        Session.getCurrentSession().addCallback(_sessionCallback);
    }
    
    @Override
    public String getVersion() {
        return "2";
    }
    
    @Override
    public void onPause() {
        // do nothing
    }
    
    @Override
    public void onResume() {
        // do nothing
    }
    
    @Override
    public void onStop() {
        // do nothing
    }
    
    @Override
    public void onDestory() {
        // Removing the listener stops later session events from calling back into this instance.
        Session.getCurrentSession().removeCallback(_sessionCallback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2001 is handled as the return from payment: the purchase is revalidated
        // with an empty JSON object under "kakaogshop", and resultCode and data are not read.
        // Every other code goes to the session, so a KakaoTalk login started by login can finish.
        if (requestCode == 2001) {
            NativeSupport.NativePayment.validatePurchase(new JSONObject(), "kakaogshop");
        }
        else {
            Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data);
        }
    }
    
    /**
     * The failure payload is {"status": code, "message": message}. If building it throws, a fixed
     * -500 payload using errorCode and errorMsg keys is sent instead, so receivers may see either
     * shape.
     */
    private void CallFailure(
            Callback.KakaoCallback callback,
            int code,
            String message) {
        try {
            JSONObject json = new JSONObject();
            json.put("status", code);
            json.put("message", message);
            
            callback.onKakaoCallbackFailure(json.toString());
        }
        catch (JSONException e) {
            callback.onKakaoCallbackFailure(
                    "{ \"errorCode\":-500, \"errorMsg\":\"invalid json in kakao\", \"otherInfos\":{} }");
        }        
    }
    
    /**
     * Does nothing when no login is pending; clearing the field afterwards lets the next login
     * start.
     */
    private void CallLoginFailure(
            int code,
            String message) {
        if (_curLoginCallback != null) {
            CallFailure(_curLoginCallback, code, message);
            _curLoginCallback = null;
        }
    }
    
    /**
     * Runs the login chain after the session opens: fetch the user, sign up if needed, then fetch
     * the KakaoTalk profile and report. Each final branch reports to _curLoginCallback, either
     * through CallLoginFailure or through a direct success call.
     */
    private void requestMe() {
        UserManagement.requestMe(new MeResponseCallback() {
            @Override
            public void onFailure(ErrorResult errorResult) {
                String message = "failed to get user info. msg=" + errorResult;
                Log.d("libpatisdk", message);
                
                CallLoginFailure(errorResult.getErrorCode(), errorResult.getErrorMessage());
            }

            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                Log.e("libpatisdk", "failed to request me kakao game. session closed : " 
                        + errorResult.getErrorMessage());
                
                CallLoginFailure(errorResult.getErrorCode(), errorResult.getErrorMessage());
            }

            // A user not yet signed up to the game is signed up, and then requestMe runs again
            // from the start, so each sign-up success restarts the whole chain.
            @Override
            public void onNotSignedUp() {
                GameAPI.requestSignUp(new ApiResponseCallback<Long>() {
                    @Override
                    public void onFailure(ErrorResult errorResult) {
                        Log.e("libpatisdk", "failed to signed up kakao game. msg=" + errorResult);
                        CallLoginFailure(errorResult.getErrorCode(), errorResult.getErrorMessage());
                    }

                    @Override
                    public void onSessionClosed(ErrorResult errorResult) {
                        Log.e("libpatisdk", "failed to signed up kakao game. session closed : " 
                                + errorResult.getErrorMessage());
                        
                        CallLoginFailure(errorResult.getErrorCode(), errorResult.getErrorMessage());
                    }

                    @Override
                    public void onNotSignedUp() {
                        Log.e("libpatisdk", "failed to signed up kakao game");
                        CallLoginFailure(-999, "failed to signed up kakao game");
                    }

                    @Override
                    public void onSuccess(Long result) {
                        requestMe();
                    }
                }, null);
            }

            // userProfile is final so that the nested profile callbacks can read its ids and
            // properties.
            @Override
            public void onSuccess(final UserProfile userProfile) {                
                GameAPI.requestTalkProfile(new TalkResponseCallback<KakaoTalkProfile>() {

                    @Override
                    public void onFailure(ErrorResult errorResult) {
                        String message = "failed to get user info. msg=" + errorResult;
                        Log.d("libpatisdk", message);
                        
                        CallLoginFailure(errorResult.getErrorCode(), errorResult.getErrorMessage());
                    }

                    @Override
                    public void onSessionClosed(ErrorResult errorResult) {
                        Log.e("libpatisdk", "failed to request me kakao game. session closed : " 
                                + errorResult.getErrorMessage());
                        
                        CallLoginFailure(errorResult.getErrorCode(), errorResult.getErrorMessage());                        
                    }

                    // Same sign-up-then-retry handling as the outer onNotSignedUp, restarting from
                    // requestMe rather than from the talk profile request.
                    @Override
                    public void onNotSignedUp() {
                        GameAPI.requestSignUp(new ApiResponseCallback<Long>() {
                            @Override
                            public void onFailure(ErrorResult errorResult) {
                                Log.e("libpatisdk", "failed to signed up kakao game. msg=" + errorResult);
                                CallLoginFailure(errorResult.getErrorCode(), errorResult.getErrorMessage());
                            }

                            @Override
                            public void onSessionClosed(ErrorResult errorResult) {
                                Log.e("libpatisdk", "failed to signed up kakao game. session closed : " 
                                        + errorResult.getErrorMessage());
                                
                                CallLoginFailure(errorResult.getErrorCode(), errorResult.getErrorMessage());
                            }

                            @Override
                            public void onNotSignedUp() {
                                Log.e("libpatisdk", "failed to signed up kakao game");
                                CallLoginFailure(-999, "failed to signed up kakao game");
                            }

                            @Override
                            public void onSuccess(Long result) {
                                requestMe();
                            }
                        }, null);
                    }

                    // A user without KakaoTalk still logs in successfully: nickname and
                    // profile_image_url are empty strings, and the ids come from userProfile
                    // alone.
                    @Override
                    public void onNotKakaoTalkUser() {
                        Log.d("libpatisdk", "failed to request kakaotalk profile. not kakaotalk user");                        
                        try {
                            JSONObject userinfo = new JSONObject();
                            userinfo.put("nickname", "");
                            // user_id is the service user id and user_game_id is the SDK id, both
                            // sent as strings; for example, a service id of 42 becomes "42".
                            userinfo.put("user_id", String.valueOf(userProfile.getServiceUserId()));
                            userinfo.put("user_uuid", userProfile.getUUID());
                            userinfo.put("user_game_id", String.valueOf(userProfile.getId()));
                            userinfo.put("profile_image_url", "");
                            // msg_blocked is copied from the profile properties; with Android's
                            // org.json, a null value removes the key rather than writing null.
                            userinfo.put("msg_blocked", userProfile.getProperties().get("msg_blocked"));
                            
                            JSONObject ret = new JSONObject();
                            // The success payload nests userinfo beside the session access token
                            // and the SDK's KA header.
                            ret.put("accesstoken", Session.getCurrentSession().getAccessToken());
                            ret.put("ktheader", SystemInfo.getKAHeader());
                            ret.put("userinfo", userinfo);
                            
                            _curLoginCallback.onKakaoCallbackSuccess(ret.toString());
                        }
                        catch (JSONException e) {
                            _curLoginCallback.onKakaoCallbackFailure(
                                    "{ \"errorCode\":-500, \"errorMsg\":\"invalid json in kakao\", \"otherInfos\":{} }");                            
                        }
                        
                        // Cleared after either the success report or the -500 report, so another
                        // login can start.
                        _curLoginCallback = null;
                    }

                    @Override
                    public void onSuccess(KakaoTalkProfile talkProfile) {
                        try {
                            JSONObject userinfo = new JSONObject();
                            userinfo.put("nickname", talkProfile.getNickName());
                            userinfo.put("user_id", String.valueOf(userProfile.getServiceUserId()));
                            userinfo.put("user_uuid", userProfile.getUUID());
                            userinfo.put("user_game_id", String.valueOf(userProfile.getId()));
                            userinfo.put("profile_image_url", talkProfile.getProfileImageUrl());
                            userinfo.put("msg_blocked", userProfile.getProperties().get("msg_blocked"));
                            
                            JSONObject ret = new JSONObject();
                            ret.put("accesstoken", Session.getCurrentSession().getAccessToken());
                            ret.put("ktheader", SystemInfo.getKAHeader());
                            ret.put("userinfo", userinfo);
                            
                            _curLoginCallback.onKakaoCallbackSuccess(ret.toString());
                        }
                        catch (JSONException e) {
                            _curLoginCallback.onKakaoCallbackFailure(
                                    "{ \"errorCode\":-500, \"errorMsg\":\"invalid json in kakao\", \"otherInfos\":{} }");                            
                        }
                        
                        _curLoginCallback = null;
                    }
                });
            }
        });
    }
    
    @Override
    public void login(Callback.KakaoCallback callback) {
        // The plain overload logs in with forceAuth set to false.
        login(false, callback);
    }
    
    @Override
    public void login(boolean forceAuth, Callback.KakaoCallback callback) {
        // A second login while one is pending fails at once with -718; the pending login and its
        // callback stay untouched.
        if (_curLoginCallback != null) {
            CallFailure(callback, -718, "same api in progress");
        }
        else {
            // Stored before the session opens, because the session listener only continues to
            // requestMe when this field is set.
            _curLoginCallback = callback;
            
            ((Activity)_context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The session opens on the UI thread; the outcome arrives later through
                    // _sessionCallback, not through this method.
                    Session.getCurrentSession().open(AuthType.KAKAO_TALK, (Activity)_context);
                }
            });            
        }
    }

    /**
     * Logout keeps no state here: success is reported with an empty string, and failures carry the
     * SDK's code and message.
     */
    @Override
    public void logout(final Callback.KakaoCallback callback) {
        ((Activity)_context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                GameAPI.requestLogout(new LogoutResponseCallback() {
                    @Override
                    public void onFailure(ErrorResult errorResult) {
                        String message = "failed to logout. msg=" + errorResult;
                        Log.d("libpatisdk", message);
                        
                        CallFailure(callback, errorResult.getErrorCode(), errorResult.getErrorMessage());
                    }

                    @Override
                    public void onCompleteLogout() {
                        callback.onKakaoCallbackSuccess("");
                    }
                });
            }            
        });
    }

    @Override
    public void unregister(Callback.KakaoCallback callback) {
        // Sends the same request as logout, and the callback receives the logout result.
        logout(callback);
    }
    
    /**
     * Converts friends to JSON objects and caches each FriendInfo in _friendInfo, which must be
     * non-null before the call. The cache key is the game id; if that is "0", it is the service
     * user id when non-zero, otherwise the UUID. For example, id 0 and service id 12345 give key
     * "12345". Friends with equal keys overwrite earlier ones in the map, but all of them stay in
     * the array.
     */
    private JSONArray buildFriendsInfoArray(List<FriendInfo> info) throws JSONException {
        JSONArray array = new JSONArray();
        
        for (FriendInfo friend : info) {
            String userID = String.valueOf(friend.getId());
            
            if (userID.isEmpty() || userID.equals("0")) {
                if (friend.getServiceUserId() != 0) {
                    userID = String.valueOf(friend.getServiceUserId());
                }
                else {
                    userID = friend.getUUID();
                }
            }
            
            JSONObject userinfo = new JSONObject();
            userinfo.put("nickname", friend.getProfileNickname());
            userinfo.put("user_id", String.valueOf(friend.getServiceUserId()));
            userinfo.put("user_uuid", friend.getUUID());
            userinfo.put("user_game_id", String.valueOf(friend.getId()));
            userinfo.put("profile_image_url", friend.getProfileThumbnailImage());
            // msg_blocked is the negation of isAllowedMsg, using the same field name as the login
            // payload.
            userinfo.put("msg_blocked", !friend.isAllowedMsg());
            
            array.put(userinfo);
            // Callers must pass this key as the receiverID of the send methods; it equals
            // user_game_id unless that is "0".
            _friendInfo.put(userID, friend);
        }    
        
        return array;
    }
    
    /**
     * Fetches registered friends, then invitable friends, and reports {"app_friends_info": [...],
     * "friends_info": [...]}. The second request starts only after the first succeeds.
     */
    @Override
    public void getFriends(final Callback.KakaoCallback callback) {
        ((Activity)_context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                GameAPI.requestRegisteredFriends(
                        new ResponseCallback<FriendsResponse>() {

                    @Override
                    public void onSuccess(final FriendsResponse appResult) {
                        GameAPI.requestInvitableFriends(new ResponseCallback<FriendsResponse>() {
                            @Override
                            public void onSuccess(FriendsResponse nonAppResult) {
                                // The cache is replaced only once both requests have succeeded, so
                                // a failure in either keeps the previous friends cached. Both
                                // lists fill this one map, so registered and invitable friends
                                // share a key space.
                                _friendInfo = new HashMap<String, FriendInfo>();
                                
                                JSONObject ret = new JSONObject();
                                try {
                                    ret.put("app_friends_info", 
                                            buildFriendsInfoArray(appResult.getFriendInfoList()));
                                    
                                    ret.put("friends_info", 
                                            buildFriendsInfoArray(nonAppResult.getFriendInfoList()));
                                    
                                    callback.onKakaoCallbackSuccess(ret.toString());
                                }
                                catch (JSONException e) {
                                    callback.onKakaoCallbackFailure(
                                            "{ \"errorCode\":-500, \"errorMsg\":\"invalid json in kakao\", \"otherInfos\":{} }");
                                }                                
                            }

                            @Override
                            public void onFailure(ErrorResult errorResult) {
                                CallFailure(callback, errorResult.getErrorCode(), errorResult.getErrorMessage());
                            }
                        }, InvitableFriendContext.createContext(0, 2000));
                    }

                    @Override
                    public void onFailure(ErrorResult errorResult) {
                        CallFailure(callback, errorResult.getErrorCode(), errorResult.getErrorMessage());
                    }
                    
                }, RegisteredFriendContext.createContext(0, 2000));
            }            
        });        
    }
    
    /**
     * Fetches the multi-chat list and reports a JSON array of {chatId, title, imageUrl,
     * memberCount}; chatId is the key that sendMessageToChatRoom expects.
     */
    @Override
    public void getChatRooms(final Callback.KakaoCallback callback) {
        ((Activity)_context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameAPI.requestMultiChatList(new TalkResponseCallback<ChatListResponse>() {

                    @Override
                    public void onSuccess(ChatListResponse result) {
                        // The old cache is discarded before parsing, so a JSON error partway
                        // through leaves only the rooms read so far in the cache.
                        _chatRoomInfo = new HashMap<String, ChatInfo>();
                        JSONArray ret = new JSONArray();
                        
                        try {
                            for (ChatInfo info : result.getChatInfoList()) {
                                JSONObject chatInfo = new JSONObject();
                                String chatId = String.valueOf(info.getChatId());
                                _chatRoomInfo.put(chatId, info);
                                                            
                                chatInfo.put("chatId", chatId);
                                chatInfo.put("title", info.getTitle());
                                chatInfo.put("imageUrl", info.getImageUrl());
                                chatInfo.put("memberCount", info.getMemberCount());
                                Log.e("libpatisdk", chatInfo.toString());
                                                            
                                ret.put(chatInfo);
                            }
                            
                            callback.onKakaoCallbackSuccess(ret.toString());
                        }
                        catch (JSONException e) {
                            // Build errors here use -999 and a fixed message, not the -500 payload
                            // used by the other JSON failures.
                            Log.e("libpatisdk", "ERROR on build chat info");
                            callback.onKakaoCallbackFailure(
                                    "{ \"errorCode\":-999, \"errorMsg\":\"failed to build chat info\", \"otherInfos\":{} }");
                        }
                    }

                    @Override
                    public void onSessionClosed(ErrorResult errorResult) {
                        CallFailure(callback, errorResult.getErrorCode(), errorResult.getErrorMessage());
                    }

                    // Both not-signed-up and not-KakaoTalk-user fail with -999 and the same
                    // sign-up message.
                    @Override
                    public void onNotSignedUp() {
                        CallFailure(callback, -999, "failed to signed up kakao game");
                    }

                    @Override
                    public void onNotKakaoTalkUser() {
                        CallFailure(callback, -999, "failed to signed up kakao game");
                    }
                    
                }, GameMultichatContext.createContext(new ChatFilterBuilder(), 0, 2000));
            }            
        });
    }
    
    /**
     * Turns each value into a string with toString; for example, Integer 3 becomes "3". A null
     * value or a null map throws NullPointerException.
     */
    private final HashMap<String, String> convertHashMap(HashMap<String, Object> input) {
        HashMap<String, String> result = new HashMap<String, String>();
        for (Map.Entry<String, Object> elem : input.entrySet()) {
            result.put(elem.getKey(), elem.getValue().toString());
        }
        
        return result;
    }
    
    @Override
    public void sendLinkMessage(final String receiverID, final String templateId,
            final HashMap<String, Object> linkMessageMetaInfo, final Callback.KakaoCallback callback) {        
        Log.d("libpatisdk", String.format("receiverId:%s,tmplateId:%s", receiverID, templateId));
        // A null cache means getFriends has not succeeded yet, and it is reported the same way as
        // an unknown id.
        final FriendInfo fr = _friendInfo == null ? null : _friendInfo.get(receiverID);
        
        if (fr == null) {
            CallFailure(callback, -711, "wrong receiver id");
        }
        else {
            ((Activity)_context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // One callback serves both message kinds; the SDK's not-signed-up and
                    // not-KakaoTalk-user cases map to -711 with distinct messages.
                    TalkResponseCallback<Boolean> talkCallback = 
                            new TalkResponseCallback<Boolean>() {

                        @Override
                        public void onFailure(ErrorResult errorResult) {
                            String message = "failed to send message. msg=" + errorResult;
                            Log.d("libpatisdk", message);
                            
                            CallFailure(callback, errorResult.getErrorCode(), errorResult.getErrorMessage());
                        }

                        @Override
                        public void onSuccess(Boolean result) {
                            callback.onKakaoCallbackSuccess("");
                        }

                        @Override
                        public void onSessionClosed(ErrorResult errorResult) {
                            CallFailure(callback, errorResult.getErrorCode(), errorResult.getErrorMessage());
                        }

                        @Override
                        public void onNotSignedUp() {                            
                            CallFailure(callback, -711, "not signed up");
                        }

                        @Override
                        public void onNotKakaoTalkUser() {
                            CallFailure(callback, -711, "not kakaotalk user");
                        }
                    };
                    
                    // Friends registered in the app get a game message and others get an invite
                    // message, both with the same template and stringified meta.
                    if (fr.isAppRegistered()) {
                        GameAPI.requestSendGameMessage(talkCallback, fr, 
                                templateId, convertHashMap(linkMessageMetaInfo));
                    }
                    else {
                        GameAPI.requestSendInviteMessage(talkCallback, fr, 
                                templateId, convertHashMap(linkMessageMetaInfo));
                    }        
                }
            });
        }
    }
    
    @Override
    public void sendMessageToChatRoom(final String receiverID, final String templateId,
            final String linkMessageMetaInfo, final Callback.KakaoCallback callback) {
        Log.d("libpatisdk", String.format("receiverId:%s,tmplateId:%s", receiverID, templateId));
        // Declared final so the UI-thread runnable can read it.
        final HashMap<String, String> meta = new HashMap<String, String>();
        
        // Meta arrives as a JSON string, and each top-level key is read with getString into a
        // string map.
        try {
            JSONObject convert = new JSONObject(linkMessageMetaInfo);
            Iterator<String> keys = convert.keys();
            
            while (keys.hasNext()) {
                String k = keys.next();                
                String v = convert.getString(k);
                meta.put(k, v);
            }
        }
        catch (JSONException e) {
            // Any parse error drops all meta, and the message is still sent without it.
            meta.clear();
            Log.e("libpatisdk", "meta info parse failed");
        }
        
        // Meta parsing happens before these checks, so a bad meta string is logged even when the
        // send then fails here.
        if (_chatRoomInfo == null) {
            CallFailure(callback, -999, "not load chatroom list");
        }
        else {        
            final ChatInfo chat = _chatRoomInfo.get(receiverID);
            
            if (chat == null) {
                CallFailure(callback, -711, "wrong receiver id");
            }
            else {
                ((Activity)_context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TalkResponseCallback<Boolean> talkCallback = 
                                new TalkResponseCallback<Boolean>() {

                            @Override
                            public void onFailure(ErrorResult errorResult) {
                                String message = "failed to send message. msg=" + errorResult;
                                Log.d("libpatisdk", message);
                                
                                CallFailure(callback, errorResult.getErrorCode(), errorResult.getErrorMessage());
                            }

                            @Override
                            public void onSuccess(Boolean result) {
                                callback.onKakaoCallbackSuccess("");
                            }

                            @Override
                            public void onSessionClosed(ErrorResult errorResult) {
                                CallFailure(callback, errorResult.getErrorCode(), errorResult.getErrorMessage());
                            }

                            @Override
                            public void onNotSignedUp() {                            
                                CallFailure(callback, -711, "not signed up");
                            }

                            @Override
                            public void onNotKakaoTalkUser() {
                                CallFailure(callback, -711, "not kakaotalk user");
                            }
                        };
                        
                        // The ChatInfo cached by getChatRooms is passed to the SDK directly as the
                        // target room.
                        GameAPI.requestSendMultiChatMessage(talkCallback, chat, 
                                templateId, meta);
                    }
                });
            }
        }
    }
    
    @Override
    public void sendMessageWithImage(final String receiverID, final String templateId,
            final String imgPath, final HashMap<String, Object> linkMessageMetaInfo, 
            final Callback.KakaoCallback callback) {    
        Log.d("libpatisdk", String.format("receiverId:%s,tmplateId:%s,imgPath:%s", receiverID, templateId, imgPath));
        final FriendInfo fr = _friendInfo == null ? null : _friendInfo.get(receiverID);
        
        // Image messages go only to app-registered friends, unlike sendLinkMessage, which falls
        // back to an invite message.
        if (fr == null) {
            CallFailure(callback, -711, "wrong receiver id");
        }
        else if (fr.isAppRegistered() == false) {
            CallFailure(callback, -711, "not registered user");
        }
        else if (imgPath == null || imgPath.isEmpty()) {
            CallFailure(callback, -711, "wrong image");
        }
        else {
            ((Activity)_context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The first pass reads only the image bounds, without allocating pixels.
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(imgPath, opts);
                    
                    int height = opts.outHeight;
                    int width = opts.outWidth;
                    
                    // downsample so that neither side exceeds 640 pixels
                    int inSampleSize = 1;
                    // Doubles the factor until both sides fit. For a 2000x1500 image: 2000 > 640
                    // gives 2, then 1000 > 640 gives 4, then 500 and 375 both fit. So inSampleSize
                    // is 4 and the decode is about 500x375.
                    while (height/inSampleSize > 640 || width/inSampleSize > 640)
                    {
                        inSampleSize *= 2;
                    }
                    
                    opts.inJustDecodeBounds = false; 
                    opts.inSampleSize = inSampleSize;
                    
                    // The second pass decodes the pixels with the computed factor; an unreadable
                    // file gives null, which is reported below as a wrong image.
                    Bitmap bitmap = BitmapFactory.decodeFile(imgPath, opts);
                    
                    if (bitmap == null) {
                        CallFailure(callback, -711, "wrong image");
                    }
                    else {
                        // The decoded Bitmap, not the path, goes to the SDK together with the
                        // friend, the template and the stringified meta.
                        GameAPI.requestSendImageMessage(new TalkResponseCallback<Boolean>() {

                            @Override
                            public void onFailure(ErrorResult errorResult) {
                                String message = "failed to send message. msg=" + errorResult;
                                Log.d("libpatisdk", message);
                                
                                CallFailure(callback, errorResult.getErrorCode(), errorResult.getErrorMessage());
                            }

                            @Override
                            public void onSuccess(Boolean result) {
                                Log.e("libpatisdk", "send message with image success!! ret:" + result);
                                callback.onKakaoCallbackSuccess("");
                            }

                            @Override
                            public void onSessionClosed(ErrorResult errorResult) {
                                CallFailure(callback, errorResult.getErrorCode(), errorResult.getErrorMessage());
                            }

                            @Override
                            public void onNotSignedUp() {
                                CallFailure(callback, -711, "not signed up");
                            }

                            @Override
                            public void onNotKakaoTalkUser() {
                                CallFailure(callback, -711, "not kakaotalk user");
                            }
                            
                        }, fr, templateId, convertHashMap(linkMessageMetaInfo), bitmap);
                    }
                }
            });
        }
    }
    
    @Override
    public void postKakaoStory(String bitmapPath, String message, Callback.KakaoCallback callback) {
        // Not supported with this SDK: the call always fails with -999 and starts no request.
        callback.onKakaoCallbackFailure(
                "{ \"errorCode\":-999, \"errorMsg\":\"invalid api on this kakao sdk version\", \"otherInfos\":{} }");        
    }
    
    /**
     * Shows the SDK's message-block dialog on the UI thread; the Boolean result is not passed on,
     * and success is always an empty string.
     */
    @Override
    public void showKakaoMessageBlockDialog(final Callback.KakaoCallback callback) {
        ((Activity)_context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                GameAPI.showMessageBlockDialog((Activity)_context, new ResponseCallback<Boolean>() {

                    @Override
                    public void onSuccess(Boolean result) {
                        callback.onKakaoCallbackSuccess("");
                    }

                    @Override
                    public void onFailure(ErrorResult errorResult) {
                        String message = "failed to show block dialog. msg=" + errorResult;
                        Log.d("libpatisdk", message);
                        
                        CallFailure(callback, errorResult.getErrorCode(), errorResult.getErrorMessage());                            
                    }
                });
            }            
        });
    }
    
    @Override
    public void onPurchaseCallbackReady() {
        // Triggers the same purchase validation as the 2001 activity result.
        NativeSupport.NativePayment.validatePurchase(new JSONObject(), "kakaogshop");
    }
    
    /**
     * Maps each top-level key of products to the "productid" string inside its object, then hands
     * the same products object back to the callback.
     */
    @Override
    public void retrieveCashProducts(JSONObject products, Callback.GetCashProducts callback) {
        _cashProducts = new HashMap<String, String>();
        
        Iterator<String> keys = products.keys();
        while (keys.hasNext()) {
            String productid = keys.next();
            String itemCode = products.optJSONObject(productid).optString("productid");
            
            if (itemCode == null) {
                products.remove(productid);
            }
            else {
                _cashProducts.put(productid, itemCode);
            }            
        }
        
        callback.onSuccess(products);
    }
    
    @Override
    public void requestPayment(String pid, String paymentSN,
            Callback.PurchaseCashProductFailure callback) {
    }
}
