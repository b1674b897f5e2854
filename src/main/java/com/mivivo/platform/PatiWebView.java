/*
 * Sets up a WebView with JavaScript enabled and two script-visible objects: patijs for navigation
 * and closing, and patijsAndroid for device identifiers. CustomWebViewClient records each page's
 * host as it starts loading and keeps the first one as the app host. The identifier getters return
 * null whenever the two hosts differ. Script calls that touch the view or activity are posted to
 * _handler, and closing goes out through the owner's WebViewEventHandler.
 */
package com.mivivo.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Locale;

public class PatiWebView extends WebView
{
	/**
	 * new Handler() binds to the Looper of the thread running the constructor, so the view must be
	 * built on a thread with a Looper. Bridge calls arrive on another thread and post their view
	 * work here.
	 */
	private final Handler _handler = new Handler();
	private Activity _activity = null;
	private String _appHost = null;
	/**
	 * Written in onPageStarted and read from the JavaScript bridge thread, hence volatile.
	 */
	private volatile String _pageHost = null;
	public PatiWebView(Activity activity)
	{
		super(activity);
		_activity = activity;

		WebSettings webViewSetting = this.getSettings();
		webViewSetting.setJavaScriptEnabled(true);
		webViewSetting.setLoadWithOverviewMode(true);
		webViewSetting.setUseWideViewPort(true);
		webViewSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		this.setWebViewClient(new CustomWebViewClient());
		this.setWebChromeClient(new CustomWebChromeClient());
		// Each object is exposed to page scripts under the given name, for example patijs.close();
		// only methods marked @JavascriptInterface are callable from script.
		this.addJavascriptInterface(new Bridge(), "patijs");
		this.addJavascriptInterface(new AndroidBridge(), "patijsAndroid");
	}

	public abstract static class OnPageFinishedHandler
	{
		public abstract void onPageFinished(WebView view, String url);
	}

	private OnPageFinishedHandler _onPageFinishedHanlder = null;

	public void setOnPageFinishedHandler(OnPageFinishedHandler handler)
	{
		_onPageFinishedHanlder = handler;
	}

	public abstract static class WebViewEventHandler
	{
		public abstract void onFinish();
	}

	private WebViewEventHandler _eventHandler = null;

	public void setEventHandler(WebViewEventHandler eventHandler)
	{
		_eventHandler = eventHandler;
	}

	private void onFinish()
	{
		if (null != _eventHandler)
		{
			_eventHandler.onFinish();
		}
	}

	// The device's identifiers go only to pages on the host the view was opened with.
	private boolean isAppPage()
	{
		// Example: the first page is at a.example.com and a later navigation goes to
		// b.example.com, giving false; returning to a.example.com gives true again. A page with no
		// host gives false.
		return null != _pageHost && _pageHost.equals(_appHost);
	}

	@Override
	public void postUrl(String url, byte[] postData)
	{
		super.postUrl(url, postData);
	}

	private class CustomWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			boolean handled = false;
			// market: links open in an external activity instead of this view. Returning true
			// stops the WebView from loading them; any other URL returns false, so the view loads
			// it itself.
			if (Uri.parse(url).getScheme().equals("market"))
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try
				{
					_activity.startActivity(intent);
				}
				catch (ActivityNotFoundException e)
				{
					e.printStackTrace();
				}
				handled = true;
			}

			return handled;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
			_pageHost = Uri.parse(url).getHost();
			if (null == _appHost)
			{
				// If the first page has no host, _appHost stays null and the next page that has
				// one becomes the app host.
				_appHost = _pageHost;
			}
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			CookieSyncManager.getInstance().sync();
			Log.i("libpatisdk", "onPageFinished: " + url);
			
			if (null != _onPageFinishedHanlder)
			{
				_onPageFinishedHanlder.onPageFinished(view, url);
			}
		}
	}

	private class CustomWebChromeClient extends WebChromeClient
	{
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
		{
			// Returning true keeps the page's script blocked until result.confirm(). The dialog
			// cannot be cancelled, so the OK button is the only way it resolves.
			new AlertDialog.Builder(view.getContext()).setTitle("알림").setMessage(message)
					.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							result.confirm();
						}
					}).setCancelable(false).create().show();
			return true;
		};

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
		{
			// Yes maps to confirm(), making the script's confirm() return true; No maps to
			// cancel(), which makes it return false.
			new AlertDialog.Builder(view.getContext()).setTitle("알림").setMessage(message)
					.setPositiveButton(android.R.string.yes, new AlertDialog.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							result.confirm();
						}
					}).setNegativeButton(android.R.string.no, new AlertDialog.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							result.cancel();
						}
					}).setCancelable(false).create().show();
			return true;
		};
	}

	private class Bridge
	{
		@JavascriptInterface
		public void close()
		{
			// JavaScript interface methods run on a WebView background thread, so the finish is
			// posted to _handler's thread rather than run here.
			PatiWebView.this._handler.post(new Runnable()
			{
				public void run()
				{
					onFinish();
				}
			});
		}

		@JavascriptInterface
		public void back()
		{
			PatiWebView.this._handler.post(new Runnable()
			{
				public void run()
				{
					// If there is history, the view steps back one page; with none, back acts like
					// close.
					if (PatiWebView.this.canGoBack())
					{
						PatiWebView.this.goBack();
					}
					else
					{
						onFinish();
					}
				}
			});
		}

		@JavascriptInterface
		public void closeDontOpenForDay(int days)
		{
			PatiWebView.this._handler.post(new Runnable()
			{
				public void run()
				{
					onFinish();
				}
			});
		}

		@JavascriptInterface
		public final long getUid()
		{
			return 0;
		}

		@JavascriptInterface
		public void link(final String url)
		{
			PatiWebView.this._handler.post(new Runnable()
			{
				public void run()
				{
					PatiWebView.this.loadUrl(url);
				}
			});
		}

		@JavascriptInterface
		public void openWebBrowser(final String url)
		{
			PatiWebView.this._handler.post(new Runnable()
			{
				public void run()
				{
					// Only http, https and market URLs reach an outside app; a URL with any other
					// scheme, or with none, is dropped without feedback.
					if (!Arrays.asList("http", "https", "market").contains(Uri.parse(url).getScheme()))
					{
						return;
					}
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					try
					{
						_activity.startActivity(i);
					}
					catch (ActivityNotFoundException e)
					{
						e.printStackTrace();
					}
				}
			});
		}
	}

	private class AndroidBridge
	{
		@JavascriptInterface
		public final String getDeviceId()
		{
			if (!isAppPage())
			{
				return null;
			}
			TelephonyManager telManager = (TelephonyManager) _activity.getSystemService(Context.TELEPHONY_SERVICE);
			return telManager.getDeviceId();
		}
		
		@JavascriptInterface
		public final String getWifiMac()
		{
			if (!isAppPage())
			{
				return null;
			}
			WifiManager wifiManager = (WifiManager) _activity.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			String macAddr = null;
			if (wifiInfo != null)
			{
				macAddr = wifiInfo.getMacAddress();
			}
			// Example: AA:BB:CC:00:11:22 becomes macaabbcc001122. No connection info, or no
			// address, returns null.
			return (macAddr != null) ? "mac" +  macAddr.replace(":", "").toLowerCase(Locale.US) : null;
		}

		// Returns the Google advertising id, looked up by reflection
		@JavascriptInterface
		public final String getAndroidId()
		{
			if (!isAppPage())
			{
				return null;
			}
			String registrationId = null;
			try
			{
				// Looking the class up by name avoids a compile-time dependency; if the library is
				// absent, the exception is caught and null is returned.
				Class<?> adClientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
				Method adClientmethod = adClientClass.getMethod("getAdvertisingIdInfo", new Class[]
				{ Context.class });

				if (adClientmethod != null)
				{
					// getAdvertisingIdInfo is static, hence the null target. It blocks and must
					// not run on the main thread, which holds here because bridge calls arrive on
					// a background thread.
					Object adClientInfoObject = adClientmethod.invoke(null, new Object[]
					{ _activity });
					if (adClientInfoObject != null)
					{
						Class<?> adInfoClass = adClientInfoObject.getClass();
						Method mediationId = adInfoClass.getMethod("getId");
						if (mediationId != null)
						{
							registrationId = (String) mediationId.invoke(adClientInfoObject);
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return registrationId;
		}
	}
}
