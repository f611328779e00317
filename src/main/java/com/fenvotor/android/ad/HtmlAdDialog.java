package com.fenvotor.android.ad;

import android.app.Activity;
import android.os.Handler;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.nio.charset.StandardCharsets;

/**
 * An HTML ad shown in a WebView over the AdLayer, closed as AdDialog is.
 */
public class HtmlAdDialog extends AdDialog {

	public HtmlAdDialog(Activity activity, Handler handler, String html) {
		super(activity, handler);
		WebView webView = new WebView(activity);
		webView.loadData(Base64.encodeToString(html.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html; charset=UTF-8", "base64");
		addView(webView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
