package com.fenvotor.android.animals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import com.fenvotor.android.animals.es.AppActivity;
import com.fenvotor.android.kernel.Host;
import com.fenvotor.android.kernel.Kernel;
import com.fenvotor.android.kernel.SplashScene;
import com.google.android.gms.ads.AdRequest;
import com.meltavia.ads.mediation.admob.MediationLayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's jobs, from AppActivity started as the device starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	ActivityController<AppActivity> app;
	Kernel kernel;

	@Before
	public void launch() {
		Host.stop();
		AdRequest.FILLED.clear();
		AdRequest.LOADED.clear();
		app = Robolectric.buildActivity(AppActivity.class).setup();
		kernel = Kernel.instance;
		Host.start(kernel);
	}

	@After
	public void end() {
		Host.stop();
	}

	void toMenu() {
		Host.waitFor(() -> kernel.scene == MenuScene.instance && Host.painted().contains("drawable/title"), 3000);
	}

	static void assertInside(RectF r, Kernel k) {
		assertTrue(r + " inside " + k.width + "x" + k.height, r.left >= 0 && r.top >= 0 && r.right <= k.width && r.bottom <= k.height && r.width() > 0);
	}

	@Test
	public void startShowsTheLogoCentredThenTheMenuAndSetsUpTheAds() {
		long start = System.currentTimeMillis();
		// the 2:1 logo, 0.8 of the short side wide, centred
		int w = (int) (0.8f * Math.min(kernel.width, kernel.height));
		String at = "drawable/logo at (0,0) with width 200 and height 100 using matrix Matrix[pre=[], set={}, post=[scale 1.28 1.28]] at ("
				+ (kernel.width - w) / 2 + "," + (kernel.height - w / 2) / 2 + ")";
		Host.waitFor(() -> kernel.scene instanceof SplashScene && Host.painted().contains(at), 1000);
		toMenu();
		assertTrue(System.currentTimeMillis() - start >= 1900);
		MenuScene menu = MenuScene.instance;
		assertNotNull(menu.bmp_title);
		assertInside(menu.title, kernel);
		assertInside(menu.buttons[0], kernel);
		assertInside(menu.buttons[1], kernel);

		List<String> units = new ArrayList<String>();
		for (AdRequest r : AdRequest.LOADED) units.add(r.adUnitId);
		assertEquals(List.of("ca-app-pub-0000000000000000/1000000001", "ca-app-pub-0000000000000000/2000000001",
				"ca-app-pub-0000000000000000/1000000002", "ca-app-pub-0000000000000000/2000000002",
				"ca-app-pub-0000000000000000/1000000003", "ca-app-pub-0000000000000000/2000000003"), units);
		assertSame(app.get().findViewById(android.R.id.content), MediationLayer.getInstance().getParent());
	}
}
