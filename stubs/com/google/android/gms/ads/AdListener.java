package com.google.android.gms.ads;

/*
 * Stand-in for the AdMob SDK's AdListener, which no registry here serves: every event is a no-op
 * to override.
 */
public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}
}
