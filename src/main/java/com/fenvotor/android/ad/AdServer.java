/*
 * Holds one AdServer, created by init with a key and the device's lowercase locale country and
 * language, and passes ad events between the WebView ad views and a single AdServerListener.
 * request forwards a format to requestFiltered, or records it in pendingRequests while isInit is
 * false. The ad views call adLoaded, adClicked and adClosed, which keep cached[format] true from
 * load until the ad is clicked or closed; canShow and getAdView read that flag. init must come
 * before setAdListener and request, which use instance without a null check.
 */
package com.fenvotor.android.ad;

import android.content.Context;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.Locale;

public class AdServer {

	public interface AdServerListener {
		void onAdReceived(View v);
		void onAdFailed();
		void onAdClosed(View v);
		void onAdClicked(View v);
	}

	protected static AdServer instance;
	
	/**
	 * These codes are also indices into pendingRequests, cached, types and views, so they must
	 * stay between 0 and 2.
	 */
	public final static byte AD_BANNER = 0;
	public final static byte AD_INTERSTITIAL = 1;
	public final static byte AD_SLIDER = 2;
	
	String country;
	String lang;
	String key;
	String city;
	AdServerListener listener;
	AdServerInterstitial interstitialView;
	AdServerSlider sliderView;

	private Context mContext;
	boolean isInit = false;
	boolean[] pendingRequests = {false, false, false};
	
	private final String[] types = {"BANNER", "INTERSTITIAL", "SLIDER" };

	ArrayList<String> adunits = new ArrayList<>();
	AdServerUnit[] views = new AdServerUnit[3] ;
	boolean[] cached = {false, false, false};

	public AdServer(Context context, String key) {
		this.key = key;
		// A default locale of en_US gives country "us" and language "en".
		country = Locale.getDefault().getCountry().toLowerCase();
		lang =  Locale.getDefault().getLanguage().toLowerCase();
		Log.d("adserver", "User data: Country " + country + " - Language "+lang);
	}

	public static void init(Context context, String key) {
		instance = new AdServer(context, key);
	}

	public static void setAdListener(AdServerListener listener) {
		instance.listener = listener;
	}

	// Requests made before initialisation are kept as pending
	public static void request(byte type) {
		if ( instance.isInit ) {
			instance.requestFiltered(type);
		} else {
			instance.pendingRequests[type] = true;
		}
	}

	private void requestFiltered(byte type) {
	}

	protected void adClicked(View view) {
		if ( listener != null ) listener.onAdClicked(view);
		// Views are matched by identity with the stored slider and interstitial; any other view
		// still reaches the listener but changes no cache flag.
		if ( view == sliderView ) 
			cached[AD_SLIDER] = false;
		else if ( view == interstitialView)
			cached[AD_INTERSTITIAL] = false;
	}

	protected void adClosed(View view) {
		if ( listener != null ) listener.onAdClosed(view);
		if ( view == sliderView ) 
			cached[AD_SLIDER] = false;
		else if ( view == interstitialView)
			cached[AD_INTERSTITIAL] = false;
	}
	
	protected void adLoaded(byte format) {
		// The flag is set for every format, banner included, but only interstitial and slider
		// reach onAdReceived; a banner returns without a callback.
		cached[format] = true;
		switch ( format ) {
		case AD_INTERSTITIAL:
			// Passes the interstitialView field, not the view that finished loading.
			if ( listener != null ) listener.onAdReceived(interstitialView);
			break;
		case AD_SLIDER:
			if ( listener != null ) listener.onAdReceived(sliderView);
			break;
		default :
			return;
		}
		
	}

	public static boolean canShow(byte format) {
		if ( instance == null ) return false;
		return instance.cached[format];
	}

	public static View getAdView(byte format) {
		if ( instance == null ) return null;
		View result = null;
		// Returns null until the format is cached; a cached banner still gives null because no
		// banner view is kept.
		if ( instance.cached[format] == false ) return null;
		switch ( format ) {
		case AD_INTERSTITIAL:
			result =  instance.interstitialView;
			break;
		case AD_SLIDER:
			result =  instance.sliderView;
			break;
		default :
			return null;
		}
		return result;
	}
	
}
