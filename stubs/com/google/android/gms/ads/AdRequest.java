package com.google.android.gms.ads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * Stand-in for the AdMob SDK's AdRequest, which no registry here serves. There is no ad network
 * here: a request keeps what it was given, and a load answers later on the main looper, with an ad
 * only for the ad unit ids that a test has put in FILLED and with "no fill" for every other one.
 */
public class AdRequest {
	public static final int ERROR_CODE_NO_FILL = 3;

	/** Ad unit ids that answer with an ad. */
	public static final Set<String> FILLED = new HashSet<String>();
	/** Every request that was loaded, in order. */
	public static final List<AdRequest> LOADED = new ArrayList<AdRequest>();

	/** Network extras by adapter class name. */
	public final Map<String, Bundle> networkExtras = new HashMap<String, Bundle>();
	public final List<String> testDevices = new ArrayList<String>();
	public boolean childDirected;
	public String adUnitId;

	/** Loads this request for an ad unit: on a fill, loaded runs before the listener hears onAdLoaded. */
	void load(final String adUnitId, final AdListener listener, final Runnable loaded) {
		this.adUnitId = adUnitId;
		LOADED.add(this);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!FILLED.contains(adUnitId)) {
					if (listener != null) listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
					return;
				}
				loaded.run();
				if (listener != null) listener.onAdLoaded();
			}
		});
	}

	public static class Builder {
		final AdRequest request = new AdRequest();

		public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle extras) {
			request.networkExtras.put(adapter.getName(), extras);
			return this;
		}

		public Builder tagForChildDirectedTreatment(boolean childDirected) {
			request.childDirected = childDirected;
			return this;
		}

		public Builder addTestDevice(String device) {
			request.testDevices.add(device);
			return this;
		}

		public AdRequest build() {
			return request;
		}
	}
}
