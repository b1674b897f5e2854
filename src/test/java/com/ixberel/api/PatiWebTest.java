/*
 * Exercises Pati's web views: the in-game WebViewDialog, the full-screen WebViewActivity opened by
 * intent, the script bridges both expose, the per-URL "don't open" cache kept in shared
 * preferences, and the Google market module's purchase result and teardown. Tests call page
 * bridges by reflection through bridge(), answer JavaScript alerts through press(), and build
 * started activities through openedPage(). Two tests install ShadowLoggedInPati so the bridges see
 * logged-in user 7.
 */
package com.ixberel.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.ixberel.ilovepasta4gsp.GameTest;
import com.mivivo.platform.PurchaseGoogle;
import com.mivivo.platform.WebViewDialog;

import java.lang.reflect.Method;
import java.util.*;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;
import patisdk.ShadowPati;

public class PatiWebTest extends GameTest {
    private static final String URL = "https://pati.test/notice";

    @Test
    public void webDialogLoadsHandsOnMarketLinksAnswersJsAndClosesByBridge() throws Exception {
        Pati.getInstance().openWebViewDialog(URL, 300, 200);
        idle();
        // openWebViewDialog posts its dialog, hence the idle() before reading the latest one.
        WebViewDialog dlg = (WebViewDialog) ShadowDialog.getLatestDialog();
        WebView web = dlg.webview;
        assertTrue(dlg.isShowing());
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());

        // A market link is not loaded in the view: the client claims it by returning true and
        // starts an activity for that URI.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=a"));
        assertEquals(Uri.parse("market://details?id=a"), shadowOf(activity).getNextStartedActivity().getData());

        List<Boolean> results = new ArrayList<>();
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // Each JsResult records its outcome in results. Alert OK and confirm OK each add true,
        // while the canceled confirm is checked through its shadow instead.
        chrome.onJsAlert(web, URL, "hi", new JsResult(r -> results.add(r.getResult())));
        press("hi", AlertDialog.BUTTON_POSITIVE);
        chrome.onJsConfirm(web, URL, "ok?", new JsResult(r -> results.add(r.getResult())));
        press("ok?", AlertDialog.BUTTON_POSITIVE);
        JsResult no = new JsResult(r -> results.add(r.getResult()));
        chrome.onJsConfirm(web, URL, "ok?", no);
        press("ok?", AlertDialog.BUTTON_NEGATIVE);
        assertEquals(List.of(true, true), results);
        assertTrue(shadowOf(no).wasCancelled()); // Robolectric's JsResult shadow keeps cancel()

        // The close bridge call dismisses the dialog; bridge() idles so the posted dismissal runs.
        bridge(web, "close");
        assertFalse(dlg.isShowing());
    }

    @Test
    public void webPageScreenShowsTheUrlAndClosesByBridgeOrButton() throws Exception {
        Pati.getInstance().openWebView(URL, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // openWebView starts WebViewActivity with the URL and orientation in its intent;
        // openedPage builds the activity from that intent.
        WebViewActivity page = openedPage();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        assertEquals(URL, shadowOf(webOf(page)).getLastLoadedUrl());
        // This page's content holds only the web view, while the next page gets a Button at index
        // 1 whose click finishes it.
        assertEquals(1, content(page).getChildCount()); // no close button
        shadowOf(webOf(page)).getWebChromeClient().onJsAlert(webOf(page), URL, "hi", new JsResult(r -> { }));
        press("hi", AlertDialog.BUTTON_POSITIVE);
        bridge(webOf(page), "close");
        assertTrue(page.isFinishing());

        Pati.getInstance().openWebView("https://twitter.com/pati", 0);
        page = openedPage();
        ((Button) content(page).getChildAt(1)).performClick();
        assertTrue(page.isFinishing());

        // The CS page URL is built from fixed parts plus game id 0, market GOOG and the installed
        // versionName read from the package manager.
        Pati.getInstance().openCSWebPage();
        String ver = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        assertEquals("http://support.example/cs_page/?gameid=0&market=GOOG&ver=" + ver,
                shadowOf(webOf(openedPage())).getLastLoadedUrl());
    }

    /** Plays libpatisdk's answer for a logged-in player. */
    @Implements(Pati.class)
    public static class ShadowLoggedInPati extends ShadowPati {
        @Implementation
        public int getLoggedInUserId() {
            return 7;
        }
    }

    @Test
    @Config(shadows = ShadowLoggedInPati.class)
    public void dontOpenCacheHoldsAPageForItsTime() throws Exception {
        Pati pati = Pati.getInstance();
        pati.openWebViewDialog(URL, 300, 200);
        idle();
        WebViewDialog dlg = (WebViewDialog) ShadowDialog.getLatestDialog();
        // Starting a page on URL sets the host the bridge serves, so getUid returns the shadowed
        // user 7 as a long.
        shadowOf(dlg.webview).getWebViewClient().onPageStarted(dlg.webview, URL, null);
        assertEquals(7L, bridge(dlg.webview, "getUid"));
        // closeDontOpenForDay(1) dismisses the dialog and stores an expiry for URL of now plus
        // 86400 seconds, counted in seconds since the epoch.
        bridge(dlg.webview, "closeDontOpenForDay", 1);
        assertFalse(dlg.isShowing());
        // Cleared so the null check below sees only dialogs opened after this point.
        ShadowDialog.reset();
        assertEquals(ShadowSystem.currentTimeMillis() / 1000 + 86400, cache().getLong(URL)); // Pati's clock

        // While the entry is unexpired, neither call opens anything: no activity starts and no
        // dialog appears.
        pati.openWebView(URL, 0);
        pati.openWebViewDialog(URL, 300, 200);
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());

        // Removing the URL's entry lets the page open again at once.
        pati.removeDontOpenCache(URL);
        pati.openWebView(URL, 0);
        assertNotNull(shadowOf(activity).getNextStartedActivity());

        // Removing with null clears the entire cache, including the 3600-second entry just set, so
        // the page opens.
        pati.setDontOpenForTime(URL, 3600);
        pati.removeDontOpenCache(null);
        pati.openWebView(URL, 0);
        assertNotNull(shadowOf(activity).getNextStartedActivity());

        // A negative time stores an expiry already in the past, so the dialog opens and the stale
        // entry is dropped.
        pati.setDontOpenForTime(URL, -10);
        pati.openWebViewDialog(URL, 300, 200);
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(cache().has(URL));
    }

    /** Both bridges: identifiers only for the host the view opened with; only web and store links open. */
    @Test
    @Config(shadows = ShadowLoggedInPati.class)
    public void bridgesKeepIdentifiersAtHomeAndOpenOnlyWebAndStoreLinks() throws Exception {
        Pati.getInstance().openWebViewDialog(URL, 300, 200);
        idle();
        WebView sdk = ((WebViewDialog) ShadowDialog.getLatestDialog()).webview;
        // A fixed MAC on the wifi shadow. getWifiMac answers it lowercased with colons removed and
        // a "mac" prefix: AA:BB:CC:00:11:22 gives macaabbcc001122.
        shadowOf(activity.getSystemService(WifiManager.class).getConnectionInfo()).setMacAddress("AA:BB:CC:00:11:22");
        // The same checks run on the dialog's view and on a standalone PatiWebView, so both bridge
        // classes must follow the rules.
        for (WebView web : List.of(sdk, new com.mivivo.platform.PatiWebView(activity))) {
            WebViewClient client = shadowOf(web).getWebViewClient();
            client.onPageStarted(web, URL, null);
            assertEquals("macaabbcc001122", bridge(web, "getWifiMac"));
            // Once a page from another host starts, identifiers come back null; a page on the
            // original host, even at another path, brings them back.
            client.onPageStarted(web, "https://elsewhere.test/page", null); // a link away
            assertNull(bridge(web, "getWifiMac"));
            client.onPageStarted(web, URL + "/2", null);
            assertEquals("macaabbcc001122", bridge(web, "getWifiMac"));

            // With activity checks on and nothing able to resolve the intents, the market link is
            // still claimed without throwing, and nothing is queued, as the null check below
            // confirms.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no store or browser here
            assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=a"));
            bridge(web, "openWebBrowser", "https://pati.test/");
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
            // A file URL is refused even with checks off; only the https link after it starts a
            // view intent.
            bridge(web, "openWebBrowser", "file:///data/data/com.ixberel.ilovepasta4gsp/files/profile.jpg");
            assertNull(shadowOf(activity).getNextStartedActivity());
            bridge(web, "openWebBrowser", "https://pati.test/");
            assertEquals(Uri.parse("https://pati.test/"), shadowOf(activity).getNextStartedActivity().getData());
        }
        // After leaving the original host, getUid answers 0 instead of 7.
        shadowOf(sdk).getWebViewClient().onPageStarted(sdk, "https://elsewhere.test/page", null);
        assertEquals(0L, bridge(sdk, "getUid"));
    }

    @Test
    public void googleMarketModuleGetsPurchaseResultsAndDestroy() {
        assertEquals("GOOG", Pati.getInstance().getMarket());
        assertEquals(Pati.MARKET.GOOGLE, Pati.getInstance().getMarketEnum());

        Intent result = new Intent().putExtra("RESPONSE_CODE", 1);
        // A canceled result with RESPONSE_CODE 1 is reported as unpaid with the message "IAB
        // purchase canceled" and no signature.
        Pati.getInstance().onActivityResult(Pati.GOOGLE_REQUEST_PURCHASE_PRODUCT, Activity.RESULT_CANCELED, result);
        assertEquals(List.of("onPurchaseItemResultGoogleApple[false, IAB purchase canceled, null]"), calls);

        // onDestroy unbinds one service connection, and that connection is the PurchaseGoogle
        // object itself.
        Pati.getInstance().onDestroy();
        List<?> unbound = shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections();
        assertEquals(1, unbound.size());
        assertTrue(unbound.get(0) instanceof PurchaseGoogle);
    }

    private WebViewActivity openedPage() {
        // Fails unless the next started intent targets WebViewActivity, then builds that activity
        // through resume.
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
    }

    private static JSONObject cache() throws Exception {
        // The cache is one JSON object in shared preferences under WebviewDontOpenPages, mapping
        // each URL to its expiry; a missing key reads as empty.
        return new JSONObject(Pati.getInstance().getSharedPreferences().getString("WebviewDontOpenPages", "{}"));
    }

    private static ViewGroup content(Activity page) {
        return page.findViewById(android.R.id.content);
    }

    private static PatiWebView webOf(Activity page) {
        return (PatiWebView) content(page).getChildAt(0);
    }

    /** Calls the page's patijs or patijsAndroid bridge as its script would, then runs what it posted. */
    private static Object bridge(WebView web, String name, Object... args) throws Exception {
        Object answer = null;
        // Both interface names must be registered, since a missing one fails on getClass(). Every
        // declared method with the name is invoked, so the last match supplies the answer.
        for (String js : new String[] {"patijs", "patijsAndroid"}) {
            Object bridge = shadowOf(web).getJavascriptInterface(js);
            for (Method m : bridge.getClass().getDeclaredMethods()) {
                if (m.getName().equals(name)) {
                    // Lets the reflective call reach methods of bridge classes that are not
                    // public.
                    m.setAccessible(true);
                    answer = m.invoke(bridge, args);
                }
            }
        }
        // Bridge methods may post work to the UI thread, so the looper is idled before returning.
        idle();
        return answer;
    }

    private static void press(String message, int button) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(alert).getMessage().toString());
        // Every alert must show the given message and this fixed title, and must be gone after the
        // click.
        assertEquals("알림", shadowOf(alert).getTitle().toString());
        alert.getButton(button).performClick();
        idle();
        assertFalse(alert.isShowing());
    }
}
