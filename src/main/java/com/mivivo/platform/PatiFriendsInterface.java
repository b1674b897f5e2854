/*
 * Defines callbacks through which platform results reach the game; PatiFriends invokes those for
 * photo selection, reverse geocoding, purchase results and SMS/MMS sends, with other members
 * declared here for the game to implement.
 */
package com.mivivo.platform;

public interface PatiFriendsInterface {
	public void onLoginSuccess(int type, String userid);
	public void onLoginFail(String reason);
	public void onSignupSuccess(int type, String userid);	
	public void onSignupFail(String reason);
	
	public void onGCMRegistered(String id);
	public void onRemoteNotificationReceived(String msg);

	/**
	 * True only after the cropped photo was saved as profile.jpg; false for cancel, pick, capture
	 * or save failure.
	 */
	public void onSelectPhotoResult(boolean success);
	/**
	 * Invoked on the geocoding worker thread; city is "locality, country" or null on failure.
	 */
	public void onRevGeoCodingResult(int requestId, String city);
	
	public void onNaverLocalStoredPurchases(String purchases);
	/**
	 * From the purchase activity result, msg carries its transactionId extra, or null when no
	 * intent came back.
	 */
	public void onPurchaseItemResult(boolean success, String msg);
	public void onPurchaseItemNotify(String productId);
	public void onProductList(String jsonProductList);

	public void onRegisterTimeline(boolean success, String err);
	
	public void onSendKakaoPaymentResult(String msg);
	
	public void onLineLoginResult(boolean success, String msg);
	public void onGetLineUserData(boolean success, String data);
	public void onGetLineFriendsData(boolean success, String data);
	public void onMigrateGuestToLine(boolean success, String data);
	public void onSendLineMsg(boolean success, String data);
	public void onMissionSticker(boolean success, String data);
	
	public void onUnityAdsResult(String data, String videoPlay,String rewardtype);
	
	public void onKakaoLoginResult(boolean success, String userId, String token, String msg);
	public void onKakaoLogoutResult(boolean success, String msg);
	public void onKakaoUnregisterResult(boolean success, String msg);
	public void onKakaoCheckTokenResult(boolean success, String userId, String msg);
	public void onGetKakaoUserData(boolean success, String data);
	public void onGetKakaoFriendsData(boolean success, String data);
	public void onKakaoInviteResult(boolean success, String msg);
	public void onFacebookInviteResult(boolean success, String msg);
	public void onKakaoPoststoryResult(boolean success, String msg);
	
	public void onGooglePlayServicesSignedIn(boolean success, String msg);

	/**
	 * True only when the send activity returned RESULT_OK.
	 */
	public void onSendMMSResult(boolean result);
	/**
	 * Invoked once per send from that send's own broadcast receiver.
	 */
	public void onSendSMSResult(boolean result);
	
	public void onPurchaseItemResultGoogleApple(boolean success, String msg, String receipt);
	public void onPurchaseItemResultNaver(boolean success, String msg, String signature);
	
	}
