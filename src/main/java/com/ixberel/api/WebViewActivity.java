/*
 * Shows a full-screen web page set up by static setters, which have to be called before the
 * activity starts. onCreate applies the orientation, fills the screen with a PatiWebView that
 * closes the activity when it reports finish, can lay a close button over it, then loads the URL
 * by GET or posts data. Closing tells Pati the web view has gone.
 */
package com.ixberel.api;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import org.apache.http.util.EncodingUtils;

public class WebViewActivity extends Activity {
    /**
     * All settings are static, so they carry over to later launches until changed; post data left
     * set makes the next page a POST too.
     */
    private static int _orientation;
    private static String _url;
    private static String _postData;
    private static boolean _closeButton;

    public static void setOrientation(int orientation) {
        _orientation = orientation;
    }

    public static void setUrl(String url) {
        _url = url;
    }

    public static void setPostData(String postData) {
        _postData = postData;
    }

    public static void setCloseButton(boolean closeButton) {
        _closeButton = closeButton;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(_orientation);

        PatiWebView webview = new PatiWebView(this);
        webview.setEventHandler(new PatiWebView.WebViewEventHandler() {
            @Override
            public void onFinish() {
                finish();
            }
        });
        setContentView(webview);

        if (_closeButton) {
            Button close = new Button(this);
            close.setText("X");
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // addContentView lays the button over the web view in the top right corner.
            addContentView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        }

        // Without post data the URL is loaded plainly.
        if (_postData == null) {
            webview.loadUrl(_url);
        } else {
            webview.postUrl(_url, EncodingUtils.getBytes(_postData, "BASE64"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every close, whether from the button, the web view's finish or the system.
        Pati.getInstance().onClosedWebView();
    }
}
