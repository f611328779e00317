package com.google.android.gms.ads;

import android.content.Context;

/*
 * Stand-in for the AdMob SDK's InterstitialAd, which no registry here serves: it loads as
 * AdRequest answers, and showing a loaded one opens and closes it at once.
 */
public class InterstitialAd {
	String adUnitId;
	AdListener listener;
	boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		request.load(adUnitId, listener, new Runnable() {
			public void run() {
				loaded = true;
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded) return;
		loaded = false;
		if (listener != null) {
			listener.onAdOpened();
			listener.onAdClosed();
		}
	}
}
