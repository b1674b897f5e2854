package com.mivivo.platform;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import com.ixberel.ilovepasta4gsp.R;

public class PatiFriendsInterfaceForCpp implements PatiFriendsInterface
{
	public PatiFriendsInterfaceForCpp(long obj)
	{
		mInterfaceObj = obj;
		com.mivivo.platform.PatiFriends.getInstance().setInterfaceObj( (PatiFriendsInterface) this);
	}

	private GLSurfaceView getView()
	{
		Activity activity = com.mivivo.platform.PatiFriends.getInstance().getMainActivity();
		return (GLSurfaceView) activity.findViewById(com.ixberel.ilovepasta4gsp.R.id.test_demo_gl_surfaceview);
	}
	
	@Override
	public void onSelectPhotoResult(final boolean arg0)
	{
		GLSurfaceView view = getView();
		view.queueEvent( new Runnable() { public void run() { nativeOnSelectPhotoResult(mInterfaceObj,arg0); }});
	}
	@Override
	public void onPurchaseItemResult(final boolean arg0, final String arg1)
	{
		GLSurfaceView view = getView();
		view.queueEvent( new Runnable() { public void run() { nativeOnPurchaseItemResult(mInterfaceObj,arg0,arg1); }});
	}
	@Override
	public void onPurchaseItemResultGoogleApple(final boolean arg0, final String arg1, final String arg2)
	{
		GLSurfaceView view = getView();
		view.queueEvent( new Runnable() { public void run() { nativeOnPurchaseItemResultGoogleApple(mInterfaceObj,arg0,arg1,arg2); }});
	}
	
	@Override
	public void onPurchaseItemResultNaver(final boolean arg0, final String arg1, final String arg2)
	{
		GLSurfaceView view = getView();
		view.queueEvent( new Runnable() { public void run() { nativeOnPurchaseItemResultNaver(mInterfaceObj,arg0,arg1,arg2); }});
	}
	@Override
	public void onNaverLocalStoredPurchases(final String arg0)
	{
		GLSurfaceView view = getView();
		view.queueEvent( new Runnable() { public void run() { nativeOnNaverLocalStoredPurchases(mInterfaceObj,arg0); }});
	}
	
	
	
	@Override
	public void onProductList(final String arg0)
	{
		GLSurfaceView view = getView();
		view.queueEvent( new Runnable() { public void run() { nativeOnProductList(mInterfaceObj,arg0); }});
	}
	
	@Override
	public void onPurchaseItemNotify(final String arg0)
	{
		GLSurfaceView view = getView();
		view.queueEvent( new Runnable() { public void run() { nativeOnPurchaseItemNotify(mInterfaceObj,arg0); }});
	}
	
	@Override
	public void onSendSMSResult(final boolean arg0)
	{
		GLSurfaceView view = getView();
		view.queueEvent( new Runnable() { public void run() { nativeOnSendSMSResult(mInterfaceObj,arg0); }});
	}
	@Override
	public void onSendMMSResult(final boolean arg0)
	{
		GLSurfaceView view = getView();
		view.queueEvent( new Runnable() { public void run() { nativeOnSendMMSResult(mInterfaceObj,arg0); }});
	}
	
	
	@Override
	public void onRevGeoCodingResult(final int arg0, final String arg1)
	{
		GLSurfaceView view = getView();
		view.queueEvent( new Runnable() { public void run() { nativeOnRevGeoCodingResult(mInterfaceObj,arg0,arg1); }});
	}
	
	// 자체 회원가입
	@Override
	public void onSignupSuccess(final int arg0, final String arg1)
	{
		GLSurfaceView view = getView();
		view.queueEvent( new Runnable() { public void run() { nativeOnSignupSuccess(mInterfaceObj, arg0, arg1); }});
	}
	
	@Override
	public void onSignupFail(final String arg0)
	{
		GLSurfaceView view = getView();
		view.queueEvent( new Runnable() { public void run() { nativeOnSignupFail(mInterfaceObj, arg0); }});
	}
	// 자체 로그인
	@Override
	public void onLoginSuccess(final int arg0, final String arg1)
	{
		GLSurfaceView view = getView();
		view.queueEvent( new Runnable() { public void run() { nativeOnLoginSuccess(mInterfaceObj, arg0, arg1); }});
	}
	
	@Override
	public void onLoginFail(final String arg0)
	{
		GLSurfaceView view = getView();
		view.queueEvent( new Runnable() { public void run() { nativeOnLoginFail(mInterfaceObj, arg0); }});
	}

	@Override
	public void onKakaoCheckTokenResult(final boolean arg0, final String arg1, final String arg2)
	{
		GLSurfaceView view = getView();
		view.queueEvent( new Runnable() { public void run() { nativeOnKakaoCheckTokenResult(mInterfaceObj,arg0,arg1,arg2); }});
	}
	
	@Override
	public void onKakaoLoginResult(final boolean arg0, final String arg1, final String arg2, final String arg3)
	{
		GLSurfaceView view = getView();
		view.queueEvent( new Runnable() { public void run() { nativeOnKakaoLoginResult(mInterfaceObj,arg0,arg1,arg2,arg3); }});
	}
	
	@Override
	public void onKakaoLogoutResult(final boolean arg0, final String arg1)
	{
		GLSurfaceView view = getView();
		view.queueEvent( new Runnable() { public void run() { nativeOnKakaoLogoutResult(mInterfaceObj,arg0,arg1); }});
	}
	
	@Override
	public void onKakaoUnregisterResult(final boolean arg0, final String arg1)
	{
		GLSurfaceView view = getView();
		view.queueEvent( new Runnable() { public void run() { nativeOnKakaoUnregisterResult(mInterfaceObj,arg0,arg1); }});
	}
	
	@Override
	public void onGetKakaoUserData(final boolean arg0, final String arg1)
	{
		GLSurfaceView view = getView();
		view.queueEvent( new Runnable() { public void run() { nativeOnGetKakaoUserData(mInterfaceObj,arg0,arg1); }});
	}

	@Override
	public void onGetKakaoFriendsData(final boolean arg0, final String arg1)
	{
		GLSurfaceView view = getView();
		view.queueEvent( new Runnable() { public void run() { nativeOnGetKakaoFriendsData(mInterfaceObj,arg0,arg1); }});
	}
	
	@Override
	public void onKakaoInviteResult(final boolean arg0, final String arg1)
	{
		GLSurfaceView view = getView();
		view.queueEvent( new Runnable() { public void run() { nativeOnKakaoInviteResult(mInterfaceObj,arg0,arg1); }});
	}

	@Override
	public void onSendKakaoPaymentResult(final String arg0)
	{
		GLSurfaceView view = getView();
		view.queueEvent( new Runnable() { public void run() { nativeOnSendKakaoPaymentResult(mInterfaceObj,arg0); }});
	}

	@Override
	public void onKakaoPoststoryResult(final boolean arg0, final String arg1)
	{
		GLSurfaceView view = getView();
		view.queueEvent( new Runnable() { public void run() { nativeOnKakaoPoststoryResult(mInterfaceObj,arg0,arg1); }});
	}

	@Override
	public void onLineLoginResult(final boolean arg0, final String arg1)
	{
		GLSurfaceView view = getView();
		view.queueEvent( new Runnable() { public void run() { nativeOnLineLoginResult(mInterfaceObj,arg0,arg1); }});
	}
	@Override
	public void onGetLineUserData(final boolean arg0, final String arg1)
	{
		GLSurfaceView view = getView();
		view.queueEvent( new Runnable() { public void run() { nativeOnGetLineUserData(mInterfaceObj,arg0,arg1); }});
	}
	
	@Override
	public void onGetLineFriendsData(final boolean arg0, final String arg1)
	{
		GLSurfaceView view = getView();
		view.queueEvent( new Runnable() { public void run() { nativeOnGetLineFriendsData(mInterfaceObj,arg0,arg1); }});
	}
	
	@Override
	public void onMigrateGuestToLine(final boolean arg0, final String arg1)
	{
		GLSurfaceView view = getView();
		view.queueEvent( new Runnable() { public void run() { nativeOnMigrateGuestToLine(mInterfaceObj,arg0,arg1); }});
	}
	
	@Override
	public void onSendLineMsg(final boolean arg0, final String arg1)
	{
		GLSurfaceView view = getView();
		view.queueEvent( new Runnable() { public void run() { nativeOnSendLineMsg(mInterfaceObj,arg0,arg1); }});
	}	
	@Override
	public void onRegisterTimeline(final boolean arg0, final String arg1)
	{
		GLSurfaceView view = getView();
		view.queueEvent( new Runnable() { public void run() { nativeOnRegisterTimeline(mInterfaceObj,arg0,arg1); }});
	}
	@Override
	public void onMissionSticker(final boolean arg0, final String arg1)
	{
		GLSurfaceView view = getView();
		view.queueEvent( new Runnable() { public void run() { nativeOnMissionSticker(mInterfaceObj,arg0,arg1); }});
	}
	
	// GCM push
	public void onGCMRegistered(final String reg_id)
	{
		GLSurfaceView view = getView();
		view.queueEvent( new Runnable() { public void run() { nativeOnGCMRegistered(mInterfaceObj, reg_id); }});		
	}
	public void onRemoteNotificationReceived(final String message)
	{
		GLSurfaceView view = getView();
		view.queueEvent( new Runnable() { public void run() { nativeOnRemoteNotificationReceived(mInterfaceObj, message); }});		
	}

    public void onGooglePlayServicesSignedIn(final boolean arg0, final String arg1)
    {
        GLSurfaceView view = getView();
        view.queueEvent(new Runnable() {
            public void run() {
                nativeOnGooglePlayServicesSignedIn(mInterfaceObj, arg0, arg1);
            }
        });
    }

	@Override
	public void onFacebookInviteResult(final boolean arg0, final String arg1)
	{
		GLSurfaceView view = getView();
		view.queueEvent( new Runnable() { public void run() { nativeOnFacebookInviteResult(mInterfaceObj,arg0,arg1); }});
	}
	
	@Override
	public void onUnityAdsResult(final String arg0, final String arg1, final String arg2)
	{
		GLSurfaceView view = getView();
		view.queueEvent( new Runnable() { public void run() { nativeOnUnityAdsResult(mInterfaceObj, arg0, arg1, arg2); }});
	}

	private long mInterfaceObj = 0l;
	
	// GCM
	private static native void     nativeOnGCMRegistered( long iface, String    reg_id);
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
	private static native void     nativeOnUnityAdsResult( long iface, String state, String data, String rewardType);
}
