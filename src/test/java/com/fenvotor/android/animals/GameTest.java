/*
 * End-to-end Robolectric tests of the game, starting from AppActivity as a device launches it.
 * Before each test the activity is set up, its Kernel is handed to Host so that the render thread
 * paints into bitmaps, and only the interstitial unit is left to fill. Tests drive the game with
 * taps, touches, key presses, resizes and focus changes. Host.waitFor runs the main looper until a
 * condition on the render thread's state holds, and Host.painter names the scene that painted
 * last, so a scene counts as loaded once it has painted. AdRequest.LOADED shows which ad units
 * were requested and in what order.
 */
package com.fenvotor.android.animals;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.fenvotor.android.animals.es.AppActivity;
import com.fenvotor.android.animals.es.R;
import com.fenvotor.android.kernel.Host;
import com.fenvotor.android.kernel.Kernel;
import com.fenvotor.android.kernel.SplashScene;
import com.google.android.gms.ads.AdRequest;
import com.meltavia.ads.mediation.admob.Banner;
import com.meltavia.ads.mediation.admob.MediationLayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the game does, from AppActivity started as the device starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/**
	 * Kept so that tests can recreate, pause, stop and destroy the activity.
	 */
	ActivityController<AppActivity> app;
	/**
	 * The kernel that the activity made, read from Kernel.instance right after setup.
	 */
	Kernel kernel;

	@Before
	public void launch() {
		// Ends any kernel left running by an earlier test before the new activity makes another.
		Host.stop();
		AdRequest.FILLED.clear();
		AdRequest.LOADED.clear();
		// Only this unit fills; every banner unit stays unfilled, which the order of requests in
		// the start test relies on.
		AdRequest.FILLED.add(INTERSTITIAL);
		app = Robolectric.buildActivity(AppActivity.class).setup();
		kernel = Kernel.instance;
		// Comes after setup because it replaces the holder of the kernel that the activity made
		// and fires that kernel's surface callbacks.
		Host.start(kernel);
	}

	@After
	public void end() {
		// The render thread is stopped before the activity is torn down.
		Host.stop();
		app.pause().stop().destroy();
	}

	/**
	 * The interstitial unit that the game requests; tests count its requests and check its place
	 * in the request order.
	 */
	static final String INTERSTITIAL = "ca-app-pub-0000000000000000/2000000001";

	void key(int code) {
		// Calls the activity's onKeyDown directly, as a key press would reach it.
		app.get().onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	void tap(RectF r) {
		Host.tap(r.centerX(), r.centerY());
	}

	/** The loaded scene of that class, once it has painted. */
	<T> T scene(Class<T> type) {
		// Fails unless a scene of the class paints within three seconds.
		Host.waitFor(() -> type.isInstance(Host.painter), 3000);
		return type.cast(Host.painter);
	}

	int interstitialRequests() {
		int n = 0;
		for (AdRequest r : AdRequest.LOADED) if (r.adUnitId.equals(INTERSTITIAL)) n++;
		return n;
	}

	MenuScene toMenu() {
		// The scene that paints must be MenuScene.instance itself, so every return to the menu
		// reuses the one instance.
		assertSame(MenuScene.instance, scene(MenuScene.class));
		return MenuScene.instance;
	}

	static void assertInside(RectF r, Kernel k) {
		// The rectangle must lie within the kernel's width and height and have a width above zero.
		assertTrue(r + " inside " + k.width + "x" + k.height, r.left >= 0 && r.top >= 0 && r.right <= k.width && r.bottom <= k.height && r.width() > 0);
	}

	@Test
	public void startShowsTheLogoCentredThenTheMenuAndSetsUpTheAds() {
		long start = System.currentTimeMillis();
		// the 2:1 logo, 0.8 of the short side wide, centred
		int w = (int) (0.8f * Math.min(kernel.width, kernel.height));
		// The recorded scale of 1.28 is 256 / 200, which matches a short side of 320: w is 256, so
		// the 200x100 logo is drawn 256x128 at half the spare width and half the spare height.
		String at = "drawable/logo at (0,0) with width 200 and height 100 using matrix Matrix[pre=[], set={}, post=[scale 1.28 1.28]] at ("
				+ (kernel.width - w) / 2 + "," + (kernel.height - w / 2) / 2 + ")";
		// Within two seconds, a splash frame must draw the logo at exactly that place.
		Host.waitFor(() -> Host.painter instanceof SplashScene && Host.painted().contains(at), 2000);
		toMenu();
		// The splash holds for about two seconds: the menu paints no sooner than 1900 ms after the
		// test starts.
		assertTrue(System.currentTimeMillis() - start >= 1900);
		MenuScene menu = MenuScene.instance;
		assertNotNull(menu.bmp_title);
		assertInside(menu.title, kernel);
		assertInside(menu.buttons[0], kernel);
		assertInside(menu.buttons[1], kernel);

		// no banner unit fills here, so all three were tried in order; the first interstitial fills
		List<String> units = new ArrayList<String>();
		for (AdRequest r : AdRequest.LOADED) units.add(r.adUnitId);
		assertEquals(List.of("ca-app-pub-0000000000000000/1000000001", INTERSTITIAL,
				"ca-app-pub-0000000000000000/1000000002", "ca-app-pub-0000000000000000/1000000003"), units);
		// The ad layer ends up in the activity's content view.
		assertSame(app.get().findViewById(android.R.id.content), MediationLayer.getInstance().getParent());
	}

	@Test
	public void menuOpensTheButtonPressedAndReleasedTakesPadKeysAndBackEndsTheGame() {
		MenuScene menu = toMenu();
		RectF practice = menu.buttons[MenuScene.BUTTON_PRACTICE], game = menu.buttons[MenuScene.BUTTON_GAME];
		// sliding from one button to the other cancels
		Host.touch(MotionEvent.ACTION_DOWN, practice.centerX(), practice.centerY());
		Host.touch(MotionEvent.ACTION_MOVE, game.centerX(), game.centerY());
		Host.touch(MotionEvent.ACTION_UP, game.centerX(), game.centerY());
		// After a few frames the menu is still the scene, so an UP over a button that the touch
		// did not start on opens nothing.
		Host.frames();
		assertSame(menu, kernel.scene);
		tap(practice);
		scene(PracticeScene.class);
		// The scene is put back on the kernel directly so that the next button can be tried from
		// the same menu.
		kernel.setScene(menu);
		tap(toMenu().buttons[MenuScene.BUTTON_GAME]);
		scene(GameScene.class);
		kernel.setScene(menu);
		toMenu();

		// After one right key the menu is in pad mode with practice selected; a second right key
		// and then center open the game.
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(menu.usingPad);
		assertEquals(MenuScene.BUTTON_PRACTICE, menu.option);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		scene(GameScene.class);
		kernel.setScene(menu);
		toMenu();

		// BACK on the menu ends the game: Kernel.instance is cleared, and the render thread's
		// System.exit(0) is recorded by Host instead of ending the process.
		key(KeyEvent.KEYCODE_BACK);
		assertNull(Kernel.instance);
		assertEquals(List.of(0), Host.exits);
	}

	@Test
	public void practiceScrollsSnapsStepsPlaysTheSelectedNameAndGoesBack() throws Exception {
		tap(toMenu().buttons[MenuScene.BUTTON_PRACTICE]);
		PracticeScene practice = scene(PracticeScene.class);
		// The practice carousel first selects the animal named GATO.
		assertEquals("GATO", GameData.instance.tx_animals[practice.selected]);
		// the loader thread brings the pictures near the selection in
		Host.waitFor(() -> Host.painted().contains("drawable/i_001"), 2000);
		// By the time the picture i_001 has painted, the loader thread has also filled the third
		// slot.
		assertEquals(PracticeScene.BMP_LOADED, practice.bmp_state[2]);
		// y is the middle of the picture row; a tap there at the screen's centre plays the
		// selected animal's sound, es_000 for the first.
		float y = practice.yPicture + practice.wPicture / 2f;
		Host.tap(kernel.width / 2f, y);
		assertTrue(Host.sounds().wasResourcePlayed(R.raw.es_000));

		// a drag of more than one picture to the left settles on a later animal
		Host.touch(MotionEvent.ACTION_DOWN, kernel.width - 10, y);
		// The finger moves sPictures + 60 pixels in 20-pixel steps, more than one picture's
		// spacing, so the carousel settles one animal on: target_x becomes sPictures and
		// prev_selected 1.
		for (int x = kernel.width - 30; x > kernel.width - 30 - practice.sPictures - 40; x -= 20) {
			Host.touch(MotionEvent.ACTION_MOVE, x, y);
		}
		Host.touch(MotionEvent.ACTION_UP, kernel.width - 30 - practice.sPictures - 40, y);
		Host.waitFor(() -> practice.prev_selected == 1 && practice.target_x == practice.sPictures, 2000);
		Host.tap(kernel.width / 2f, y);
		// Each animal's sound is es_000 offset by its index, so the second plays es_000 + 1.
		assertTrue(Host.sounds().wasResourcePlayed(R.raw.es_000 + 1));

		// Pad right moves to the third animal, and center plays its sound.
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		Host.waitFor(() -> practice.prev_selected == 2, 2000);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(Host.sounds().wasResourcePlayed(R.raw.es_000 + 2));
		// moving on, the picture two places ahead loads before it shows; held past its place
		// toward the start, the carousel loads the one two places back once and keeps it
		Host.waitFor(() -> practice.bmp_state[4] == PracticeScene.BMP_LOADED && practice.target_x - practice.offset_x < 4, 2000);
		Host.touch(MotionEvent.ACTION_DOWN, kernel.width / 2f, y);
		Host.touch(MotionEvent.ACTION_MOVE, kernel.width / 2f - 30, y);
		Host.waitFor(() -> practice.bmp_state[0] == PracticeScene.BMP_LOADED, 2000);
		// While the finger is still held, further frames keep the same Bitmap object in slot 0, so
		// it is not loaded a second time.
		Bitmap behind = practice.bitmaps[0];
		Host.frames();
		assertSame(behind, practice.bitmaps[0]);
		Host.touch(MotionEvent.ACTION_UP, kernel.width / 2f - 30, y);
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		Host.waitFor(() -> practice.prev_selected == 1, 2000);

		// the on-screen back button, then BACK; each asks for the interstitial, which is shown,
		// closed and preloaded again
		Host.tap(practice.back_button.left + 5, practice.back_button.top + 5);
		assertSame(MenuScene.instance, scene(MenuScene.class));
		// Two requests by now: the one made at start and the preload that followed the close of
		// the interstitial shown here.
		assertEquals(2, interstitialRequests());
		tap(MenuScene.instance.buttons[MenuScene.BUTTON_PRACTICE]);
		scene(PracticeScene.class);
		// The device's BACK key returns to the menu just as the on-screen button did.
		key(KeyEvent.KEYCODE_BACK);
		assertSame(MenuScene.instance, scene(MenuScene.class));
	}

	@Test
	public void aRecreatedActivityShowsTheSameGameAndItsBanner() {
		tap(toMenu().buttons[MenuScene.BUTTON_PRACTICE]);
		PracticeScene practice = scene(PracticeScene.class);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		Host.waitFor(() -> practice.prev_selected == 1, 2000);
		// After recreate, the kernel's layout and the ad layer sit in the new activity's content
		// view, the banner is the ad layer's first child, and the same Kernel and PracticeScene go
		// on taking keys.
		app.recreate();
		ViewGroup content = app.get().findViewById(android.R.id.content);
		assertSame(content, kernel.layout.getParent());
		assertSame(content, MediationLayer.getInstance().getParent());
		assertTrue(MediationLayer.getInstance().getChildAt(0) instanceof Banner);
		assertSame(kernel, Kernel.instance);
		assertSame(practice, kernel.scene);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		Host.waitFor(() -> practice.prev_selected == 2, 2000);
	}

	@Test
	public void quizAsksFourDifferentCluesAndAnswersByTouchAndPad() throws Exception {
		tap(toMenu().buttons[MenuScene.BUTTON_GAME]);
		GameScene quiz = scene(GameScene.class);
		// Waits up to five seconds for the quiz to reach ST_QUIZ.
		Host.waitFor(() -> quiz.state == quiz.ST_QUIZ, 5000);
		int first = quiz.quest;
		// The four cells show four different animals, one of which is the one asked for.
		assertEquals(4, Arrays.stream(quiz.clues).distinct().count());
		int right = cellOf(quiz, first);
		assertTrue(right >= 0);
		assertTrue(Host.sounds().wasResourcePlayed(R.raw.es_000 + first));

		// (right + 1) % 4 is always another cell, so the answer is wrong; for example, right 3
		// taps cell 0.
		tap(quiz.rAnimals[(right + 1) % 4]);
		assertEquals(quiz.ST_ANSWER_KO, quiz.state);
		// A wrong answer plays one of the two no sounds starting at no_00; a right one plays one
		// of the seven yes sounds starting at yes_00.
		assertTrue(played(R.raw.no_00, 2));
		Host.waitFor(() -> quiz.state == quiz.ST_QUIZ, 6000);
		// After a wrong answer the next question asks for a different animal.
		assertNotEquals(first, quiz.quest);

		int second = quiz.quest;
		tap(quiz.rAnimals[cellOf(quiz, second)]);
		assertEquals(quiz.ST_ANSWER_OK, quiz.state);
		assertTrue(played(R.raw.yes_00, 7));
		Host.waitFor(() -> quiz.state == quiz.ST_QUIZ, 6000);

		// pad: the first key only enters pad mode, arrows pick the cell, fire answers it
		int cell = cellOf(quiz, quiz.quest);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(quiz.ST_QUIZ, quiz.state);
		// The cells form a 2x2 grid numbered by rows: odd cells are on the right and cells 2 and 3
		// are on the lower row, so cell 3 takes right and then down.
		if (cell % 2 == 1) key(KeyEvent.KEYCODE_DPAD_RIGHT);
		if (cell / 2 == 1) key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(quiz.ST_ANSWER_OK, quiz.state);

		// BACK pressed during ST_QUESTION returns to the menu.
		Host.waitFor(() -> quiz.state == quiz.ST_QUESTION, 3000);
		key(KeyEvent.KEYCODE_BACK);
		assertSame(MenuScene.instance, scene(MenuScene.class));
	}

	/**
	 * Gives -1 when the animal is not among the clues.
	 */
	static int cellOf(GameScene quiz, int animal) {
		for (int i = 0; i < quiz.clues.length; i++) if (quiz.clues[i] == animal) return i;
		return -1;
	}

	/**
	 * True if any of the count resource ids from first upward was played.
	 */
	boolean played(int first, int count) throws Exception {
		for (int i = 0; i < count; i++) if (Host.sounds().wasResourcePlayed(first + i)) return true;
		return false;
	}

	@Test
	public void sizeChangeReloadsTheQuizPicturesAndLaysOutTheMenuAgain() {
		// the game stays in portrait: a size change keeps the width, as split screen does
		tap(toMenu().buttons[MenuScene.BUTTON_GAME]);
		GameScene quiz = scene(GameScene.class);
		Host.waitFor(() -> quiz.state == quiz.ST_QUIZ, 5000);
		int[] clues = quiz.clues.clone();
		android.graphics.Bitmap picture = quiz.bitmaps[0];
		int quest = quiz.quest, w = quiz.w_picture;
		// A shorter window changes w_picture; the pictures reload at the new width while the
		// clues, the quest and the state stay the same.
		resize("w320dp-h200dp");
		Host.waitFor(() -> quiz.w_picture != w && quiz.bitmaps[0] != null && quiz.bitmaps[0].getWidth() == quiz.w_picture, 2000);
		// A new Bitmap object, not the old one scaled in place.
		assertNotSame(picture, quiz.bitmaps[0]);
		assertArrayEquals(clues, quiz.clues);
		assertEquals(quest, quiz.quest);
		assertEquals(quiz.ST_QUIZ, quiz.state);

		// the menu, loaded at this height, shrinks its title to 0.6 of it
		key(KeyEvent.KEYCODE_BACK);
		MenuScene menu = toMenu();
		// Checked to within one pixel.
		assertEquals(0.6f * kernel.height_noad, menu.title.height(), 1);
		resize("w320dp-h470dp");
		// the buttons are centred again between the title, 5% of the new height from the top, and
		// the new bottom
		float middle = (0.05f * 470 + menu.bmp_title.getHeight() + 470) / 2;
		Host.waitFor(() -> Math.abs(middle - menu.buttons[0].top - menu.buttons[0].width() / 2) < 1, 2000);
	}

	/**
	 * Gives the window another size. A device relaunches an activity only for size buckets that
	 * its resources use, and this game has none: the smallest width and screen layout drop out, and
	 * AppActivity, which declares the rest (orientation and screen size), is told of them.
	 */
	void resize(String qualifiers) {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		// Copied so that the diff compares the new configuration with the old values.
		Configuration before = new Configuration(res.getConfiguration());
		RuntimeEnvironment.setQualifiers(qualifiers);
		app.configurationChange(res.getConfiguration(), res.getDisplayMetrics(), before.diff(res.getConfiguration())
				& ~(ActivityInfo.CONFIG_SMALLEST_SCREEN_SIZE | ActivityInfo.CONFIG_SCREEN_LAYOUT));
		// Runs the main-looper work caused by the change before the surface is told its new size.
		shadowOf(Looper.getMainLooper()).idle();
		// The surface callbacks receive the kernel's new laid-out size, as a real surface would
		// report it.
		Host.resized(kernel);
	}

	@Test
	public void focusPausesAndResumesTheRenderLoop() {
		Host.waitFor(() -> Host.painter instanceof SplashScene, 1000);
		// Once focus is lost, no new frame is posted for 2.3 seconds, longer than the splash
		// normally lasts, and the splash is still the scene.
		app.get().onWindowFocusChanged(false);
		Host.frames();
		Object frame = Host.screen;
		try { Thread.sleep(2300); } catch (InterruptedException e) {}
		assertSame(frame, Host.screen);
		assertTrue(kernel.scene instanceof SplashScene);
		// With focus back, the loop resumes and the menu follows.
		app.get().onWindowFocusChanged(true);
		toMenu();
	}

	@Test
	public void pleaseSceneWrapsItsRequestLaysOutItsButtonsAndNoEndsTheGame() {
		toMenu();
		PleaseScene please = new PleaseScene();
		// Set on the kernel directly, since no menu button opens this scene.
		kernel.setScene(please);
		scene(PleaseScene.class);
		// The background covers the whole kernel, the text uses the loaded font, and the wrapped
		// lines, joined by spaces, give back the first please text.
		assertEquals(kernel.width, please.background.getWidth());
		assertEquals(kernel.height, please.background.getHeight());
		assertNotNull(please.font);
		assertSame(please.font, please.p.getTypeface());
		assertEquals(com.fenvotor.android.animals.es.GameData.please_txt[0], String.join(" ", please.lines));
		RectF yes = please.buttons[0], no = please.buttons[1];
		// Yes lies in the left half of the screen and No in the right half, within the screen's
		// height.
		assertTrue(yes.right <= kernel.width / 2f && no.left >= kernel.width / 2f && no.bottom <= kernel.height);
		// Yes leaves the game running; No ends it and clears Kernel.instance.
		tap(yes);
		assertSame(kernel, Kernel.instance);
		tap(no);
		assertNull(Kernel.instance);
	}
}
