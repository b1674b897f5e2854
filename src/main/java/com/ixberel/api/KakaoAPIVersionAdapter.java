/*
 * Sets the contract a Kakao SDK binding implements: lifecycle hooks, login, logout and unregister,
 * friends and chat rooms, link messages, story posts and cash purchases, with results reported
 * through Callback interfaces. The base class only keeps the context and client credentials for
 * subclasses to use. getVersion tells the bindings apart, as KakaoAPI_v1 returns "1".
 */
package com.ixberel.api;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class KakaoAPIVersionAdapter {
    /**
     * Protected so subclasses reach the context and credentials directly; the base class never
     * reads them.
     */
    protected Context _context;
    protected String _clientID;
    protected String _clientSecret;

    public KakaoAPIVersionAdapter(Context context, String clientID, String clientSecret) {
        _context = context;
        _clientID = clientID;
        _clientSecret = clientSecret;
    }

    public abstract String getVersion();
    public abstract void onPause();
    public abstract void onResume();
    public abstract void onStop();
    public abstract void onDestory();
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
    public abstract void login(Callback.KakaoCallback callback);
    public abstract void login(boolean forceAuth, Callback.KakaoCallback callback);
    public abstract void logout(Callback.KakaoCallback callback);
    public abstract void unregister(Callback.KakaoCallback callback);
    public abstract void getFriends(Callback.KakaoCallback callback);
    public abstract void getChatRooms(Callback.KakaoCallback callback);
    public abstract void sendLinkMessage(String receiverID, String templateId,
            HashMap<String, Object> linkMessageMetaInfo, Callback.KakaoCallback callback);
    public abstract void sendMessageToChatRoom(String receiverID, String templateId,
            String linkMessageMetaInfo, Callback.KakaoCallback callback);
    /**
     * Here and in sendLinkMessage the meta info is a map, while sendMessageToChatRoom takes it as
     * a string.
     */
    public abstract void sendMessageWithImage(String receiverID, String templateId, String imgPath,
            HashMap<String, Object> linkMessageMetaInfo, Callback.KakaoCallback callback);
    public abstract void postKakaoStory(String bitmapPath, String message, Callback.KakaoCallback callback);
    public abstract void showKakaoMessageBlockDialog(Callback.KakaoCallback callback);
    public abstract void onPurchaseCallbackReady();
    /**
     * The list comes back through GetCashProducts.onSuccess as a JSON object.
     */
    public abstract void retrieveCashProducts(JSONObject products, Callback.GetCashProducts callback);
    /**
     * Failures go to PurchaseCashProductFailure, which declares no Java methods; Callback marks
     * such interfaces as going only to the native side.
     */
    public abstract void requestPayment(String pid, String paymentSN, Callback.PurchaseCashProductFailure callback);
}
