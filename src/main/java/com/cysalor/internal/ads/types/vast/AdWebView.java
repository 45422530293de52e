/*
 * Web view that renders a VAST end card and turns presses on it into click URLs for its
 * AdEventListener. The constructor chooses the content: endcardType 0 loads htmlResource as a URL,
 * type 1 loads it as inline HTML, and otherwise it builds a page that links the fallbackUrl image
 * to companionUrl. Presses are swallowed until EnableClickRunnable sets clickEnabled,
 * clickableDelay after the view is attached. After that each press resolves companionUrl through
 * buildClickUrl. AdWebViewClient reads userClicked and calls buildClickUrl for navigations.
 */
package com.cysalor.internal.ads.types.vast;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.cysalor.internal.ads.payload.StringPayload;
import com.cysalor.internal.ui.SafeWebView;

import java.net.URLEncoder;

@SuppressLint("ViewConstructor")
public class AdWebView extends SafeWebView {
	
	/**
	 * Main-looper handler; onDetachedFromWindow clears everything queued on it, so a pending
	 * enable-click task cannot fire after detach.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable enableClickTask = new EnableClickRunnable(this);
	private final VastAd vastAd;
	/**
	 * Stays false until the clickableDelay after attach has passed; until then every ACTION_DOWN
	 * is consumed and ignored.
	 */
	boolean clickEnabled;
	/**
	 * Set on a press and read by AdWebViewClient; every buildClickUrl call resets it to false.
	 */
	boolean userClicked;
	/**
	 * Held in a field and exposed to page scripts under the name mraid.
	 */
	Object jsBridge = new AdJsBridge(this);
	
	final AdEventListener listener;
	
	@SuppressWarnings("deprecation")
	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	public AdWebView(@NonNull VastBaseView context, @NonNull VastAd ad, @NonNull AdEventListener listener) {
		super(context.getContext());
		vastAd = ad;
		this.listener = listener;
		
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		setLayoutParams(params);
		setBackgroundColor(Color.BLACK);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		addJavascriptInterface(jsBridge, "mraid");
		setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		
		final WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setLoadWithOverviewMode(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setUseWideViewPort(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(false);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		setPadding(0, 0, 0, 0);
		
		// File and content access are switched off. The two file-URL access settings exist only
		// from API 16, hence the version check.
		settings.setAllowFileAccess(false);
		settings.setAllowContentAccess(false);
		if (Build.VERSION.SDK_INT >= 16) {
			settings.setAllowFileAccessFromFileURLs(false);
			settings.setAllowUniversalAccessFromFileURLs(false);
		}
		settings.setPluginState(WebSettings.PluginState.ON);
		setWebViewClient(new AdWebViewClient(this, vastAd, listener));
		
		// getEndCard() returns null unless the end card has a media URL, so this constructor
		// expects an ad whose end card passes hasMediaUrl.
		if (vastAd.getAdParams().endcardType == 0 && !TextUtils.isEmpty(vastAd.getEndCard().htmlResource)) {
			loadUrl(vastAd.getEndCard().htmlResource);
		} else if (vastAd.getAdParams().endcardType == 1 && !TextUtils.isEmpty(vastAd.getEndCard().htmlResource)) {
			loadDataWithBaseURL(null, vastAd.getEndCard().htmlResource, "text/html", "utf-8", null);
		} else {
			// Fallback page: an anchor to companionUrl wrapping an image from fallbackUrl, with an
			// alt attribute only when altText is non-empty; each inserted value goes through
			// encodeAttribute.
			final StringBuilder newHtml = new StringBuilder();
			newHtml.append("<!DOCTYPE html><html><head>");
			newHtml.append("<style type='text/css'>body {background-color: #FFFFFF;} {margin:auto auto;text-align:center;} img{width: auto;height: auto;} </style></head>");
			newHtml.append("<body>");
			newHtml.append("<a href='").append(encodeAttribute(vastAd.getEndCard().companionUrl)).append("'>");
			newHtml.append("<img align='center' src='").append(encodeAttribute(vastAd.getEndCard().fallbackUrl));
			if (!TextUtils.isEmpty(vastAd.getEndCard().altText)) {
				newHtml.append("' alt='").append(encodeAttribute(vastAd.getEndCard().altText));
			}
			newHtml.append("' ></img> </a>");
			newHtml.append("</body></html>");
			
			loadDataWithBaseURL(null, newHtml.toString(), "text/html", "UTF-8", null);
		}
	}
	
	/**
	 * String.valueOf turns null into the text "null" instead of throwing, and htmlEncode escapes
	 * quotes so a value cannot end the single-quoted attribute it is placed in.
	 */
	private static String encodeAttribute(String value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}
	
	/**
	 * Returns null for null or empty input, or the raw URL when sdkRedirect is set. Otherwise it
	 * returns trackUrl + "&rurl=" + the URL-encoded target, or the raw URL again when trackUrl is
	 * null or empty. For example, trackUrl "t?id=1" and url "a b" give "t?id=1&rurl=a+b". Any
	 * exception yields null.
	 */
	final String buildClickUrl(String url) {
		userClicked = false;
		try {
			if (url == null || url.equals("")) return null;
			if (vastAd.getAdParams().sdkRedirect) return url;
			final String encoded = URLEncoder.encode(url, "UTF-8");
			String newUrl = vastAd.getAdParams().trackUrl + "&rurl=" + encoded;
			String clickUrl = vastAd.getAdParams().trackUrl;
			if (clickUrl == null || clickUrl.isEmpty()) {
				newUrl = url;
			}
			
			return newUrl;
		} catch (Exception ignore) { }
		return null;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every press is consumed here. Before clicks are enabled it is dropped; after that it
		// opens the companion URL. Only actions other than ACTION_DOWN reach the WebView.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (!clickEnabled) return true;
			userClicked = true;
			final String url = buildClickUrl(vastAd.getEndCard().companionUrl);
			
			if (url != null) {
				listener.onOpen(new StringPayload(url));
			}
			
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public void destroy() {
		super.destroy();
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// postDelayed takes clickableDelay as milliseconds; each attach schedules a fresh enable
		// task.
		handler.postDelayed(enableClickTask, vastAd.getAdParams().clickableDelay);
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}
}
