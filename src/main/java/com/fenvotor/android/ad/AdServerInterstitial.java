/*
 * Shows one server-supplied HTML ad in a full-size WebView with JavaScript enabled. The HTML is
 * encoded to base64 from UTF-8 and loaded as data, and each finished page reports AD_INTERSTITIAL
 * as loaded to AdServer. Every navigation is intercepted: a URL starting with "go" opens
 * destination and reports a click, one starting with "close" reports a close, and both hide the
 * layout. AdServer.instance must exist before any of these callbacks run.
 */
package com.fenvotor.android.ad;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.nio.charset.StandardCharsets;

public class AdServerInterstitial extends RelativeLayout {

	String id;
	String content;
	String destination;
	WebView webView;

	public AdServerInterstitial(final Context context, final String content, final String destination) {
		super(context);
		// Captured for the anonymous client, where "this" would mean the WebViewClient.
		final AdServerInterstitial interstitial = this;
		this.content = content;
		this.destination = destination;
		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(
				new WebViewClient()
				{
					// "go" opens the destination, "close" dismisses the ad
					@Override public boolean shouldOverrideUrlLoading(WebView view, String URL) {
						if ( URL.startsWith("go") ) {
							Intent i = new Intent(Intent.ACTION_VIEW);
							// destination is read from the field at click time.
							i.setData(Uri.parse(interstitial.destination));
							context.startActivity(i);
							AdServer.instance.adClicked(interstitial);
							interstitial.setVisibility(GONE);
						} else if (URL.startsWith("close") ) {
							AdServer.instance.adClosed(interstitial);
							interstitial.setVisibility(GONE);
						}

						// Returning true for every URL keeps the WebView on the ad page; links
						// that start with neither word do nothing.
						return true;
					}
					@Override
					public void onPageFinished(WebView view, String URL) {
						AdServer.instance.adLoaded(AdServer.AD_INTERSTITIAL);
					}
				}
				); 
		// Base64 spares the raw HTML the escaping loadData would otherwise need; NO_PADDING leaves
		// off trailing '=' characters.
		webView.loadData(Base64.encodeToString(content.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html; charset=UTF-8", "base64");
		this.addView(webView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT));
	}

}
