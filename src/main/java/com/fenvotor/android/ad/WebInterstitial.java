package com.fenvotor.android.ad;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * The page at a url shown in a WebView over the AdLayer, closed as AdDialog is.
 */
public class WebInterstitial extends AdDialog {

	public WebInterstitial(Activity activity, String url, Handler handler) {
		super(activity, handler);
		WebView webView = new WebView(activity);
		webView.loadUrl(url);
		addView(webView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
