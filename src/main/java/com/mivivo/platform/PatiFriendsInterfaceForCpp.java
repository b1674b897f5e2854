/*
 * Forwards results from the Java platform layer to native C++ code, with one callback method per
 * event. The constructor takes an opaque native handle, keeps it in mInterfaceObj and registers
 * the object with the PatiFriends singleton. Each callback looks up the activity's GLSurfaceView
 * and queues a Runnable on it. That Runnable runs the matching static native method on the GL
 * rendering thread, with the handle as its first argument, instead of on whatever thread delivered
 * the result. Arguments are captured as final locals and passed through unchanged and in order.
 */
package com.mivivo.platform;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import com.ixberel.ilovepasta4gsp.R;

/**
 * The class only stores and forwards the handle number; nothing here frees it, checks it or
 * changes it after construction.
 */
public class PatiFriendsInterfaceForCpp implements PatiFriendsInterface
{
	public PatiFriendsInterfaceForCpp(long obj)
	{
		// The handle is stored before the object is handed to the singleton, so any callback that
		// follows registration already sees the real value rather than the field's initial 0.
		mInterfaceObj = obj;
		// Constructing a second instance calls setInterfaceObj again, this time with the new
		// object.
		com.mivivo.platform.PatiFriends.getInstance().setInterfaceObj(this);
	}

	/**
	 * Looks the view up on every call instead of caching it, through the main activity held by
	 * PatiFriends and the layout id test_demo_gl_surfaceview. It assumes a main activity has been
	 * set and that its current layout contains that view; a null from either lookup makes the
	 * caller's queueEvent throw a NullPointerException.
	 */
	private GLSurfaceView getView()
	{
		Activity activity = com.mivivo.platform.PatiFriends.getInstance().getMainActivity();
		return (GLSurfaceView) activity.findViewById(com.ixberel.ilovepasta4gsp.R.id.test_demo_gl_surfaceview);
	}
	
	@Override
	public void onSelectPhotoResult(final boolean success)
	{
		GLSurfaceView view = getView();
		// queueEvent runs the Runnable later on the GLSurfaceView's render thread, so this method
		// returns at once. The final parameter is captured by the anonymous class for that later
		// run.
		view.queueEvent( new Runnable() { public void run() { nativeOnSelectPhotoResult(mInterfaceObj,success); }});
	}
	@Override
	public void onPurchaseItemResult(final boolean success, final String msg)
	{
		GLSurfaceView view = getView();
		// String arguments are not checked, so a null from the caller reaches native code as a
		// null string.
		view.queueEvent( new Runnable() { public void run() { nativeOnPurchaseItemResult(mInterfaceObj,success,msg); }});
	}
	@Override
	public void onPurchaseItemResultGoogleApple(final boolean success, final String msg, final String receipt)
	{
		GLSurfaceView view = getView();
		// The receipt goes last, after the status message, in the order the native declaration
		// lists them.
		view.queueEvent( new Runnable() { public void run() { nativeOnPurchaseItemResultGoogleApple(mInterfaceObj,success,msg,receipt); }});
	}
	
	@Override
	public void onPurchaseItemResultNaver(final boolean success, final String msg, final String signature)
	{
		GLSurfaceView view = getView();
		// The strings are matched by position only: msg fills the native parameter declared as
		// receipt, and signature fills signature.
		view.queueEvent( new Runnable() { public void run() { nativeOnPurchaseItemResultNaver(mInterfaceObj,success,msg,signature); }});
	}
	@Override
	public void onNaverLocalStoredPurchases(final String purchases)
	{
		GLSurfaceView view = getView();
		// The purchases arrive as one string, which the native declaration calls jsonstr; no
		// parsing happens on the Java side.
		view.queueEvent( new Runnable() { public void run() { nativeOnNaverLocalStoredPurchases(mInterfaceObj,purchases); }});
	}
	
	
	
	@Override
	public void onProductList(final String jsonProductList)
	{
		GLSurfaceView view = getView();
		view.queueEvent( new Runnable() { public void run() { nativeOnProductList(mInterfaceObj,jsonProductList); }});
	}
	
	@Override
	public void onPurchaseItemNotify(final String productId)
	{
		GLSurfaceView view = getView();
		view.queueEvent( new Runnable() { public void run() { nativeOnPurchaseItemNotify(mInterfaceObj,productId); }});
	}
	
	@Override
	public void onSendSMSResult(final boolean result)
	{
		GLSurfaceView view = getView();
		view.queueEvent( new Runnable() { public void run() { nativeOnSendSMSResult(mInterfaceObj,result); }});
	}
	@Override
	public void onSendMMSResult(final boolean result)
	{
		GLSurfaceView view = getView();
		view.queueEvent( new Runnable() { public void run() { nativeOnSendMMSResult(mInterfaceObj,result); }});
	}
	
	
	@Override
	public void onRevGeoCodingResult(final int requestId, final String city)
	{
		GLSurfaceView view = getView();
		// requestId is handed back untouched alongside the city string, so native code can pair
		// this answer with its own request.
		view.queueEvent( new Runnable() { public void run() { nativeOnRevGeoCodingResult(mInterfaceObj,requestId,city); }});
	}
	
	// 자체 회원가입
	@Override
	public void onSignupSuccess(final int type, final String userid)
	{
		GLSurfaceView view = getView();
		// type and userid fill the native parameters declared as uid and username; only their
		// position links them.
		view.queueEvent( new Runnable() { public void run() { nativeOnSignupSuccess(mInterfaceObj, type, userid); }});
	}
	
	@Override
	public void onSignupFail(final String reason)
	{
		GLSurfaceView view = getView();
		view.queueEvent( new Runnable() { public void run() { nativeOnSignupFail(mInterfaceObj, reason); }});
	}
	// 자체 로그인
	@Override
	public void onLoginSuccess(final int type, final String userid)
	{
		GLSurfaceView view = getView();
		// Mirrors the signup success path: the same two values go in the same order to a separate
		// native entry point.
		view.queueEvent( new Runnable() { public void run() { nativeOnLoginSuccess(mInterfaceObj, type, userid); }});
	}
	
	@Override
	public void onLoginFail(final String reason)
	{
		GLSurfaceView view = getView();
		view.queueEvent( new Runnable() { public void run() { nativeOnLoginFail(mInterfaceObj, reason); }});
	}

	@Override
	public void onKakaoCheckTokenResult(final boolean success, final String userId, final String msg)
	{
		GLSurfaceView view = getView();
		// userId and msg fill the native parameters declared as access and refresh, in that order.
		view.queueEvent( new Runnable() { public void run() { nativeOnKakaoCheckTokenResult(mInterfaceObj,success,userId,msg); }});
	}
	
	@Override
	public void onKakaoLoginResult(final boolean success, final String userId, final String token, final String msg)
	{
		GLSurfaceView view = getView();
		// Four values follow the handle: success, userId, token and msg, in the native
		// declaration's order.
		view.queueEvent( new Runnable() { public void run() { nativeOnKakaoLoginResult(mInterfaceObj,success,userId,token,msg); }});
	}
	
	@Override
	public void onKakaoLogoutResult(final boolean success, final String msg)
	{
		GLSurfaceView view = getView();
		view.queueEvent( new Runnable() { public void run() { nativeOnKakaoLogoutResult(mInterfaceObj,success,msg); }});
	}
	
	@Override
	public void onKakaoUnregisterResult(final boolean success, final String msg)
	{
		GLSurfaceView view = getView();
		view.queueEvent( new Runnable() { public void run() { nativeOnKakaoUnregisterResult(mInterfaceObj,success,msg); }});
	}
	
	@Override
	public void onGetKakaoUserData(final boolean success, final String data)
	{
		GLSurfaceView view = getView();
		view.queueEvent( new Runnable() { public void run() { nativeOnGetKakaoUserData(mInterfaceObj,success,data); }});
	}

	@Override
	public void onGetKakaoFriendsData(final boolean success, final String data)
	{
		GLSurfaceView view = getView();
		view.queueEvent( new Runnable() { public void run() { nativeOnGetKakaoFriendsData(mInterfaceObj,success,data); }});
	}
	
	@Override
	public void onKakaoInviteResult(final boolean success, final String msg)
	{
		GLSurfaceView view = getView();
		view.queueEvent( new Runnable() { public void run() { nativeOnKakaoInviteResult(mInterfaceObj,success,msg); }});
	}

	@Override
	public void onSendKakaoPaymentResult(final String msg)
	{
		GLSurfaceView view = getView();
		// Only a string is forwarded here; this event carries no success flag.
		view.queueEvent( new Runnable() { public void run() { nativeOnSendKakaoPaymentResult(mInterfaceObj,msg); }});
	}

	@Override
	public void onKakaoPoststoryResult(final boolean success, final String msg)
	{
		GLSurfaceView view = getView();
		view.queueEvent( new Runnable() { public void run() { nativeOnKakaoPoststoryResult(mInterfaceObj,success,msg); }});
	}

	@Override
	public void onLineLoginResult(final boolean success, final String msg)
	{
		GLSurfaceView view = getView();
		view.queueEvent( new Runnable() { public void run() { nativeOnLineLoginResult(mInterfaceObj,success,msg); }});
	}
	@Override
	public void onGetLineUserData(final boolean success, final String data)
	{
		GLSurfaceView view = getView();
		view.queueEvent( new Runnable() { public void run() { nativeOnGetLineUserData(mInterfaceObj,success,data); }});
	}
	
	@Override
	public void onGetLineFriendsData(final boolean success, final String data)
	{
		GLSurfaceView view = getView();
		view.queueEvent( new Runnable() { public void run() { nativeOnGetLineFriendsData(mInterfaceObj,success,data); }});
	}
	
	@Override
	public void onMigrateGuestToLine(final boolean success, final String data)
	{
		GLSurfaceView view = getView();
		view.queueEvent( new Runnable() { public void run() { nativeOnMigrateGuestToLine(mInterfaceObj,success,data); }});
	}
	
	@Override
	public void onSendLineMsg(final boolean success, final String data)
	{
		GLSurfaceView view = getView();
		view.queueEvent( new Runnable() { public void run() { nativeOnSendLineMsg(mInterfaceObj,success,data); }});
	}	
	@Override
	public void onRegisterTimeline(final boolean success, final String err)
	{
		GLSurfaceView view = getView();
		view.queueEvent( new Runnable() { public void run() { nativeOnRegisterTimeline(mInterfaceObj,success,err); }});
	}
	@Override
	public void onMissionSticker(final boolean success, final String data)
	{
		GLSurfaceView view = getView();
		view.queueEvent( new Runnable() { public void run() { nativeOnMissionSticker(mInterfaceObj,success,data); }});
	}
	
	// GCM push
	public void onGCMRegistered(final String reg_id)
	{
		// This method and the next two carry no @Override, so the compiler does not check them
		// against PatiFriendsInterface; they still follow the same queue-to-render-thread pattern.
		GLSurfaceView view = getView();
		view.queueEvent( new Runnable() { public void run() { nativeOnGCMRegistered(mInterfaceObj, reg_id); }});		
	}
	public void onRemoteNotificationReceived(final String message)
	{
		GLSurfaceView view = getView();
		view.queueEvent( new Runnable() { public void run() { nativeOnRemoteNotificationReceived(mInterfaceObj, message); }});		
	}

    public void onGooglePlayServicesSignedIn(final boolean success, final String msg)
    {
        GLSurfaceView view = getView();
        view.queueEvent(new Runnable() {
            public void run() {
                nativeOnGooglePlayServicesSignedIn(mInterfaceObj, success, msg);
            }
        });
    }

	@Override
	public void onFacebookInviteResult(final boolean success, final String msg)
	{
		GLSurfaceView view = getView();
		view.queueEvent( new Runnable() { public void run() { nativeOnFacebookInviteResult(mInterfaceObj,success,msg); }});
	}
	
	@Override
	public void onUnityAdsResult(final String data, final String videoPlay, final String rewardtype)
	{
		GLSurfaceView view = getView();
		// data, videoPlay and rewardtype fill the native parameters declared as state, data and
		// rewardType, matched only by position.
		view.queueEvent( new Runnable() { public void run() { nativeOnUnityAdsResult(mInterfaceObj, data, videoPlay, rewardtype); }});
	}

	/**
	 * Holds the native handle given to the constructor and stays 0 only until then; it is the
	 * first argument of every native call below.
	 */
	private long mInterfaceObj = 0l;
	
	// GCM
	private static native void     nativeOnGCMRegistered( long iface, String    reg_id);
	/**
	 * Every native method is static, so the handle, not a Java instance, tells the C++ side which
	 * object a callback belongs to.
	 */
	private static native void	   nativeOnRemoteNotificationReceived(long iface,  String    message);

    // GooglePlayServices
    private static native void 	   nativeOnGooglePlayServicesSignedIn(long iface, boolean isSucceeded, String error);
	
	private static native void     nativeOnRevGeoCodingResult( long iface, int requestId, String address);
	// 자체 회원가입
	private static native void     nativeOnSignupSuccess( long iface, int uid, String username);
	private static native void     nativeOnSignupFail       ( long iface, String error);
	// 자체 로그인
	private static native void     nativeOnLoginSuccess( long iface, int uid, String username);
	private static native void     nativeOnLoginFail       ( long iface, String error);
	// 인앱결제
	private static native void     nativeOnProductList         ( long iface, String jsonstr);
	private static native void     nativeOnPurchaseItemNotify  ( long iface, String receipt);
	private static native void     nativeOnSelectPhotoResult   ( long iface, boolean isResult);
	private static native void     nativeOnPurchaseItemResult ( long iface, boolean isResult, String errMessage);
	private static native void     nativeOnPurchaseItemResultGoogleApple( long iface, boolean isResult, String errMessage, String receipt);
	private static native void     nativeOnSendSMSResult ( long iface, boolean isResult);
	private static native void     nativeOnSendMMSResult ( long iface, boolean isResult);
	// NAVER 인앱
    private static native void nativeOnPurchaseItemResultNaver( long iface, boolean isResult, String receipt, String signature);
    private static native void nativeOnNaverLocalStoredPurchases( long iface, String jsonstr);
    
	// 카카오 플랫폼
	private static native void     nativeOnKakaoCheckTokenResult( long iface, boolean isResult, String access, String refresh);
	private static native void     nativeOnKakaoLoginResult( long iface, boolean isResult, String access, String refresh, String errMsg);
	private static native void     nativeOnKakaoLogoutResult( long iface, boolean isResult, String result);
	private static native void     nativeOnKakaoUnregisterResult( long iface, boolean isResult, String result);
	private static native void     nativeOnGetKakaoUserData( long iface, boolean isResult, String data);
	private static native void     nativeOnGetKakaoFriendsData( long iface, boolean isResult, String data);
	private static native void     nativeOnKakaoInviteResult( long iface, boolean isResult, String errMsg);
	private static native void     nativeOnSendKakaoPaymentResult( long iface, String data);
	private static native void     nativeOnKakaoPoststoryResult( long iface, boolean isResult, String errMsg);
	// 라인 플랫폼
	private static native void     nativeOnLineLoginResult( long iface, boolean isResult, String access);
	private static native void     nativeOnGetLineUserData( long iface, boolean isResult, String access);
	private static native void     nativeOnGetLineFriendsData( long iface, boolean isResult, String data);
	private static native void     nativeOnMigrateGuestToLine( long iface, boolean isResult, String result);
	private static native void     nativeOnSendLineMsg( long iface, boolean isResult, String result);
	private static native void     nativeOnRegisterTimeline( long iface, boolean isResult, String result);
	private static native void     nativeOnMissionSticker( long iface, boolean isResult, String result);
	private static native void     nativeOnFacebookInviteResult( long iface, boolean isResult, String errMsg);
	/**
	 * These methods are implemented in native code. The library must be loaded and these symbols
	 * bound before any queued Runnable runs; otherwise the call throws UnsatisfiedLinkError.
	 */
	private static native void     nativeOnUnityAdsResult( long iface, String state, String data, String rewardType);
}
