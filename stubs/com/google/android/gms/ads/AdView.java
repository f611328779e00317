package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/*
 * Stand-in for the AdMob SDK's banner view, which no registry here serves: it takes no room until
 * its ad has loaded (see AdRequest), then shows a plain grey strip as wide as it may be and as tall
 * as its size.
 */
public class AdView extends View {
	String adUnitId;
	AdSize adSize;
	AdListener listener;
	boolean loaded;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		request.load(adUnitId, listener, new Runnable() {
			public void run() {
				loaded = true;
				setBackgroundColor(Color.LTGRAY);
				requestLayout();
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!loaded) {
			setMeasuredDimension(0, 0);
			return;
		}
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				(int) (adSize.height * getResources().getDisplayMetrics().density));
	}
}
