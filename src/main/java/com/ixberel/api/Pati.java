/*
 * Acts as the app-wide entry point of the SDK. createInstance builds one object from an Activity
 * and keeps it in a static field, and the init methods build optional login helpers that live in
 * their own static fields. Market and payment setup read the application's manifest meta-data.
 * getMarket caches the market code in _market, and getMarketEnum later maps it to MARKET to pick
 * which billing class gets lifecycle and activity-result calls. The host Activity forwards its
 * lifecycle, activity-result and permission callbacks here, and they fan out to whichever helpers
 * exist. Much of the login, payment and push logic is declared native.
 */
package com.ixberel.api;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.api.GoogleApiClient;
import com.mivivo.platform.WebViewDialog;

import java.util.HashMap;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class Pati {

    public static final int GOOGLE_REQUEST_PURCHASE_PRODUCT = 90001;

    public enum MARKET {
        GOOGLE,
        NSTORE,
        TSTORE,
        KAKAO,
        UNKNOWN
    }

    public enum AUTHTYPE {
        GUEST,
        PATIFRIENDS,
        KAKAO,
        FACEBOOK
    }

    public enum GENDER {
        Unknown,
        MALE,
        FEMALE
    }

    /**
     * Helper singletons, each null until its init method runs; every lifecycle and result
     * forwarder below checks for null before calling into one.
     */
    private static KakaoAPIVersionAdapter _sharedKakaoInstance;
    private static Pati _sharedInstance;
    private static Facebook _sharedFacebookInstance;
    private static GooglePlusAPI _sharedGooglePlusInstance;
    private static NaverAPI _sharedNaverInstance;

    /**
     * Maps the manifest market code to MARKET. "SK" and "TStore" both give TSTORE. The empty
     * string and the null key give UNKNOWN, which HashMap allows, so getMarketEnum can look up an
     * unset _market.
     */
    private static HashMap<String, MARKET> kMarkets;
    private static String kLastTokenKey = "PushToken";
    private static String kLastAuthType = "PatiLastAuthType";
    private static String kLastSessionStr = "PatiSessionString";
    private static String kGuestID = "PatiGuestID";
    private static String kGuestToken = "PatiGuestToken";
    private static String kTerms = "PatiTerms";
    private static String kTermsLastUpdate = "PatiTermsLastUpdate";
    private static String kTermsAgreed = "PatiTermsAgreed";

    /**
     * Project number given to GCMRegistrar.register in initSDKAndroid; initSDK(String) overwrites
     * it before calling the native initSDK.
     */
    public static String kGCMProjectNumber = "YOUR_GCM_PROJECT_NUMBER";

    private Context _context;
    private boolean _testMode;
    private boolean _loggedin;
    private int _gameId;
    private AuthInfo _auth;
    private String _market;
    /**
     * Read from manifest meta-data in initSDKAndroid; when true, billing setup and the
     * market-specific branches in onDestroy and onActivityResult are skipped.
     */
    private boolean _disablePayment;
    private String _deviceId;
    /**
     * Null until loadSharedPreferences runs, so every preference helper here needs that call
     * first.
     */
    private SharedPreferences _pref;
    /**
     * Kept in a field so onDestroy can unregister the same receiver object.
     */
    private BroadcastReceiver _promoPushReceiver;

    public Pati(Activity activity) {
        // Rebuilds the static market table on each construction, so it exists before getMarket or
        // getMarketEnum can run.
        kMarkets = new HashMap<String, MARKET>();
        kMarkets.put("GOOG", MARKET.GOOGLE);
        kMarkets.put("SK", MARKET.TSTORE);
        kMarkets.put("TStore", MARKET.TSTORE);
        kMarkets.put("NStore", MARKET.NSTORE);
        kMarkets.put("Kakao", MARKET.KAKAO);
        kMarkets.put("", MARKET.UNKNOWN);
        kMarkets.put(null, MARKET.UNKNOWN);

        _context = activity;

        // listen to Promo Push
        _promoPushReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Forwards the "PatiPromoPush" string extra of the broadcast to the native
                // onPushArrived handler.
                Pati.this.onPushArrived(intent.getStringExtra("PatiPromoPush"));
            }
        };
        _context.registerReceiver(_promoPushReceiver, new IntentFilter("PatiPromoPushArrived"));

        // reset cookies
        CookieSyncManager.createInstance(activity);
        // The sync manager created just above is the one that onPause stops and onResume restarts.
        // Clearing every cookie means pages opened later start with no stored session.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Replaces any earlier instance. getInstance returns null until this runs, and getMarket
     * reaches the context through it.
     */
    public static void createInstance(Activity activity) {
        _sharedInstance = new Pati(activity);
    }

    public static Pati getInstance() {
        return _sharedInstance;
    }

    public static Facebook getFacebookInstance() {
        return _sharedFacebookInstance;
    }

    public static KakaoAPIVersionAdapter getKakaoInstance() {
        return _sharedKakaoInstance;
    }


    public static GooglePlusAPI getGooglePlusInstance() {
        return _sharedGooglePlusInstance;
    }

    public static NaverAPI getNaverInstance() {
        return _sharedNaverInstance;
    }

    public void loadSharedPreferences() {
        _pref = _context.getSharedPreferences("PatiPublishSDKPref", Activity.MODE_PRIVATE);
    }

    public SharedPreferences getSharedPreferences() {
        return _pref;
    }

    public Context getContext() {
        return _context;
    }

    /**
     * The cast holds because the constructor only stores an Activity.
     */
    public Activity getActivity() {
        return (Activity)_context;
    }

    /*
       Initiate Kakao instance
       @return 성공이면 true, 실패는 false:failure
     */
    public boolean initKakao(String clientID, String clientSecret) {

        // Stores the newer adapter and tells native code to use the v2 path; initKakao_v1 does the
        // same with false. Both return true in every case.
        _sharedKakaoInstance = new KakaoAPI(_context, clientID, clientSecret);
        setKakaoV2Flag(true);
        return true;

    }

    public boolean initKakao_v1(String clientID, String clientSecret){
        _sharedKakaoInstance = new KakaoAPI_v1(_context, clientID, clientSecret);
        setKakaoV2Flag(false);
        return true;
    }

    /**
     * 페이스북 초기화. Activity.onCreate에서 호출하세요.
     * @param savedInstanceState
     * @return 성공 여부
     */
    public boolean initFacebook(Bundle savedInstanceState) {
        _sharedFacebookInstance = new Facebook((Activity) _context, savedInstanceState);
        return true;
    }

    public boolean initGooglePlus() {
        // Builds the helper with no client-building callback.
        return initGooglePlus(null);
    }
    /**
     * GooglePlus 초기화. Activity.onCreate에서 호출하세요.
     *
     * @param buildGoogleApiClientCallback
     * @return
     */
    public boolean initGooglePlus(Callback.BuildGoogleApiClient buildGoogleApiClientCallback) {
        _sharedGooglePlusInstance = new GooglePlusAPI(buildGoogleApiClientCallback);
        return true;
    }

    public boolean initNaver(String clientId, String clientSecret, String clientName, String callbackIntent) {
        _sharedNaverInstance = new NaverAPI(_context, clientId, clientSecret, clientName, callbackIntent);
        return true;
    }

    /**
     * Runs setup in a fixed order and returns false at the first failing step: manifest lookup,
     * permission check, push registration, device id, then billing for the configured market. With
     * payment disabled the result is true once a device id is found. KAKAO needs no billing
     * object, and UNKNOWN or unlisted markets give false.
     */
    private boolean initSDKAndroid() {

        boolean good = false;
        ApplicationInfo appInfo = null;
        try {
            final PackageManager pm = _context.getPackageManager();
            appInfo = pm.getApplicationInfo(_context.getPackageName(), PackageManager.GET_META_DATA);
            // getBoolean returns false when the key is absent, so payment stays on unless the
            // manifest turns it off.
            _disablePayment = appInfo.metaData.getBoolean("com.ixberel.api.disablePayment");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("libpatisdk", "[PATI] invalid application context");
            return false;
        }

        if (Utility.checkPermissionsInManifest(_context) == false) {
            return good;
        }

        // register for push
        GCMRegistrar.register(_context, kGCMProjectNumber);

        // get device id or mac address
        _deviceId = Utility.getDeviceIdOrMac();
        // A null id ends setup before any billing object is made.
        if (_deviceId == null) {
            Log.e("libpatisdk", "[PATI] internet unavailable");
            return good;
        }

        // 결제 기능이 켜져있으면 마켓에 대한 초기화 진행
        if (isPaymentDisabled() == false) {
            // getMarketEnum reads _market, which only getMarket sets. If getMarket has not run
            // yet, this resolves to UNKNOWN and takes the default branch, leaving good false.
            MARKET m = getMarketEnum();

            switch (m) {
                case GOOGLE:
                    good = IAPGooglePlay.createInstance(_context);
                    break;
                case NSTORE:
                    good = IAPNaver.createInstance(_context);
                    break;
                case TSTORE:
                    good = IAPTstore.createInstance((Activity)_context);
                    break;
                case KAKAO:
                    good = true;
                    break;
                default:
                    Log.e("libpatisdk", "[PATI] unexpected market value, " + getMarket());
                    break;
            }
        } else {
            good = true;
        }

        return good;
    }

    public boolean initSDK(String gcmProjectNumber) {

        Log.i("libpatisdk", "[PATI] gcmProjectNumber: " + gcmProjectNumber);

        // Stored in the static field before the native call so push registration uses the given
        // number.
        kGCMProjectNumber = gcmProjectNumber;
        return initSDK();

    }

    native public boolean initSDK();

    /**
     * Needs loadSharedPreferences to have run first, since _pref is null before that; commit
     * writes synchronously.
     */
    public void saveSessionCookie(String sessionString) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString("LastSessionStr", sessionString);
        editor.commit();
    }

    /**
     * Requires initGooglePlus to have run first, because the helper's client is read directly.
     */
    public GoogleApiClient getGoogleApiClient() { return _sharedGooglePlusInstance._apiClient; }

    /**
     * Read from the native-backed preference store, with "" when no token is saved.
     */
    public String getKakaoAccessToken() {
        return NativeSupport.NativeSharedPreferences.get("KakaoAccessToken", "");
    }

    public String getKakaoRefreshToken() {
        return NativeSupport.NativeSharedPreferences.get("KakaoRefreshToken", "");
    }

    /**
     * Pairs with onResume: cookie sync stops here and restarts there.
     */
    public void onPause() {
        if (_sharedFacebookInstance != null)
            _sharedFacebookInstance.onPause();

        CookieSyncManager.getInstance().stopSync();
    }

    public void onResume() {
        if (_sharedKakaoInstance != null)
            _sharedKakaoInstance.onResume();

        if (_sharedFacebookInstance != null)
            _sharedFacebookInstance.onResume();

        CookieSyncManager.getInstance().startSync();
    }

    public void onStop() {
        if (_sharedFacebookInstance != null)
            _sharedFacebookInstance.onStop();

        // Disconnects only when both the helper and its client exist.
        if (_sharedGooglePlusInstance != null && _sharedGooglePlusInstance._apiClient != null)
            _sharedGooglePlusInstance._apiClient.disconnect();

    }

    // Activity.onDestroy에서 호출
    public void onDestroy() {
        if (_sharedFacebookInstance != null)
            _sharedFacebookInstance.onDestory();

        if (_sharedKakaoInstance != null)
            _sharedKakaoInstance.onDestory();

        // Only Google billing has an object to tear down here; the other markets have nothing to
        // release.
        if (isPaymentDisabled() == false) {
            MARKET m = getMarketEnum();
            switch (m) {
                case GOOGLE:
                    if (IAPGooglePlay.getInstance() != null)
                        IAPGooglePlay.getInstance().onDestroy();
                    break;
                case NSTORE:
                    break;
                case TSTORE:
                    break;
                case KAKAO:
                    break;
                default:
                    break;
            }
        }

        // the receiver is registered unconditionally in the constructor
        _context.unregisterReceiver(_promoPushReceiver);
    }

    // Activity.onSaveInstanceState에서 호출
    public void onSaveInstanceState(Bundle outState) {
        if (_sharedFacebookInstance != null)
            _sharedFacebookInstance.onSaveInstanceState(outState);
    }

    // Activity.onActivityResult에서 호출
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Payment module
        if (isPaymentDisabled() == false) {
            // Each result goes first to the billing object of the current market, then to each
            // initialized login helper, and last to Photo. Nothing here filters on requestCode, so
            // each receiver also sees codes it did not start.
            MARKET m = getMarketEnum();
            switch (m) {
                case GOOGLE:
                    if (IAPGooglePlay.getInstance() != null)
                        IAPGooglePlay.getInstance().onActivityResult(requestCode, resultCode, data);
                    break;
                case NSTORE:
                    if (IAPNaver.getInstance() != null)
                        IAPNaver.getInstance().onActivityResult(requestCode, resultCode, data);
                    break;
                case TSTORE:
                    break;
                case KAKAO:
                    break;
                default:
                    break;
            }
        }

        if (_sharedKakaoInstance != null)
            _sharedKakaoInstance.onActivityResult(requestCode, resultCode, data);

        if (_sharedFacebookInstance != null)
            _sharedFacebookInstance.onActivityResult(requestCode, resultCode, data);

        if (_sharedGooglePlusInstance != null)
            _sharedGooglePlusInstance.onActivityResult(requestCode, resultCode, data);

        Photo.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionResult(int requestCode, String permissions[], int[] grantResults) {
        // Photo always gets the result; the Google Plus helper gets it only when initialized.
        Photo.onRequestPermissionResult(requestCode, permissions, grantResults);
        if (_sharedGooglePlusInstance != null) {
            _sharedGooglePlusInstance.onRequestPermissionResult(requestCode, permissions, grantResults);
        }
    }

    public boolean isPaymentDisabled() {
        return _disablePayment;
    }

    /**
     * login info of current user
     */

    public AUTHTYPE getLoggedInAuthType() {
        // A negative native index means no login and gives null. Otherwise the index is an
        // ordinal, so 0 is GUEST and 3 is FACEBOOK, and the native side must follow AUTHTYPE's
        // order.
        int index = getLoggedInAuthTypeNative();
        if (index < 0) {
            return null;
        } else {
            return AUTHTYPE.values()[getLoggedInAuthTypeNative()];
        }
    }

    /**
     * push token of current device
     * @return
     */

    public String getPushToken() {
        return NotificationReceiver.getPushToken();
    }

    /**
     * Sends the device's phone number and market account to /profile/update when they differ from
     * the given server values. Returns true once the request is queued, not when it succeeds.
     */
    private boolean updateProfile(String email, String phoneNo) {

        boolean bRet = false;

        if (_loggedin == false) {
            Log.e("libpatisdk", "trying to update profile before login.");
            return bRet;
        }

        // 새로운 정보가 있는 경우에만 업데이트
        // 1. device 정보가 업데이트된 경우
        // 2. device정보가 없고, 서버로부터 전달받은 정보가 없는 경우(업데이트할 필요 없음)
        // 3. 업데이트된 내용이 서버 정보와 동일한 경우(업데이트할 필요 없음)

        String localPhoneNumber = Utility.getPhoneNumber();
        String localMarketAddress = Utility.getMarketAccount();
        // Skips when both local values match the server's or both are empty. For example, with
        // local phone "" and local account "a", and server values "p" and "b", neither test holds,
        // so the request goes out.
        if ((phoneNo.equals(localPhoneNumber) && email.equals(localMarketAddress))
            || (localPhoneNumber.equals("") && localMarketAddress.equals("")))
        {
            Log.i("libpatisdk", "no profile information to update.");
            return bRet;
        }

        // Empty local fields fall back to the server values, so the example above sends phone "p"
        // and email "a".
        if (localPhoneNumber.equals("")) { localPhoneNumber = phoneNo; }
        if (localMarketAddress.equals("")) { localMarketAddress = email; }

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("phone", localPhoneNumber);
            jsonObj.put("email", localMarketAddress);
        } catch (JSONException e) {
            Log.e("libpatisdk", "failed to parse profile information.");
            return bRet;
        }

        // Runs on the thread pool; the outcome is only logged.
        ThreadPool.execute(new HttpRequest("/profile/update", true, jsonObj) {
            @Override
            public void onSuccess(JSONObject result) {
                Log.i("libpatisdk", "update profile succeeded.");
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, JSONObject otherInfos) {
                Log.i("libpatisdk", "update profile failed.(code=[" + errorCode + "],msg=[" + errorMsg + "])");
            }
        });

        bRet = true;

        return bRet;

    }

    /**
     * Reads the market code from manifest meta-data and caches it in _market unless it maps to
     * UNKNOWN, in which case "" is returned and _market keeps its value. A code missing from
     * kMarkets, say "X", maps to null rather than UNKNOWN, so it is cached and returned, and
     * getMarketEnum then gives UNKNOWN for it.
     */
    public String getMarket() {
        String market = "";
        try {
            market = Utility.getApplicationMetaData(Pati.getInstance().getContext(), "com.ixberel.api.marketData");
            MARKET m = kMarkets.get(market);
            if (m == MARKET.UNKNOWN) {
                market = "";
            } else {
                _market = market;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return market;
        }
        return market;
    }

    public MARKET getMarketEnum() {
        // A null _market hits the null key and gives UNKNOWN; codes not in the table give null,
        // which is replaced by UNKNOWN.
        MARKET m = kMarkets.get(_market);
        return m == null ? MARKET.UNKNOWN : m;
    }

    // 고객센터 연결하기
    public boolean openCSWebPage() {
        String url = "http://support.example/cs_page/?gameid=" + String.valueOf(_gameId) + "&market=" + _market + "&ver=" + Utility.getPackageVersion();
        if (_loggedin) {
            // The user id is appended only for a logged-in user and is read from _auth.
            url += "&uid=" + String.valueOf(_auth.getUid());
        }
        openWebView(url, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        return true;
    }

    /**
     * "WebviewDontOpenPages" holds a JSON map from URL to an expiry in epoch seconds. A URL is
     * suppressed while its expiry is later than now. An expired entry is removed and committed
     * only when this check looks at it.
     */
    private boolean isDontOpenPage(String url) {
        SharedPreferences pref = getSharedPreferences();
        if (pref.contains("WebviewDontOpenPages")) {
            try {
                JSONObject jsonObj = new JSONObject(pref.getString("WebviewDontOpenPages", "{}"));
                Log.d("libpatisdk", jsonObj.toString());
                if (jsonObj.has(url)) {
                    long time = jsonObj.optLong(url);
                    long curTime = System.currentTimeMillis() / 1000;
                    if (time > curTime) return true;

                    // remove this cache
                    SharedPreferences.Editor editor = pref.edit();
                    jsonObj.remove(url);
                    editor.putString("WebviewDontOpenPages", jsonObj.toString());
                    editor.commit();
                }
            } catch (JSONException e) {
                Utility.printStackTrace(e);
            }
        }

        return false;
    }

    public void openWebView(String url, int desiredOrientation) {
        openWebView(url, null, desiredOrientation);
    }

    public void openWebView(final String url, final String postData, int desiredOrientation) {
        // check if this url is don't open page
        if (isDontOpenPage(url)) {return;}

        // The page settings are static on WebViewActivity and are set before startActivity so the
        // new activity reads them; the next call overwrites them.
        Intent i = new Intent(_context, WebViewActivity.class);
        WebViewActivity.setOrientation(desiredOrientation);
        WebViewActivity.setUrl(url);
        WebViewActivity.setPostData(postData);
        // A close button is shown only when the URL contains "twitter".
        WebViewActivity.setCloseButton(url.contains("twitter"));
        ((Activity) _context).startActivity(i);
    }

    public void openWebViewDialog(String url, int width, int height) {
        openWebViewDialog(url, null, width, height);
    }

    public void openWebViewDialog(final String url, final String postData, final int width, final int height) {
        // check if this url is don't open page
        if (isDontOpenPage(url)) { return; }

        ((Activity)_context).runOnUiThread(new Runnable() {
            public void run() {
                // Built inside runOnUiThread because Android dialogs must be created on the main
                // thread.
                final WebViewDialog dlg = new WebViewDialog(_context, width, height);
                WindowManager.LayoutParams a = dlg.getWindow().getAttributes();

                // 브라우저 창 뿐만 아닌 X버튼 영역까지 포함하여 계산하기 위해,
                // 왼쪽 여백만큼만 더해주면 됨.
                a.x += WebViewDialog.closeButtonMargin / 2;
                // The shifted attributes are written back so the offset applies to the window.
                dlg.getWindow().setAttributes(a);
                Log.d("libpatisdk", "[PATI] postData: " + String.valueOf(postData));
                // A null body loads the URL with GET; otherwise the page is POSTed with the bytes
                // EncodingUtils produces from postData.
                if (postData == null) {
                    dlg.webview.loadUrl(url);
                } else {
                    dlg.webview.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));
                }
                dlg.show();
            }
        });
    }

    public void removeDontOpenCache(String dontOpenUrl) {
        SharedPreferences pref = getSharedPreferences();

        try {
            // A URL removes only its own entry; null drops the whole stored map.
            if (dontOpenUrl != null) {
                JSONObject jsonObj = new JSONObject(pref.getString("WebviewDontOpenPages", "{}"));
                jsonObj.remove(dontOpenUrl);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("WebviewDontOpenPages", jsonObj.toString());
                editor.commit();
            } else {
                SharedPreferences.Editor editor = pref.edit();
                editor.remove("WebviewDontOpenPages");
                editor.commit();
            }

        } catch(JSONException e) {
            Utility.printStackTrace(e);
        }
    }

    public void setDontOpenForTime(String url, long addSec) {
        SharedPreferences pref = getSharedPreferences();
        try {
            JSONObject jsonObj = new JSONObject(pref.getString("WebviewDontOpenPages", "{}"));
            // Expiry is the current time in seconds plus addSec, and it replaces any older entry
            // for the URL. For example, at 1000 s with addSec 3600 it stores 4600, and
            // isDontOpenPage suppresses the URL until the clock reaches 4600.
            jsonObj.put(url, (System.currentTimeMillis()/1000) + addSec);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("WebviewDontOpenPages", jsonObj.toString());
            editor.commit();
            Log.d("libpatisdk", jsonObj.toString());
        } catch (JSONException e) {
            Utility.printStackTrace(e);
        }
    }

    private String getSharedPreferenceKey(String key) {
        // Prefixing the request base URL before hashing with MD5 gives each server base URL its
        // own key for the same name.
        String keyWithGames = HttpRequest.getRequestBaseUrl() + key;
        return Utility.hashDataWithAlgorithm(keyWithGames, "MD5");
    }

    /**
     * Returns false only when Facebook was not initialized. True means the dialog was requested,
     * not that posting worked. This Bundle form passes nulls for the named fields.
     */
    public boolean showFacebookFeedDialog(Bundle params, Callback.FacebookDialogAction callback) {
        boolean bRet = true;

        if (_sharedFacebookInstance == null) {
            Log.e("libpatisdk", "facebook instance not initiated");
            bRet = false;
        } else {
            _sharedFacebookInstance.publishFeedByDialog(params, null, null, null, null, null, callback);
        }

        return bRet;
    }

    /**
     * Same rule as the Bundle form, but passes a null Bundle and the named fields.
     */
    public boolean showFacebookFeedDialog(String name, String caption, String description, String link, String icon, Callback.FacebookDialogAction callback) {
        boolean bRet = true;

        if (_sharedFacebookInstance == null) {
            Log.e("libpatisdk", "facebook instance not initiated");
            bRet = false;
        } else {
            _sharedFacebookInstance.publishFeedByDialog(null, name, caption, description, link, icon, callback);
        }

        return bRet;
    }

    /**
     * Same null-instance rule. This Bundle form passes a null title and message, and the overload
     * below passes a null Bundle.
     */
    public boolean showFacebookRequestDialog(Bundle params, Callback.FacebookDialogAction callback) {
        boolean bRet = true;

        if (_sharedFacebookInstance == null) {
            Log.e("libpatisdk", "facebook instance not initiated");
            bRet = false;
        } else {
            _sharedFacebookInstance.requestByDialog(params, null, null, callback);
        }

        return bRet;
    }

    public boolean showFacebookRequestDialog(String title, String message, Callback.FacebookDialogAction callback) {
        boolean bRet = true;

        if (_sharedFacebookInstance == null) {
            Log.e("libpatisdk", "facebook instance not initiated");
            bRet = false;
        } else {
            _sharedFacebookInstance.requestByDialog(null, title, message, callback);
        }

        return bRet;
    }

    // native bridges
    native public void setTestMode();

    // game id
    native public int getGameId();
    // platforms and pati sync
    native public void updateCallbacks();
    // login & logout
    native public void login(boolean forceLogin, AuthInfo auth, Callback.Login callback);
    native public void addAuth(AuthInfo auth, Callback.AddAuth callback);
    native public void loginCancelUnregister(AuthInfo auth, Callback.Login callback);
    native public void logout(Callback.Logout callback);
    native public void switchingAnotherAccount(AuthInfo auth, Callback.Login callback);
    native public void switchingAnotherAccountWithCancelUnregister(AuthInfo auth, Callback.Login callback);
    // signup
    native public void signupPati(AuthInfo auth, Callback.SignupPati callback);
    // unregister
    native public void unregister(String reason, Callback.Unregister callback);
    // auto (guest/token) login
    native public boolean isEnableAutoLogin();
    native public void removeTermsPermanently();

    // infos about current login
    native public boolean isGuest();
    /**
     * Index read by getLoggedInAuthType, where a negative value means nobody is logged in.
     */
    native public int getLoggedInAuthTypeNative();
    native public int getLoggedInUserId();
    native public String getLoggedInAdid();
    native public boolean removeGuestInfoPermanently();
    // push token (internal)
    native public void addPushToken();
    // push arrived (internal)
    native public void onPushArrived(String msg);
    // launch info
    native public String getLaunchInfo();
    native public void setLaunchInfo(String key, String value);
    native public void removeLaunchInfo();
    // launch game
    native public void gameLaunched();
    // payment
    native public void purchaseProduct(String productCode, Callback.PurchaseCashProductFailure failureCallback);
    native public void onClosedWebView();
    // get product list
    native public void getCashProducts(Callback.GetCashProducts callback);
    // payment result listener
    native public void setPurchaseCashCallback(Callback.PurchaseCashProductResult callback);
    // kakao API version flag
    native public void setKakaoV2Flag(boolean flag);
}
