package com.meltavia.ads.mediation.admob;

/**
 * Hears when an interstitial that was shown has been closed.
 */
public interface Listener {
	void onAdClosed();
}
