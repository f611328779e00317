/*
 * Keeps one shared ad overlay, a RelativeLayout built by init from a JSON options string. It loads
 * an AdMob smart banner and an AdMob interstitial and can start the AdServer for the formats
 * requested. The static methods all work on that one instance, so init or getInstance(Activity)
 * must run first. setLocation, setAdListener, setAdmobDialogID and showInterstitial do nothing
 * without an instance, while the other static show methods need one to exist. The layer holds the
 * bottom-centred banner and full-size dialogs, and AdServer reports clicks and closes back through
 * the AdServerListener methods, which remove the given view.
 */
package com.fenvotor.android.ad;

import android.app.Activity;
import android.location.Location;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.json.JSONException;
import org.json.JSONObject;

public class AdLayer extends RelativeLayout implements AdServer.AdServerListener {

	/**
	 * Set true once showBanner has placed a banner; init sets it to false on each new instance.
	 */
	boolean bannerShown;

	/**
	 * The layer every static method acts on; init always replaces it, and getInstance(Activity)
	 * replaces it when the current one already has a parent.
	 */
	private static AdLayer instance;

	boolean admobBannerReady;
	/**
	 * Cleared when a new interstitial load starts and set by onAdLoaded, so a show is only
	 * possible between a finished load and the next request.
	 */
	boolean admobInterstitialReady;
	boolean appodealInterstitialReady;
	boolean appodealVideoReady;
	boolean unityVideoReady;
	boolean airpushSmartwallReady;

	InterstitialAd admobInterstitial;

	AdServer adServer;
	AdServerInterstitial adServerInterstitial;
	AdServerSlider slider;

	private Activity activity;
	private AdListener listener;

	boolean allowAdcolony;
	boolean appodeal;
	boolean unityADS;
	private String admobID;
	private String admobDialogID;

	final boolean allowAppodealInterstitial = false;
	final boolean allowAppodealBanner = false;
	final boolean allowAppodealVideo = true;

	final long VIDEO_GAP = 180000;
	/**
	 * Minimum milliseconds between interstitial shows, compared with System.currentTimeMillis(): a
	 * call 10000 ms after the last show is ignored, one 15000 ms after goes through.
	 */
	final long INTERSTITIAL_GAP = 15000;

	long lastVideoTimestamp;
	/**
	 * Starts at 0, so the first interstitial always passes the gap check.
	 */
	long lastInterstitialTimestamp;

	Location location;

	public AdLayer(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	public static void setLocation(Location location) {
		if (instance != null) {
			instance.location = location;
		}
	}

	public static void setAdListener(AdListener listener) {
		if (instance != null) {
			instance.listener = listener;
		}
	}

	public void destroy() {
	}

	public static void init(Activity activity, String options) {
		// Any earlier layer is destroyed before the new one takes its place.
		if (instance != null)
			instance.destroy();
		instance = new AdLayer(activity);
		instance.bannerShown = false;

		try {
			JSONObject jsonobj = new JSONObject(options);

			// admob-banner and admob-interstitial use getString directly, so if either key is
			// missing the JSONException skips all later setup, including the AdServer, and only
			// prints the stack trace.
			String value = jsonobj.getString("admob-banner");
			instance.initAdmobBanner(value);

			value = jsonobj.getString("admob-interstitial");
			instance.initAdmobInterstitial(value);

			// Optional keys go through readFromJSON and arrive as null when absent.
			value = readFromJSON(jsonobj, "appodeal-key");
			instance.initAppodeal(value);

			value = readFromJSON(jsonobj, "unity-key");
			instance.initUnity(value);

			final String apikey = readFromJSON(jsonobj, "airpush-apikey");
			final String appid = readFromJSON(jsonobj, "airpush-appid");
			instance.initAirpush(apikey, appid);

			final String adcolony_options = readFromJSON(jsonobj, "adcolony-options");
			final String adcolony_app_id = readFromJSON(jsonobj, "adcolony-appid");
			final String adcolony_zone_ids = readFromJSON(jsonobj, "adcolony-zoneid");
			instance.initAdColony(adcolony_options, adcolony_app_id, adcolony_zone_ids);

			value = readFromJSON(jsonobj, "adserver-key");
			// AdServer starts only with a non-empty key, and its listener must be set after
			// AdServer.init because setAdListener writes to the new AdServer instance.
			if ( value != null && value.length() > 0 ) {
				AdServer.init(activity, value);
				AdServer.setAdListener(instance);
				value = readFromJSON(jsonobj, "adserver-formats");
				// Formats are matched by substring, so "slider,banner" requests the slider and the
				// banner but not the interstitial.
				if ( value != null && value.length() > 0 ) {
					if (value.contains("slider")) AdServer.request(AdServer.AD_SLIDER);
					if (value.contains("interstitial")) AdServer.request(AdServer.AD_INTERSTITIAL);
					if (value.contains("banner")) AdServer.request(AdServer.AD_BANNER);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// Returns null when the key is missing
	private static String readFromJSON(JSONObject jsonobj, String key) {
		String value = null;
		try { value  = jsonobj.getString(key); } catch (Exception e) {}
		return value;
	}

	private void initAirpush(final String apikey, final String appid) {
	}

	private void requestNewAirpushInterstitial(int milliseconds) {
	}

	private void initUnity(final String unityKey) {
	}

	private void initAppodeal(String appodeal_id) {
	}

	private void initAdmobBanner(String admobID) {
		// The banner starts loading at once but is only added to the layer in onAdLoaded, which
		// shows it and then tells the listener.
		final AdView adView = new AdView(activity);
		adView.setAdUnitId(admobID);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdListener(new com.google.android.gms.ads.AdListener() {
			@Override
			public void onAdLoaded() {
				admobBannerReady = true;
				showBanner(adView);
				if (listener != null)
					listener.onReceivedAd();
			}
		});
		adView.loadAd(new AdRequest.Builder().build());
	}

	private void initAdmobInterstitial(String admobID) {
		loadInterstitialInstance(admobID);
	}

	private void requestNewAdmobInterstitial() {
		// Needs admobInterstitial to exist, so loadInterstitialInstance must have run first.
		admobInterstitialReady = false;
		admobInterstitial.loadAd(new AdRequest.Builder().build());
	}

	public static void showInterstitial() {
		if (instance == null)
			return;
		instance.showInstanceInterstitial();
	}

	private void showInstanceInterstitial() {
		long now = System.currentTimeMillis();
		// Example: last show at 100000 and now 112000 gives 12000, below the gap, so nothing
		// happens; at 115000 the ad is shown and the timestamp moves to 115000.
		if (admobInterstitialReady && now - lastInterstitialTimestamp >= INTERSTITIAL_GAP) {
			lastInterstitialTimestamp = now;
			showAdmobInterstitialInstance();
		}
	}

	private void showBanner(View view) {

		// Clearing every child also removes any dialog added by the show methods before the banner
		// is docked at bottom centre.
		removeAllViews();
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		lp.addRule(CENTER_HORIZONTAL);
		this.addView(view, lp);
		bannerShown = true;
	}

	private void initAdColony(final String adcolony_options,
			final String adcolony_app_id, String adcolony_zone_ids) {
	}

	public void loadInterstitialInstance(String admobID) {
		// Each call replaces the field with a fresh interstitial; its onAdClosed requests the next
		// ad at once, so one ad is always loading or ready after each close.
		admobInterstitial = new InterstitialAd(activity);
		admobInterstitial.setAdUnitId(admobID);
		admobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
			@Override
			public void onAdLoaded() {
				admobInterstitialReady = true;
			}

			@Override
			public void onAdClosed() {
				requestNewAdmobInterstitial();
			}
		});
		requestNewAdmobInterstitial();
	}

	/**
	 * This and the static show methods below call through instance without a null check, so they
	 * need init or getInstance(Activity) to have run.
	 */
	public static void showBannerAlert(Handler handler, String admobID) {
		instance.showBannerAlertInstance(handler, admobID);
	}

	public void showBannerAlertInstance(Handler handler, String admobID) {
		AdDialog adDialog = new AdDialog(activity, handler, admobID);
		// Dialogs are stacked over the layer at full size; showBanner's removeAllViews also clears
		// them.
		addView(adDialog, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public static void showHtmlAlert(Handler handler, String html) {
		instance.showHtmlAlertInstance(handler, html);
	}

	public void showHtmlAlertInstance(Handler handler, String html) {
		HtmlAdDialog adDialog = new HtmlAdDialog(activity, handler, html);
		addView(adDialog, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public static void showWebInterstitial(String url, Handler handler) {
		instance.showWebInterstitialInstance(url, handler);
	}

	public void showWebInterstitialInstance(String url, Handler handler) {
		WebInterstitial adDialog = new WebInterstitial(activity, url, handler);
		addView(adDialog, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public static void showAdmobInterstitial() {
		instance.showAdmobInterstitialInstance();
	}

	public void showAdmobInterstitialInstance() {
		// No gap check here, unlike showInterstitial; the ready flag stays true until a close
		// triggers the next load.
		if (admobInterstitialReady)
			admobInterstitial.show();
	}

	public static void setAdmobDialogID(String admobDialogID) {
		if ( instance == null ) return;
		instance.admobDialogID = admobDialogID;
	}
	
	public static AdLayer getInstance() {
		return instance;
	}

	// Creates a fresh layer when the current one is already attached to a parent
	public static AdLayer getInstance(Activity activity) {
		if ( instance != null && instance.getParent() == null ) return instance;
		// A layer created here runs none of init's loading, so admobInterstitialReady stays false
		// and nothing is shown until init runs.
		instance = new AdLayer(activity);
		return instance;
	}
	
	@Override
	public void onAdClicked(View view) {
		// AdServer passes its slider or interstitial view here; removeView leaves the layer
		// unchanged if that view is not one of its children.
		this.removeView(view);
	}

	@Override
	public void onAdClosed(View view) {
		this.removeView(view);
	}

	@Override
	public void onAdFailed() {
	}

	@Override
	public void onAdReceived(View view) {
	}

	public static int getAdHeight() {
		return 0;
	}
	
}
