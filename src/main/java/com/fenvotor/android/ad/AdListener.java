package com.fenvotor.android.ad;

/**
 * Hears when AdLayer has received an ad and shows it.
 */
public interface AdListener {
	void onReceivedAd();
}
