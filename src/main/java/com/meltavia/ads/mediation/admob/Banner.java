/*
 * Shows an AdMob banner by trying a list of ad unit ids in order until one loads. load copies the
 * ids, and a Handler takes the first id on each message, builds an AdView with the set size or a
 * smart banner, and loads it. onAdFailedToLoad sends the next message, and onAdLoaded swaps the
 * loaded AdView into the layout. Ad units, test devices, size and the families flag must be set
 * before load, since each request reads them when it is built.
 */
package com.meltavia.ads.mediation.admob;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class Banner extends RelativeLayout {

	AdView adView;
	Context context;
	ArrayList<String> adunits;
	ArrayList<String> testDevices;
	AdListener adListener;
	AdSize size = null;
	boolean isForFamilies = false;

	public Banner(Context context) {
		super(context);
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

	public void setAdSize(AdSize size) {
		this.size = size;
	}
	public void load() {

		removeAllViews();
		// Works on a copy so the fallback uses up its own list and each load starts again from
		// every ad unit added.
		final ArrayList<String> adunitsTemp = (ArrayList<String>) adunits
				.clone();
		// Tries the ad units one after another until one loads
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Example: units [A, B]; A fails and B is tried; if B also fails the list is empty
				// and the layout stays cleared.
				if (adunitsTemp.size() == 0) 
					return;
				adView = new AdView(context);
				adView.setAdUnitId(adunitsTemp.get(0));
				adunitsTemp.remove(0);
				if ( size != null ) {
					adView.setAdSize(size);
				} else
					adView.setAdSize(AdSize.SMART_BANNER);
				adView.setAdListener(adListener);
				adView.loadAd(buildRequest());
			}
		};
		adListener = new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				handler.sendEmptyMessage(0);
			}
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				removeAllViews();
				// adView is the most recently created view, which is the one that just loaded,
				// since a new view is only made after a failure.
				addView(adView);
			}
			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}
		};

		// Sent after adListener is assigned, so the first AdView gets a non-null listener.
		handler.sendEmptyMessage(0);
	}

	private AdRequest buildRequest() {
		AdRequest.Builder request = new AdRequest.Builder();
		
		if ( isForFamilies ) {
			// For families, a network extra is added and the request is tagged child-directed.
			Bundle extras = new Bundle();
			extras.putBoolean("is_designed_for_families", true);
			request = request.addNetworkExtrasBundle(AdMobAdapter.class, extras);
			request = request.tagForChildDirectedTreatment(true);
		}
		// Every registered test device id is added to the request.
		for ( int i=testDevices.size()-1; i>=0; i--) {
			request.addTestDevice(testDevices.get(i));
		}
		return request.build();
	}

}
