/*
 * Loads an AdMob interstitial by trying ad unit ids in order and passes closes to a Listener.
 * preload walks a copy of the ids with a Handler: each message makes a new InterstitialAd for the
 * next id, and onAdFailedToLoad sends another message. isLoaded and show use the most recent ad,
 * reporting false or returning while none exists. A close does not start another load, so preload
 * must be called again before the next show.
 */
package com.meltavia.ads.mediation.admob;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class Interstitial {

	InterstitialAd interstitialAd;
	Context context;
	ArrayList<String> adunits;
	AdListener adListener;
	Listener listener;
	ArrayList<String> testDevices;
	boolean isForFamilies = false;

	public Interstitial(Context context) {
		this.context = context;
		adunits = new ArrayList<String>();
		testDevices = new ArrayList<>();
	}

	public void setForFamilies(boolean forFamilies) {
		isForFamilies = forFamilies;
	}

	public void addAdUnit(String id) {
		adunits.add(id);
	}

	public void addTestDevice(String id) {
		testDevices.add(id);
	}

	private AdRequest buildRequest() {
		AdRequest.Builder request = new AdRequest.Builder();

		if ( isForFamilies ) {
			Bundle extras = new Bundle();
			extras.putBoolean("is_designed_for_families", true);
			request = request.addNetworkExtrasBundle(AdMobAdapter.class, extras);
			request = request.tagForChildDirectedTreatment(true);
		}
		for ( int i=testDevices.size()-1; i>=0; i--) {
			request.addTestDevice(testDevices.get(i));
		}
		return request.build();
	}

	/**
	 * Stores the Listener that gets onAdClosed; the AdMob AdListener is built in preload.
	 */
	public void setAdListener(Listener listener) {
		this.listener = listener;
	}

	public void preload() {
		// A copy, so each preload retries every ad unit without emptying adunits.
		final ArrayList<String> adunitsTemp = (ArrayList<String>) adunits
				.clone();
		// Tries the ad units one after another until one loads
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// When every id has failed, interstitialAd keeps the last failed ad, so isLoaded
				// stays false.
				if (adunitsTemp.size() == 0)
					return;
				interstitialAd = new InterstitialAd(context);
				interstitialAd.setAdUnitId(adunitsTemp.get(0));
				adunitsTemp.remove(0);
				interstitialAd.setAdListener(adListener);
				interstitialAd.loadAd(buildRequest());
			}
		};
		this.adListener = new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				handler.sendEmptyMessage(0);
			}

			@Override
			public void onAdClosed() {
				// Closes are forwarded only when a Listener was set.
				if (listener != null)
					listener.onAdClosed();
			}
		};

		// Sent after adListener exists so the first InterstitialAd gets it.
		handler.sendEmptyMessage(0);
	}

	public boolean isLoaded() {
		// False until preload's first message has created an ad and that ad has finished loading.
		return interstitialAd != null && interstitialAd.isLoaded();
	}

	public void show() {
		if (interstitialAd == null)
			return;
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}
}
