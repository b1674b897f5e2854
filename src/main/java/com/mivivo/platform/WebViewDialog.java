/*
 * Builds a title-less, transparent dialog that holds a PatiWebView inside a white rounded frame. A
 * spinner shows in the centre until the web view finishes its first page; then the framed view is
 * revealed with a fade-in. When the web view's event handler reports onFinish, the dialog
 * dismisses itself.
 */
package com.mivivo.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PaintDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ixberel.api.PatiWebView;

public class WebViewDialog extends Dialog
{
	public static final int closeButtonMargin =25;
	public static final int frameWidth =4; /// 4px
	public static final int fadeAnimationDuration =400; /// ms
	
	public PatiWebView webview;	
	
	public WebViewDialog(final Context context, int width, int height)
	{
        super(context);
        this.setCanceledOnTouchOutside(false); /// can't be closed by touching the outside line
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final FrameLayout dummy =new FrameLayout(context);
        dummy.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dummy.setLayoutParams(new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        
        PaintDrawable borderDrawable =new PaintDrawable(Color.WHITE);
        borderDrawable.setCornerRadius(10);
	    final FrameLayout dialogLayout =new FrameLayout(context);
	    dialogLayout.setBackgroundColor(Color.TRANSPARENT);
	    dialogLayout.setBackgroundDrawable(borderDrawable);
	    // The frame is frameWidth larger on every side than the web view, so a width of 600 gives
	    // 608. The top and right margins push it down and left by closeButtonMargin inside the
	    // wider window.
	    FrameLayout.LayoutParams lParams =new FrameLayout.LayoutParams( width +frameWidth*2, height +frameWidth*2, Gravity.TOP); /// outer case
	    lParams.setMargins(0, closeButtonMargin, closeButtonMargin, 0);
	    // The frame starts hidden so that only the spinner is seen while the first page loads.
	    dialogLayout.setVisibility(View.INVISIBLE);
	    
	    dummy.addView(dialogLayout, lParams);
	    
	    // The cast means the context passed in must be an Activity, or the constructor throws
	    // ClassCastException.
	    webview =new PatiWebView((Activity) context);
        
	    webview.setBackgroundColor(Color.TRANSPARENT);
	    webview.setEventHandler(new PatiWebView.WebViewEventHandler()
		{
			@Override
			public void onFinish()
			{
				dismiss();
			}
		});
	    
		FrameLayout.LayoutParams webviewLayoutParam =new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
		webviewLayoutParam.setMargins(frameWidth, frameWidth, frameWidth, frameWidth); /// frame border
		dialogLayout.addView(webview, webviewLayoutParam);
		
		FrameLayout.LayoutParams closeBtnLayoutParam =new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT|Gravity.TOP);

				
		final ProgressBar progressBar =new ProgressBar(context, null, android.R.attr.progressBarStyle);
		progressBar.setLayoutParams(new FrameLayout.LayoutParams(100,100, Gravity.CENTER));
		dummy.addView(progressBar);
		
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	    // The window is the content size plus both borders plus one closeButtonMargin, so 600x400
	    // becomes 633x433. The content view below is given the same size so it fills the window.
	    this.getWindow().setLayout(width +frameWidth*2 +closeButtonMargin, height +frameWidth*2 +closeButtonMargin);
		this.getWindow().setContentView(dummy, new FrameLayout.LayoutParams(width+frameWidth*2 +closeButtonMargin, height +frameWidth*2 + closeButtonMargin));

		webview.setOnPageFinishedHandler(new PatiWebView.OnPageFinishedHandler()
		{
			@Override
			public void onPageFinished(WebView view, String url)
			{
				/// show the dialog once, after the first page has loaded
				if(dialogLayout.getVisibility() ==View.INVISIBLE)
				{
					// The spinner is removed before the frame is shown, so the two never appear
					// together.
					dummy.removeView(progressBar);
			  		dialogLayout.setVisibility(View.VISIBLE);
			  		
					// Use alpha animation
			  		AlphaAnimation	fadein =new AlphaAnimation(0.0f, 1.0f);
					fadein.setInterpolator(new AccelerateInterpolator());
					fadein.setDuration(WebViewDialog.fadeAnimationDuration);
					// The fade runs on the outer container, so the frame and web view fade in
					// together.
					dummy.startAnimation(fadein);
				}
			}
		});
	}
}
