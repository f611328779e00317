/*
 * Keeps one static layer that holds a bottom banner and an interstitial. init creates a fresh
 * layer after taking the old banner out of the previous one. addBanner and setInterstitial store
 * into that instance and are ignored before init. getBannerHeight measures the first child, and
 * showInterstitial shows the stored interstitial only when it reports loaded.
 */
package com.meltavia.ads.mediation.admob;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class MediationLayer extends RelativeLayout {

	private static MediationLayer instance;
	Banner banner;
	Interstitial interstitial;
	Activity activity;
	
	public MediationLayer(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	public static MediationLayer getInstance() {
		return instance;
	}

	public void destroy() {
		// Only the banner view is removed; the interstitial reference stays.
		if ( banner != null ) {
			this.removeView(banner);
		}
	}

	public static void init(Activity activity) {
		if ( instance != null )
			instance.destroy();
		instance = new MediationLayer(activity);
	}
	
	public static void addBanner(Banner banner) {
		if ( instance == null ) return;
		// A banner added again replaces the one shown before.
		instance.destroy();
		instance.banner = banner;
		// Docked at the bottom and centred horizontally, the same spot AdLayer uses for its
		// banner.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT , ViewGroup.LayoutParams.WRAP_CONTENT );
		lp.addRule(ALIGN_PARENT_BOTTOM);
		lp.addRule(CENTER_HORIZONTAL);
		instance.addView(banner, lp);
	}
	public static void setInterstitial(Interstitial interstitial) {
		if ( instance == null ) return;
		instance.interstitial = interstitial;
	}

	public static int getBannerHeight() {
		if ( instance == null ) return 0;
		if ( instance.banner == null ) return 0;
		// Child 0 is the banner added by addBanner; example: top 1700 and bottom 1800 give 100,
		// while before layout both are 0 and the height is 0.
		int childs = instance.getChildCount();
		int height = 0;
		if ( childs > 0) {
			View view = instance.getChildAt(0);
			height = view.getBottom() - view.getTop();
		}
		return height;
	}

	public static void showInterstitial() {
		if ( instance == null ) return;
		if ( instance.interstitial == null ) return;
		// Nothing is shown, and no load is started, when the interstitial has not finished
		// loading.
		if ( instance.interstitial.isLoaded() ) {
			instance.interstitial.show();
		}
	}
	

}
