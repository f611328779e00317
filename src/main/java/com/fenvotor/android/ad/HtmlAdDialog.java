package com.fenvotor.android.ad;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * An HTML ad shown in a WebView over the AdLayer, closed as AdDialog is.
 */
public class HtmlAdDialog extends AdDialog {

	public HtmlAdDialog(Activity activity, Handler handler, String html) {
		super(activity, handler);
		WebView webView = new WebView(activity);
		webView.loadData(html, "text/html", "UTF-8");
		addView(webView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
