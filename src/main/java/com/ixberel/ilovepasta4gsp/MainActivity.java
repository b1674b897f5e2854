/*
 * Hosts the game's Cocos2d-x surface and ties its lifecycle to the Pati SDK, Google Play game
 * services, Tapjoy, Unity Ads and Vungle. onCreate picks a test mode from the package name and
 * starts the Pati SDK. prepareToStartApp then lays out the GL view, builds PatiFriends, collects
 * launch data from the intent and connects Tapjoy. Later lifecycle methods forward to each
 * library, and onDestroy ends the process. Ad results from both networks go back through
 * PatiFriends' interface object as onUnityAdsResult calls, tagged with the reward type saved when
 * the ad was requested.
 */
package com.ixberel.ilovepasta4gsp;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieSyncManager;
import android.widget.EditText;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.example.games.basegameutils.GameHelper;
import com.ixberel.api.Pati;
import com.mivivo.platform.PatiFriends;
import com.mivivo.platform.PatiService;
import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import java.util.Hashtable;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.ConnectivityReceiver;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Cocos2dxActivity {

    private static final String TAG = "MainActivity";

    /**
     * Static reference to the running activity, set in prepareToStartApp rather than in the
     * constructor.
     */
    protected static MainActivity msActivity;

    private Cocos2dxGLSurfaceView mGLView;
    protected ConnectivityReceiver mConnectionReceiver = new ConnectivityReceiver();

    /**
     * Built in onCreate but set up only in googlePlayServicesSetup; until then, lifecycle
     * forwarding is skipped by the isSetupDone checks.
     */
    GameHelper mHelper;

    static {
        // Third Party Plugins
        System.loadLibrary("gnustl_shared");
        // Static initializers run in source order, so these libraries load before cocosdenshion,
        // lua and game in the later static block.
        Tapjoy.loadSharedLibrary();

        // for pati-sdk
        System.loadLibrary("patisdk");
    }

    public MainActivity() {
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate()");

        
        // Requested before super.onCreate so the first layout is already landscape; the sensor
        // landscape constant needs API level 9 or higher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        super.onCreate(savedInstanceState);

        //-------------------------------------------------------------------------------------//
        // Init Pati
        //-------------------------------------------------------------------------------------//
        String pkgName = getPackageName();
        Log.i(TAG, "packageName: " + pkgName);
        boolean isDebugMode = false;
        int len = pkgName.length();
        // Test mode is on for any package ending in "dev", containing "pastadev4gsp", or equal to
        // a listed name. For "com.ixberel.ilovepasta4gsp" none of these hold: it ends in "gsp" and
        // matches no entry, so isDebugMode stays false.
        if (pkgName.substring(len - 3, len).equals("dev") ||
            pkgName.equals("com.ixberel.ilovepastadev4gsp") ||
            pkgName.equals("com.ixberel.ilovepastadev4kakao") ||
            pkgName.equals("com.ixberel.ilovepastastg4gsp") ||
            pkgName.equals("com.ixberel.ilovepastastg4kakao") ||
            pkgName.equals("com.ixberel.ilovepasta4gsp4gsp") ||
            pkgName.indexOf("pastadev4gsp") != -1) {
            isDebugMode = true;
        }

        // The instance must exist before any getInstance call, including those in later lifecycle
        // methods. Facebook setup, test mode and the launch event happen only when initSDK returns
        // true, while lifecycle forwarding to Pati happens either way.
        Pati.createInstance(this);
        if (Pati.getInstance().initSDK()) {
            Pati.getInstance().initFacebook(savedInstanceState);

            //설정 변경
            if (isDebugMode) {
                Pati.getInstance().setTestMode();
            }

            //게임 시작
            Pati.getInstance().gameLaunched();
        }
        
        // Created before prepareToStartApp and before onStart, both of which rely on it being
        // non-null.
        mHelper = new GameHelper(this, GameHelper.CLIENT_GAMES);
        this.prepareToStartApp();
        
    	// The listener is set before initialize, and Unity Ads debug mode follows the same
    	// package-name test as Pati's test mode.
    	UnityAds.setListener(unityAdsListener);
        if (isDebugMode) {
        	UnityAds.setDebugMode(true);        
        }
    	InitializeUnityAds();
       
        // 반드시 모바일 기기에 저장된 하나의 Application ID 를 인자로 가져야 함
        if (vunglePub.init(this, getString(R.string.vungle))) {
            vunglePub.setEventListeners(vungleListener);
        }
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so extractDataFromIntent, which reads getIntent, sees the new
        // launch data instead of the first one.
        setIntent(intent);
        this.extractDataFromIntent();
    }

    @Override protected void onRestart() {
        Log.i(TAG, "onRestart()");
        super.onRestart();
    }

    @Override protected void onStart() {
        Log.i(TAG, "onStart()");
        super.onStart();

        // The foreground flag is raised here and cleared in onStop and onDestroy. The
        // CookieSyncManager made just below exists before onResume and onPause call getInstance on
        // it.
        PatiService.setIsMainActivityForeground(true);
        // 웹뷰를 위함
        CookieSyncManager.createInstance(this);

        //Tapjoy
        Tapjoy.onActivityStart(this);
        
        // Before googlePlayServicesSetup runs, the helper is not set up and this is skipped; setup
        // calls onStart itself.
        if (mHelper.isSetupDone()) {
            mHelper.onStart(this);
        }
    }

    @Override protected void onResume() {
        Log.i(TAG, "onResume(): hasWindowFocus() = " + String.valueOf(this.hasWindowFocus()));
        super.onResume();

        // mGLView stays null until prepareToStartApp assigns it.
        if (mGLView != null) {
            mGLView.onResume();
        }

        // 웹뷰를 위함
        CookieSyncManager.getInstance().startSync();

        if (vunglePub != null) {
        	vunglePub.onResume();
        }

        // Called whether or not initSDK succeeded in onCreate.
        Pati.getInstance().onResume();
    }

    @Override protected void onPause() {
        Log.i(TAG, "onPause(): hasWindowFocus() = " + String.valueOf(this.hasWindowFocus()));
        // 웹뷰를 위함
        CookieSyncManager.getInstance().stopSync();

        // Cookie sync stops and the GL view pauses before super.onPause; Vungle and Pati are
        // paused after it.
        if (mGLView != null) {
            mGLView.onPause();
        }

        super.onPause();

        if (vunglePub != null) {
        	vunglePub.onPause();
        }
        
        Pati.getInstance().onPause();
    }

    @Override protected void onStop() {
        Log.i(TAG, "onStop()");
        PatiService.setIsMainActivityForeground(false);

        Tapjoy.onActivityStop(this);

        super.onStop();

        Pati.getInstance().onStop();

        // Same guard as in onStart: the helper only gets onStop once googlePlayServicesSetup has
        // run.
        if (mHelper.isSetupDone()) {
            mHelper.onStop();
        }
    }

    @Override protected void onDestroy() {
        Log.i(TAG, "onDestroy()");
        if (vunglePub != null) {
        	// Removed first so no Vungle callback reaches the activity during teardown.
        	vunglePub.removeEventListeners(vungleListener);
        }
        
        PatiService.setIsMainActivityForeground(false);

        // destroy is called only when getInstance returns an instance.
        if (PatiFriends.getInstance() != null) {
            PatiFriends.getInstance().destroy();
        }

        this.stopAllEffects();
        super.onDestroy();

        
        Pati.getInstance().onDestroy();

        // Ends the process after all cleanup, so static state such as msActivity and the SDK
        // singletons does not carry into a later launch.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 멀티플레이어 관련 액티비티(scores, quests, achievement 등...)에서 나오기 위함.
     */
    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        // Pati sees every result first, whatever the request code.
        Pati.getInstance().onActivityResult(reqCode, resCode, data);

        // 10001: reconnect required
        if ((reqCode == PatiFriends.googlePlayAchievementActivityId ||
                reqCode == PatiFriends.googlePlayQuestActivityId) &&
                resCode == 10001) {
            // Only a 10001 from the achievements or quests screen signs out; any other result goes
            // to the helper once it is set up.
            mHelper.signOut(true);
        }
        else if (mHelper.isSetupDone()) {
            mHelper.onActivityResult(reqCode, resCode, data);
        }

        if (PatiFriends.getInstance().filterActivityResult(reqCode, resCode, data)) {
            return;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Pati.getInstance().onSaveInstanceState(outState);
    }

    @Override
    public GLSurfaceView getGLSurfaceView() {
        // Looks up the same view as mGLView on every call, so it returns null before
        // setContentView in prepareToStartApp.
        return (GLSurfaceView)this.findViewById(R.id.test_demo_gl_surfaceview);
    }

    static {
        // Runs after the first static block, since static initializers run in source order.
        System.loadLibrary("cocosdenshion");
        System.loadLibrary("lua");
        System.loadLibrary("game");
    }

    private void prepareToStartApp() {
        Log.i(TAG, "prepareToStartApp()");

        // Set here, so it is null until onCreate reaches prepareToStartApp.
        msActivity = this;

        // 패키지 이름.
        String pkgName = this.getApplication().getPackageName();
        super.setPackageName(pkgName);
        super.setCachesPath();

        // 게임 전용 UI 를 생성
        this.setContentView(R.layout.game_demo);

        // setContentView must come first or findViewById returns null; the text field is attached
        // for the GL view's text input.
        mGLView = (Cocos2dxGLSurfaceView)this.findViewById(R.id.test_demo_gl_surfaceview);
        mGLView.setTextField((EditText)findViewById(R.id.textField));

        // Built before extractDataFromIntent, which reads PatiFriends.getInstance().
        new PatiFriends(1, this, mGLView);

        this.extractDataFromIntent();

        IntentFilter aFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // From here on, each connectivity-change broadcast reaches mConnectionReceiver.
        registerReceiver(mConnectionReceiver, aFilter);

        //Tapjoy
        Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
        // Flag values are strings in a String-to-Object map. Tapjoy connects with
        // AppSettings.FiveRocks_AppKey, and success or failure is only logged.
        connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");

        // connect to the Tapjoy service
        Tapjoy.connect(this, AppSettings.FiveRocks_AppKey, connectFlags, new TJConnectListener() {
            @Override
            public void onConnectSuccess() {
                Log.i(TAG, "Tapjoy - onConnectSuccess");
            }

            @Override
            public void onConnectFailure() {
                 Log.i(TAG, "Tapjoy - onConnectFail");
            }
        });
    }

    /**
     * Sends PatiFriends the URI's referrer parameter, URI-encoded, plus every String extra under
     * its own key; non-String extras are dropped. An extra named "referrer" replaces the URI value
     * because put overwrites. Example: ?referrer=a%20b decodes to "a b" and is stored as "a%20b".
     * With no data and no extras an empty object is still sent.
     */
    private void extractDataFromIntent() {
        JSONObject jObj = new JSONObject();

        Intent i = this.getIntent();

        Uri aData = i.getData();
        if (aData != null) {
            try {
                String referrer = aData.getQueryParameter("referrer");
                if (referrer != null) {
                    jObj.put("referrer", Uri.encode(referrer));
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        Bundle bundle = i.getExtras();
        if (bundle != null) {
            Object value;
            Set<String> keys = bundle.keySet();
            for(String k : keys){
                value = bundle.get(k);
                if(value != null && value instanceof String){
                    try {jObj.put(k, value); } catch (JSONException e){ }
                }
            }
        }

        // A launch carrying a "notificationContent" extra cancels every notification this app has
        // posted.
        if (i.hasExtra("notificationContent")) {
            NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancelAll();
        }

        PatiFriends.getInstance().setLaunchInfo(jObj);
    }

    //-------------------------------//
    // Google Play Game Service
    //-------------------------------//

    public void googlePlayServices_BeginUserInitiatedSignIn() {
        // Login through google play game services.
        mHelper.beginUserInitiatedSignIn();
    }

    /**
     * Sets a listener that reports sign-in success or failure to PatiFriends' interface object,
     * starts a user-initiated sign-in, then calls onStart because the activity's onStart skipped
     * it before setup.
     */
    public void googlePlayServicesSetup() {
        
        GameHelper.GameHelperListener listener = new GameHelper.GameHelperListener() {
            
            @Override
            public void onSignInSucceeded() {
                PatiFriends.getInstance().getInterfaceObj().onGooglePlayServicesSignedIn(true, null);
            }
            
            @Override
            public void onSignInFailed() {
                PatiFriends.getInstance().getInterfaceObj().onGooglePlayServicesSignedIn(false, null);
            }
        };
        
        mHelper.setup(listener, findViewById(android.R.id.content));        
        this.googlePlayServices_BeginUserInitiatedSignIn();

        if (mHelper.isSetupDone()) {
            mHelper.onStart(this);
        }
    }

    public boolean googlePlayServicesIsSingnedIn() {
        return mHelper.isSignedIn();
    }

    public GoogleApiClient googlePlayServicesGetApiClient() {
        return mHelper.getApiClient();
    }

    public void googlePlayServicesSignOut() {
        mHelper.signOut();
    }

    //---------------------------------------//
    // Show Ads(UnityAds, VungleAds)
    //---------------------------------------//

    private String adsRewardType = "";

    /**
     * The Unity listener and vungleListener both report with adsRewardType, the last value set by
     * ShowUnityAds or ShowVungleAds. A second request before the first ad ends tags both results
     * with the later type.
     */
    private UnityAdsListener unityAdsListener = new UnityAdsListener();
    private class UnityAdsListener implements IUnityAdsListener {

        @Override
        public void onUnityAdsReady(String zoneId) {
            Log.i("UnityAdsListener", "Unity Ads ZoneID : " + zoneId );
        }

        @Override
        public void onUnityAdsStart(String zoneId) {
            Log.i("UnityAdsListener", "Unity Ads Start : " + zoneId );
        }

        @Override
        public void onUnityAdsFinish(String videoType , UnityAds.FinishState state) {
            Log.i("UnityAdsListener", "Unity Ads Finish(videoType:" + videoType + " FinishState:" + state.toString());

            // Each known finish state maps to "completed", "skipped" or "error"; any other state
            // sends nothing.
            if(state == UnityAds.FinishState.COMPLETED) {
                PatiFriends.getInstance().getInterfaceObj().onUnityAdsResult("completed", videoType, adsRewardType);
            } else if(state == UnityAds.FinishState.SKIPPED) {
                PatiFriends.getInstance().getInterfaceObj().onUnityAdsResult("skipped", videoType, adsRewardType);
            } else if(state == UnityAds.FinishState.ERROR) {
                PatiFriends.getInstance().getInterfaceObj().onUnityAdsResult("error", videoType, adsRewardType);
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String data) {
            Log.w("UnityAdsListener", "Unity Ads Error!!! error:" + error.toString() + " data:" + data );
            // On errors the error name fills the status slot and the data string fills the
            // video-type slot.
            PatiFriends.getInstance().getInterfaceObj().onUnityAdsResult(error.toString(), data, adsRewardType);
        }
    }

    /**
     * Initializes with the same unityAdsListener that onCreate set just before.
     */
    public void InitializeUnityAds() {
        /** Unity Ads Initialize */
        UnityAds.initialize(this, "YOUR_UNITY_ADS_GAME_ID", unityAdsListener);
    }

    public void ShowUnityAds(String videoType, String type) {
    	// The reward type is stored before the readiness check; a zone that is not ready is
    	// reported at once as "Ads Not Ready".
    	adsRewardType = type;
        if (UnityAds.isReady(videoType)) {
            UnityAds.show(this, videoType);
        } else {
            PatiFriends.getInstance().getInterfaceObj().onUnityAdsResult("Ads Not Ready", videoType, type);
        }
    }

    // VungleAds Event Listener
    private final VunglePub vunglePub = VunglePub.getInstance();
    /**
     * Starts false and is updated only by onAdPlayableChanged; ShowVungleAds plays only while it
     * is true.
     */
    private boolean isVunglePlayable = false;
    private final EventListener vungleListener = new EventListener() {
        @Override
        public void onAdUnavailable(String reason) {
            Log.w("VungleListener", "vungle ad unavailable : " + reason);
            // The reason fills the status slot, with an empty video type.
            PatiFriends.getInstance().getInterfaceObj().onUnityAdsResult(reason, "", adsRewardType);
        }

        @Override
        public void onAdStart() {
            Log.i("VungleListener", "vungle ad start!!");
        }

        @Override
        public void onAdPlayableChanged(boolean isAdPlayable) {
            Log.i("VungleListener", "vungle ad playable Change");
            isVunglePlayable = isAdPlayable;
        }

        @Override
        public void onAdEnd(boolean wasSuccessfulView, boolean wasCallToActionClicked) {
            Log.i("VungleListener", "vungle ad end");
            // A completed view counts as "completed" even if the call to action was clicked; a
            // click without a completed view is "skipped", and anything else is "error". All three
            // use video type "rewardedVideo".
            if (wasSuccessfulView) {
                PatiFriends.getInstance().getInterfaceObj().onUnityAdsResult("completed", "rewardedVideo", adsRewardType);
            } else if(wasCallToActionClicked) {
                PatiFriends.getInstance().getInterfaceObj().onUnityAdsResult("skipped", "rewardedVideo", adsRewardType);
            } else {
                PatiFriends.getInstance().getInterfaceObj().onUnityAdsResult("error", "rewardedVideo", adsRewardType);
            }
        }
    };

    /**
     * videoType is used only in the not-ready report; playback ignores it.
     */
    public void ShowVungleAds(String videoType, String type) {
    	adsRewardType = type;
        if (isVunglePlayable) {
            vunglePub.playAd();
        } else {
            PatiFriends.getInstance().getInterfaceObj().onUnityAdsResult("Ads Not Ready", videoType, type);
        }
    }

    //-------------------------------------------------------//

}
