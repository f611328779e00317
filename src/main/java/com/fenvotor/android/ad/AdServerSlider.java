/*
 * Shows one HTML slider ad in a full-size WebView with JavaScript enabled, and reports its events
 * to AdServer under AD_SLIDER. The content is UTF-8 bytes sent as base64 data. Each navigation is
 * caught: "go" URLs open destination and count as a click, "close" URLs count as a close, and
 * either one hides the slider. A finished page marks the slider cached. AdServer.init must have
 * run before these callbacks fire.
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

public class AdServerSlider extends RelativeLayout {

	String id;
	String content;
	String destination;
	WebView webView;

	public AdServerSlider(final Context context, final String content, final String destination) {
		super(context);
		// Kept so the inner client can refer to the layout rather than itself.
		final AdServerSlider slider = this;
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
							i.setData(Uri.parse(slider.destination));
							context.startActivity(i);
							AdServer.instance.adClicked(slider);
							slider.setVisibility(GONE);
						} else if (URL.startsWith("close") ) {
							AdServer.instance.adClosed(slider);
							slider.setVisibility(GONE);
						}

						// Every URL is consumed, so the WebView never leaves the ad content.
						return true;
					}
					@Override
					public void onPageFinished(WebView view, String URL) {
						// Through adLoaded, the listener receives AdServer's sliderView field, not
						// necessarily this view.
						AdServer.instance.adLoaded(AdServer.AD_SLIDER);
					}
				}
				); 
		webView.loadData(Base64.encodeToString(content.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html; charset=UTF-8", "base64");
		this.addView(webView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT));
	}

}
