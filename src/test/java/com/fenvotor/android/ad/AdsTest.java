/*
 * Robolectric tests for the ad layer, its dialogs and the ad server, driven through their static
 * entry points. AdRequest.FILLED holds the unit ids the tests let fill, and AdRequest.LOADED
 * records every request made, so a test sets the first and counts the second. setUp clears both
 * lists and the AdServer singleton so that no test sees another's ads. Load results and handler
 * messages arrive on the main looper and only run when idle() drains it, so tests call idle()
 * between an action and the assertion on its result.
 */
package com.fenvotor.android.ad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.meltavia.ads.mediation.admob.Banner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	/**
	 * The JSON object is left without its closing brace, so each test appends more keys or just
	 * the brace before passing it to init.
	 */
	static final String OPTIONS = "{\"admob-banner\": \"banner\", \"admob-interstitial\": \"interstitial\"";
	Activity activity;
	/**
	 * The what codes of the messages the handler receives, in order; each closed dialog adds a 0.
	 */
	List<Integer> heard = new ArrayList<Integer>();
	Handler handler;

	@Before
	public void setUp() {
		// Both lists are static and would carry over between tests unless cleared here.
		AdRequest.FILLED.clear();
		AdRequest.LOADED.clear();
		// Cleared so that a test whose options lack an adserver-key can assert that no AdServer
		// was made.
		AdServer.instance = null;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Bound to the main looper, so its messages only reach heard when idle() runs.
		handler = new Handler(Looper.getMainLooper()) {
			@Override public void handleMessage(Message msg) { heard.add(msg.what); }
		};
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Counts the recorded requests for one unit; for example, two loads of "interstitial" and one
	 * of "other" give 2 for "interstitial".
	 */
	static int requests(String unit) {
		int n = 0;
		for (AdRequest r : AdRequest.LOADED) if (r.adUnitId.equals(unit)) n++;
		return n;
	}

	@Test
	public void initShowsTheAdmobBannerOnceItFillsAndTellsTheListener() {
		AdRequest.FILLED.add("banner");
		AdLayer.init(activity, OPTIONS + "}");
		AdLayer layer = AdLayer.getInstance();
		final int[] received = {0};
		// The listener is set after init but before idle(), and it still hears the banner once it
		// arrives.
		AdLayer.setAdListener(() -> received[0]++);
		// Nothing is shown at init itself: the banner appears only when idle() delivers its fill.
		assertEquals(0, layer.getChildCount());
		idle();
		assertTrue(layer.admobBannerReady && layer.bannerShown);
		assertTrue(layer.getChildAt(0) instanceof AdView);
		assertEquals(1, received[0]);

		// without the interstitial key, nothing after the banner is set up
		AdRequest.LOADED.clear();
		// A second init with a banner key and an adserver-key: the new layer makes the one banner
		// request, holds the banner as its only child and creates no AdServer.
		AdLayer.init(activity, "{\"admob-banner\": \"banner\", \"adserver-key\": \"key\"}");
		idle();
		assertEquals(1, AdLayer.getInstance().getChildCount());
		assertEquals(1, AdRequest.LOADED.size());
		assertNull(AdServer.instance);
	}

	/**
	 * Traces the request counts: showing before one is ready requests it (1); after idle() it is
	 * ready, and the next call shows and closes it and requests another (2).
	 */
	@Test
	public void interstitialShowsWhenReadyAtMostOnceAGap() {
		AdRequest.FILLED.add("interstitial");
		AdLayer.init(activity, OPTIONS + "}");
		AdLayer.showInterstitial();
		assertEquals(1, requests("interstitial"));
		idle();
		AdLayer layer = AdLayer.getInstance();
		assertTrue(layer.admobInterstitialReady);
		AdLayer.showInterstitial();
		// shown and closed, so another is requested
		assertEquals(2, requests("interstitial"));
		idle();
		// Called again straight away, within the gap, nothing is shown: the ready ad stays and no
		// new request is made.
		AdLayer.showInterstitial();
		assertEquals(2, requests("interstitial"));
		assertTrue(layer.admobInterstitialReady);
		// showAdmobInterstitial shows the ready ad despite the gap, and closing it makes the third
		// request.
		AdLayer.showAdmobInterstitial();
		assertEquals(3, requests("interstitial"));

		// Any unit id passed here is requested, not only the configured one.
		layer.loadInterstitialInstance("other");
		assertEquals(1, requests("other"));
	}

	@Test
	public void adServerKeyAndFormatsLeaveRequestsPending() {
		// The key and the layer, as listener, reach the new AdServer, and naming two formats
		// leaves two of its three pending flags set.
		AdLayer.init(activity, OPTIONS + ", \"adserver-key\": \"key\", \"adserver-formats\": \"slider,banner\"}");
		assertEquals("key", AdServer.instance.key);
		assertSame(AdLayer.getInstance(), AdServer.instance.listener);
		assertArrayEquals(new boolean[] {true, false, true}, AdServer.instance.pendingRequests);

		// views that the ad server reports clicked or closed leave the layer
		AdLayer layer = AdLayer.getInstance();
		// The AdServer takes a view out of the layer when it reports that view either clicked or
		// closed.
		View clicked = new View(activity), closed = new View(activity);
		layer.addView(clicked);
		layer.addView(closed);
		AdServer.instance.adClicked(clicked);
		AdServer.instance.adClosed(closed);
		assertEquals(0, layer.getChildCount());
	}

	/**
	 * Each of the three dialog kinds becomes the layer's first child, and close() removes it, so
	 * the next one is again at index 0.
	 */
	@Test
	public void dialogsCoverTheLayerAndTellTheHandlerWhenClosed() {
		AdLayer.init(activity, OPTIONS + "}");
		AdLayer layer = AdLayer.getInstance();
		AdLayer.showBannerAlert(handler, "dialog");
		idle();
		assertEquals(1, requests("dialog"));
		// The banner was added at index 0, under the close button, so it is the dialog's first
		// child.
		assertTrue(((AdDialog) layer.getChildAt(0)).getChildAt(0) instanceof Banner);
		close(layer);

		// PAGE goes in as inline HTML, and page() decodes what the WebView was given to check that
		// it arrived whole.
		AdLayer.showHtmlAlert(handler, PAGE);
		WebView web = (WebView) ((ViewGroup) layer.getChildAt(0)).getChildAt(0);
		assertEquals(PAGE, page(web));
		close(layer);

		AdLayer.showWebInterstitial("http://127.0.0.1/ad", handler);
		web = (WebView) ((ViewGroup) layer.getChildAt(0)).getChildAt(0);
		assertEquals("http://127.0.0.1/ad", shadowOf(web).getLastLoadedUrl());
		close(layer);
		// One 0 for each of the three closes.
		assertEquals(List.of(0, 0, 0), heard);
	}

	/** Inline HTML with a hash and a percent sign, which a URL-encoded page would cut or mangle. */
	static final String PAGE = "<a href='go' style='color:#c00'>ir al 100%</a>";

	/** The page that loadData gave the WebView, which must be base64 for the HTML to stay whole. */
	static String page(WebView web) {
		// HtmlAdDialog encodes without padding, and decoding with Base64.DEFAULT still accepts
		// that.
		ShadowWebView.LoadData data = shadowOf(web).getLastLoadData();
		assertEquals("base64", data.encoding);
		return new String(Base64.decode(data.data, Base64.DEFAULT), StandardCharsets.UTF_8);
	}

	/**
	 * Checks that the dialog fills the layer both ways, then clicks its last child. Each dialog
	 * inserts its content at index 0 ahead of the close button, so the last child is the button.
	 */
	void close(AdLayer layer) {
		ViewGroup dialog = (ViewGroup) layer.getChildAt(0);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, dialog.getLayoutParams().width);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, dialog.getLayoutParams().height);
		dialog.getChildAt(dialog.getChildCount() - 1).performClick();
		// The click removes the dialog at once; idle() is needed for the handler's message to
		// reach heard.
		idle();
		assertEquals(0, layer.getChildCount());
	}

	/**
	 * getInstance(activity) gives back the same layer while it has no parent, and a new one once
	 * the old layer sits in some view group.
	 */
	@Test
	public void getInstanceGivesANewLayerOnlyWhenTheOldOneIsAttached() {
		AdLayer.init(activity, OPTIONS + "}");
		AdLayer layer = AdLayer.getInstance();
		assertSame(layer, AdLayer.getInstance(activity));
		new FrameLayout(activity).addView(layer);
		assertNotSame(layer, AdLayer.getInstance(activity));
	}

	@Test
	public void adServerCachesEachFormatAndItsViewsAnswerTheirLinks() {
		AdServer.init(activity, "key");
		// After the slider is requested twice, only one of the three formats is still pending.
		AdServer.request(AdServer.AD_SLIDER);
		AdServer.request(AdServer.AD_SLIDER);
		assertArrayEquals(new boolean[] {false, false, true}, AdServer.instance.pendingRequests);
		List<String> told = new ArrayList<String>();
		AdServer.setAdListener(new AdServer.AdServerListener() {
			public void onAdReceived(View v) { told.add("received"); }
			public void onAdFailed() { told.add("failed"); }
			public void onAdClosed(View v) { told.add("closed"); }
			public void onAdClicked(View v) { told.add("clicked"); }
		});
		// adLoaded marks the banner as showable even though no view was set, so getAdView gives
		// null and the listener hears nothing.
		AdServer.instance.adLoaded(AdServer.AD_BANNER);
		assertTrue(AdServer.canShow(AdServer.AD_BANNER));
		assertNull(AdServer.getAdView(AdServer.AD_BANNER));
		assertEquals(List.of(), told);

		// The two views are set directly so that their WebViews can be driven through their
		// clients.
		AdServer.instance.sliderView = new AdServerSlider(activity, PAGE, "http://127.0.0.1/slider");
		AdServer.instance.interstitialView = new AdServerInterstitial(activity, PAGE, "http://127.0.0.1/full");
		answer(AdServer.AD_SLIDER, AdServer.instance.sliderView, AdServer.instance.sliderView.webView, "http://127.0.0.1/slider");
		answer(AdServer.AD_INTERSTITIAL, AdServer.instance.interstitialView, AdServer.instance.interstitialView.webView, "http://127.0.0.1/full");
		// Each answer() call yields received, clicked, received, closed: one received for each
		// finished page, then one event for each link.
		assertEquals(List.of("received", "clicked", "received", "closed", "received", "clicked", "received", "closed"), told);
	}

	/** A finished page caches the format; "go..." opens the destination, "close..." closes. */
	void answer(byte format, View view, WebView web, String destination) {
		// Before its page finishes, the format cannot be shown.
		assertFalse(AdServer.canShow(format));
		assertEquals(PAGE, page(web));
		shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
		assertSame(view, AdServer.getAdView(format));
		// The client claims a go link by returning true; it then starts a VIEW intent to the
		// destination, hides the view and makes the format unshowable again.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "go://ad"));
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(destination, opened.getDataString());
		assertEquals(View.GONE, view.getVisibility());
		assertFalse(AdServer.canShow(format));

		// Finishing the page again caches the view once more, so that the close link has a view to
		// clear.
		shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "close://ad");
		assertNull(AdServer.getAdView(format));
	}
}
