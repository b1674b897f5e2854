/*
 * Embeds a JavaScript-enabled web view and exposes two script bridges: "patijs" for navigation and
 * closing, and "patijsAndroid" for identifiers and an empty-page check. It reports the end of its
 * life through an optional WebViewEventHandler. CustomWebViewClient records the host of each page
 * as it starts, and the first host seen becomes the app host. Identifier getters answer only while
 * the current page is on that host. Bridge calls arrive on a WebView background thread, so the
 * ones that touch the view post their work to a Handler made when the view is built.
 */
package com.ixberel.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Arrays;

public class PatiWebView extends WebView {
    /**
     * Must be built on a thread with a Looper, normally the UI thread, because the _handler field
     * binds to the Looper of the thread running this constructor.
     */
    public PatiWebView(Activity activity) {
        super(activity);
        _activity = activity;

        getSettings().setJavaScriptEnabled(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        setWebViewClient(new CustomWebViewClient());
        setWebChromeClient(new CustomWebChromeClient());

        // "patijs" and "patijsAndroid" become globals on the page's window, and the script
        // injected in onPageFinished calls the second by that exact name.
        addJavascriptInterface(new Bridge(), "patijs");
        addJavascriptInterface(new AndroidBridge(), "patijsAndroid");
    }

    public static abstract class OnPageFinishedHandler {
        public abstract void onPageFinished(WebView webView, String url);
    }

    /**
     * Only while a handler is set does onPageFinished inject the empty-body check and call the
     * handler; with none set, finished pages trigger neither.
     */
    public void setOnPageFinishedHandler(OnPageFinishedHandler handler) {
        _onPageFinishedHanlder = handler;
    }

    public static abstract class WebViewEventHandler {
        public abstract void onFinish();
    }

    public void setEventHandler(WebViewEventHandler eventHandler) {
        _eventHandler = eventHandler;
    }

    private Activity _activity = null;

    private OnPageFinishedHandler _onPageFinishedHanlder = null;
    /**
     * Bound to the constructing thread, so runnables posted here run where view methods such as
     * loadUrl, goBack and getUrl may be called.
     */
    private final Handler _handler = new Handler();
    private WebViewEventHandler _eventHandler = null;
    /**
     * Set once, from the first page start, and never reset, so later navigation to another host
     * does not change which host counts as the app's.
     */
    private String _appHost = null;
    /**
     * Written by onPageStarted on the UI thread and read by bridge getters on the bridge thread,
     * hence volatile.
     */
    private volatile String _pageHost = null;

    /**
     * Every close path ends here: bridge close, back with no history, the day-based close, the
     * Twitter callback and an empty body. With no event handler set it does nothing.
     */
    private void onFinish() {
        if (_eventHandler != null) {
            _eventHandler.onFinish();
        }
    }

    // The player's identifiers go only to pages on the host the view was opened with.
    private boolean isAppPage() {
        return _pageHost != null && _pageHost.equals(_appHost);
    }

    private class AndroidBridge {
        @JavascriptInterface
        public final String getDeviceId() {
            return isAppPage() ? Utility.getDeviceId() : null;
        }

        @JavascriptInterface
        public final String getWifiMac() {
            return isAppPage() ? Utility.getWiFiMAC() : null;
        }

        @JavascriptInterface
        public void checkEmptyBody(String body) {
            // Called by the script injected in onPageFinished. Only an innerHTML of length zero
            // closes the view, so whitespace-only markup does not, and onFinish runs on the
            // calling bridge thread.
            if (body.length() == 0) {
                onFinish();
                Log.d("libpatisdk", "[PATI] empty notice content. close dialog");
            }
        }
    }

    private class Bridge {
        @JavascriptInterface
        public void close() {
            // Posted so the event handler's onFinish runs on the Handler's thread rather than on
            // the bridge thread.
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    onFinish();
                }
            });
            Log.d("libpatisdk", "[PATI:Bridge] close");
        }

        @JavascriptInterface
        public void back() {
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    // With history, back steps within the view; on the first page it closes the
                    // view instead.
                    if (canGoBack()) {
                        goBack();
                    }
                    else {
                        onFinish();
                    }
                }
            });
            Log.d("libpatisdk", "[PATI:Bridge] back");
        }

        @JavascriptInterface
        public void closeDontOpenForDay(final int day) {
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    // The day count is turned into seconds, e.g. 3 gives 3 * 86400 = 259200.
                    // getUrl() is read when the runnable runs, so the suppressed URL is whatever
                    // page is showing at that moment.
                    Pati.getInstance().setDontOpenForTime(getUrl(), day * 60 * 60 * 24);
                    onFinish();
                }
            });
            Log.d("libpatisdk", "[PATI:Bridge] closeDontOpenForDay");
        }

        @JavascriptInterface
        public void link(final String url) {
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    // Loads inside this view, so the new page passes through onPageStarted and can
                    // change _pageHost and with it the identifier checks.
                    loadUrl(url);
                }
            });
            Log.d("libpatisdk", "[PATI:Bridge] link");
        }

        @JavascriptInterface
        public void openWebBrowser(final String url) {
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    // Only http, https and market URLs leave the app, compared exactly as written.
                    // A URL with any other scheme, or none (getScheme returns null), is dropped
                    // without a log.
                    if (!Arrays.asList("http", "https", "market").contains(Uri.parse(url).getScheme())) {
                        return;
                    }
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    // If no installed app handles the intent, the exception is logged and the view
                    // stays as it is.
                    try {
                        _activity.startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        Utility.printStackTrace(e);
                    }
                }
            });
            Log.d("libpatisdk", "[PATI:Bridge] openWebBrowser: " + url);
        }

        @JavascriptInterface
        public final long getUid() {
            // Pages on other hosts get 0 here and null from the other identifier getters.
            return isAppPage() ? Pati.getInstance().getLoggedInUserId() : 0;
        }

        @JavascriptInterface
        public final String getAdId() {
            return isAppPage() ? Pati.getInstance().getLoggedInAdid() : null;
        }

        @JavascriptInterface
        public final void callbackTwitter(String result) {
            // The result is stored under a fixed key and saved before the view closes; onFinish
            // runs here on the bridge thread.
            NativeSupport.NativeSharedPreferences.set("TwitterTokenResult", result);
            NativeSupport.NativeSharedPreferences.save();
            Log.d("libpatisdk", "[PATI:Bridge] callbackTwitter: " + result);
            onFinish();
        }
    }

    private class CustomWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Runs at every page start, including links followed inside the view, so _pageHost
            // tracks the page now loading.
            _pageHost = Uri.parse(url).getHost();
            if (_appHost == null) {
                _appHost = _pageHost;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Flushes cookies to storage after each page; MainActivity creates the
            // CookieSyncManager in onStart, before any page can finish.
            CookieSyncManager.getInstance().sync();
            Log.i("libpatisdk", "onPageFinished: " + url);
            if (_onPageFinishedHanlder != null) {
                // The script passes the first body element's markup to checkEmptyBody. The page
                // handler is called straight after, without waiting for that check.
                view.loadUrl("javascript:window.patijsAndroid.checkEmptyBody(document.getElementsByTagName('body')[0].innerHTML);");
                _onPageFinishedHanlder.onPageFinished(view, url);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean isUrlLoaded = false;
            // market links open in an external app, and returning true stops the view loading
            // them; every other URL returns false and loads in the view.
            if (Uri.parse(url).getScheme().equals("market")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    _activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Utility.printStackTrace(e);
                }
                isUrlLoaded = true;
            }
            return isUrlLoaded;
        }
    }

    private class CustomWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                final android.webkit.JsResult result) {
            // The dialog cannot be dismissed except by its button, so result.confirm is always
            // called and the blocked script resumes. Returning true tells the view the alert is
            // handled here.
            new AlertDialog.Builder(view.getContext())
                .setTitle("알림")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                    new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                .setCancelable(false)
                .create()
                .show();
            return true;
        };

        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                final android.webkit.JsResult result) {
            // Yes confirms and No cancels, giving the script true or false. Since the dialog is
            // not cancelable, one of the two always resolves the result.
            new AlertDialog.Builder(view.getContext())
                .setTitle("알림")
                .setMessage(message)
                .setPositiveButton(android.R.string.yes,
                    new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                .setNegativeButton(android.R.string.no,
                    new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    })
                .setCancelable(false)
                .create()
                .show();
            return true;
        };
    }

}
