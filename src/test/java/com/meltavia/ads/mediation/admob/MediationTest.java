/*
 * Robolectric tests that drive Banner, Interstitial and MediationLayer against an AdRequest whose
 * loads answer later on the main looper: a unit fills only if its id is in AdRequest.FILLED, and
 * every request sent is logged in AdRequest.LOADED. Each test seeds FILLED, builds its ads, then
 * calls idle() so the posted answers arrive before it asserts.
 */
package com.meltavia.ads.mediation.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediationTest {
	Activity activity;

	@Before
	public void setUp() {
		// FILLED and LOADED are static, so without clearing them one test's fills and logged
		// requests would carry into the next.
		AdRequest.FILLED.clear();
		AdRequest.LOADED.clear();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	static void idle() {
		// Load answers are posted to the main looper, so nothing fills or fails until this drains
		// it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	Banner banner(String... units) {
		Banner banner = new Banner(activity);
		banner.setForFamilies(true);
		banner.addTestDevice("device");
		for (String unit : units) banner.addAdUnit(unit);
		banner.load();
		idle();
		return banner;
	}

	@Test
	public void bannerTriesItsUnitsInOrderAndShowsTheFirstThatFills() {
		AdRequest.FILLED.add("c");
		Banner banner = banner("a", "b", "c");
		List<String> tried = new ArrayList<String>();
		for (AdRequest request : AdRequest.LOADED) {
			tried.add(request.adUnitId);
			assertTrue(request.childDirected);
			assertTrue(request.networkExtras.get(AdMobAdapter.class.getName()).getBoolean("is_designed_for_families"));
			assertEquals(List.of("device"), request.testDevices);
		}
		assertEquals(List.of("a", "b", "c"), tried);
		assertEquals(1, banner.getChildCount());
		assertSame(banner.adView, banner.getChildAt(0));

		// Neither "d" nor "e" is in FILLED, so this banner ends with no child shown.
		assertEquals(0, banner("d", "e").getChildCount());
	}

	@Test
	public void interstitialShowsOnlyOnceLoadedAndTellsItsListenerWhenClosed() {
		AdRequest.FILLED.add("b");
		Interstitial interstitial = new Interstitial(activity);
		interstitial.setForFamilies(true);
		interstitial.addTestDevice("device");
		interstitial.addAdUnit("a");
		interstitial.addAdUnit("b");
		final int[] closed = {0};
		interstitial.setAdListener(() -> closed[0]++);
		// Nothing is loaded before preload, and preload's answer is still queued at the second
		// show, so neither show closes anything.
		interstitial.show();
		interstitial.preload();
		interstitial.show();
		assertEquals(0, closed[0]);
		idle();
		assertTrue(interstitial.isLoaded());
		// Index 1 is the second request: "a" got no fill, so "b" was tried next.
		AdRequest last = AdRequest.LOADED.get(1);
		assertEquals("b", last.adUnitId);
		assertTrue(last.childDirected && last.testDevices.contains("device"));

		MediationLayer.init(activity);
		MediationLayer.setInterstitial(interstitial);
		MediationLayer.showInterstitial();
		// A loaded interstitial opens and closes at once when shown, so the listener fires once
		// and the ad is no longer loaded.
		assertEquals(1, closed[0]);
		assertFalse(interstitial.isLoaded());
	}

	@Test
	public void mediationLayerPinsTheBannerToTheBottomAndReportsItsHeight() {
		MediationLayer.init(activity);
		assertEquals(0, MediationLayer.getBannerHeight());
		AdRequest.FILLED.add("a");
		Banner banner = banner("a");
		MediationLayer.addBanner(banner);
		activity.setContentView(MediationLayer.getInstance());
		idle();
		// The height is the banner's 50 dp times the screen density, so 50 means a density of 1.
		assertEquals(50, MediationLayer.getBannerHeight());
		assertEquals(MediationLayer.getInstance().getHeight(), banner.getBottom());
	}
}
