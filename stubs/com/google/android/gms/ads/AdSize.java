package com.google.android.gms.ads;

/*
 * Stand-in for the AdMob SDK's AdSize, which no registry here serves: a banner as wide as it is let
 * be and height dp tall.
 */
public class AdSize {
	public static final AdSize SMART_BANNER = new AdSize(50);

	final int height;

	AdSize(int height) {
		this.height = height;
	}
}
