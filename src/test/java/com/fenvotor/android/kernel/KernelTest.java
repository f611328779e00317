/*
 * Robolectric tests of the engine on a plain Activity. createKernel builds a Kernel as a game
 * does: it sets the kernel's assets, resources, application and frame rate, makes the kernel's
 * layout the content view, and adds the ad layer into that layout. Tests that need frames call
 * Host.start, which gives the kernel a surface that paints into bitmaps and fires the surface
 * callbacks. Other tests use the alerts, data helpers, image loaders and SoundManager without a
 * surface. The render thread switches scenes, so a scene given to setScene counts as shown only
 * once Host.painter reports it.
 */
package com.fenvotor.android.kernel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvotor.android.ad.AdLayer;
import com.fenvotor.android.animals.es.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The engine as a game joins it: a kernel made for an activity, scenes set on it and switched by
 * its render thread.
 */
@RunWith(RobolectricTestRunner.class)
public class KernelTest {
	ActivityController<Activity> controller;
	Activity activity;
	Kernel kernel;

	@Before
	public void createKernel() {
		// Ends any kernel that a previous test left running.
		Host.stop();
		controller = Robolectric.buildActivity(Activity.class).create();
		activity = controller.get();
		// createInstance puts the kernel in Kernel.instance, from where it is read back.
		Kernel.createInstance(activity, true);
		kernel = Kernel.instance;
		kernel.setAssetManager(activity.getAssets());
		kernel.setResources(activity.getResources());
		kernel.setApplication((Application) RuntimeEnvironment.getApplication());
		kernel.setFrameRate(20);
		activity.setContentView(kernel.layout);
		// Started, resumed and made visible only after the kernel's layout has become the content
		// view.
		controller.start().resume().visible();
		// the ad view, which a game keeps beside the surface
		AdLayer.init(activity, "{\"admob-banner\": \"b\", \"admob-interstitial\": \"i\"}");
		// The ad layer becomes a child of the kernel's layout, so scene switches can show or hide
		// it.
		kernel.layout.addView(AdLayer.getInstance());
	}

	@After
	public void end() {
		Host.stop();
		controller.pause().stop().destroy();
	}

	/** A scene that adds a view of its own and writes down what reaches it. */
	static class ViewScene extends Scene {
		TextView view;
		StringBuilder heard = new StringBuilder();

		/**
		 * showAd is a field inherited from Scene; a false value hides the ad layer while this
		 * scene is current.
		 */
		ViewScene(boolean showAd) {
			this.showAd = showAd;
		}

		/**
		 * The view is added to the kernel's layout, and the kernel takes it out again when another
		 * scene replaces this one.
		 */
		@Override public void loadView(RelativeLayout l) {
			view = new TextView(l.getContext());
			l.addView(view);
		}

		/**
		 * Each callback records its name; keyLeft returns true to claim the key.
		 */
		@Override public void touchesBeganAtPoint(float x, float y) { heard.append("began "); }
		@Override public void touchesEndedAtPoint(float x, float y) { heard.append("ended "); }
		@Override public boolean keyLeft() { heard.append("left "); return true; }
	}

	/**
	 * Returns only after the render thread has painted a frame with this scene, which happens once
	 * the scene has loaded.
	 */
	void show(Scene scene) {
		kernel.setScene(scene);
		Host.waitFor(() -> Host.painter == scene, 2000);
	}

	@Test
	public void scenesSwitchWithTheirViewsTheAdViewAndInput() {
		Host.start(kernel);
		ViewScene first = new ViewScene(false), second = new ViewScene(true);
		show(first);
		assertSame(kernel.layout, first.view.getParent());
		// A scene with showAd false leaves the ad layer GONE.
		assertEquals(View.GONE, AdLayer.getInstance().getVisibility());

		show(second);
		assertNull(first.view.getParent());
		assertSame(kernel.layout, second.view.getParent());
		// The first scene's view has left the layout, which holds three children, the second
		// scene's view among them.
		assertEquals(3, kernel.layout.getChildCount());
		assertEquals(View.VISIBLE, AdLayer.getInstance().getVisibility());

		// Input reaches only the current scene: the tap gives began and ended, the kernel returns
		// keyLeft's true for DPAD left, and it returns false for BACK, which this scene does not
		// handle.
		Host.tap(10, 10);
		assertTrue(kernel.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)));
		assertFalse(kernel.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("began ended left ", second.heard.toString());
		assertEquals("", first.heard.toString());
	}

	@Test
	@Config(qualifiers = "w800dp-h480dp-land")
	public void splashAlignsItsImageHandsOverOnceAndRebuildsOnASizeChange() {
		Host.start(kernel);
		SplashScene splash = new SplashScene();
		// The logo is drawn half the short side wide.
		splash.setBackground(R.drawable.logo, 0.5f, 1, 1);
		final int[] loads = {0};
		Scene next = new Scene() {
			@Override public void load() { super.load(); loads[0]++; }
		};
		// The splash hands over to next after the timer; load is counted to show that next loads
		// only once, even across the rebuild.
		splash.setTimer(1000, next);
		kernel.setScene(splash);
		Host.waitFor(() -> Host.painted().contains(centred(Math.min(kernel.width, kernel.height) / 2, kernel.width, kernel.height)), 2000);

		// surfaceChanged with 600x360 rebuilds the layout: w becomes 180, so the logo is scaled
		// 0.9 and drawn at ((600 - 180) / 2, (360 - 90) / 2) = (210, 135).
		kernel.surfaceChanged(kernel.holder, 0, 600, 360);
		Host.waitFor(() -> Host.painted().contains(centred(180, 600, 360)), 1000);
		Host.waitFor(() -> Host.painter == next, 2000);
		Host.frames();
		// The frames after the handover did not load next again.
		assertEquals(1, loads[0]);
		assertTrue(splash.timer_over);
	}

	/** The 2:1 logo drawn w wide, centred on a width x height surface. */
	static String centred(int w, int width, int height) {
		// The logo bitmap is 200x100, so the scale is w / 200 and the drawn height is w / 2; for
		// example, w 240 on 800x480 gives scale 1.2 at (280, 180).
		return "drawable/logo at (0,0) with width 200 and height 100 using matrix Matrix[pre=[], set={}, post=[scale "
				+ w / 200f + " " + w / 200f + "]] at (" + (width - w) / 2 + "," + (height - w / 2) / 2 + ")";
	}

	@Test
	public void informationSceneShowsItsBarAboveItsScrollViewAndGoesBack() {
		Host.start(kernel);
		InformationScene info = new InformationScene();
		info.setTitle("Animales");
		info.setNavigationBar(R.drawable.title);
		Scene menu = new Scene();
		// The bar's back button switches the kernel to menu.
		info.navigationBar.setButton(menu);
		show(info);
		Host.frames();
		NavigationBar bar = info.navigationBar;
		assertSame(kernel.layout, bar.getParent());
		assertSame(kernel.layout, info.scrollView.getParent());
		assertEquals("Animales", bar.title.getText().toString());
		assertEquals(R.drawable.title, shadowOf(bar.background.getDrawable()).getCreatedFromResId());
		// The scroll view starts below the bar, at bar_h, and reaches the bottom of the kernel.
		assertEquals(bar.bar_h, info.scrollView.getTop());
		assertEquals(kernel.height, info.scrollView.getBottom());

		bar.button_back.performClick();
		Host.waitFor(() -> Host.painter == menu, 2000);
		// Switching away removes the bar from the layout.
		assertNull(bar.getParent());

		// without a bar, the scroll view starts at the top
		InformationScene plain = new InformationScene();
		show(plain);
		Host.frames();
		assertEquals(0, plain.scrollView.getTop());
		assertEquals(kernel.height, plain.scrollView.getBottom());
	}

	@Test
	public void alertsShowTheirTextsAndTellTheHandler() {
		kernel.showAlert("Hola", "Mensaje", "Vale");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Hola", shadowOf(dialog).getTitle().toString());
		assertEquals("Mensaje", shadowOf(dialog).getMessage().toString());
		assertEquals("Vale", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

		List<Integer> heard = new ArrayList<Integer>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override public void handleMessage(Message msg) { heard.add(msg.what); }
		};
		// The rows test both edges of each band: 1, 2 and 3 have their own texts, then 4 to 10, 11
		// to 100, and anything above 100.
		String[][] ranking = {
				{"1", "Congratulations!!!", "You are the best player on the World!!!"},
				{"2", "Congratulations!!!", "You currently own the silver medal!"},
				{"3", "Congratulations!!!", "You currently own the bronze medal!"},
				{"4", "Well done!", "You are among the best 10 players on the World! You are at position 4"},
				{"10", "Well done!", "You are among the best 10 players on the World! You are at position 10"},
				{"11", "Good job!", "You are a Top 100! You are at position 11"},
				{"100", "Good job!", "You are a Top 100! You are at position 100"},
				{"101", "Keep playing!", "In the worldwide ranking, you are at position 101"}};
		for (String[] row : ranking) {
			kernel.setRankingAlert(Integer.parseInt(row[0]), handler);
			dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(row[1], shadowOf(dialog).getTitle().toString());
			assertEquals(row[2], shadowOf(dialog).getMessage().toString());
		}
		// Only the last ranking dialog's button is clicked, so the handler hears a single 0.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(0), heard);
	}

	@Test
	public void dataHelpersReadWriteAndWrap() throws Exception {
		byte[] bytes = new byte[8];
		// writeInt stores big-endian two's complement: -2 becomes FF FF FF FE, which as signed
		// bytes reads -1, -1, -1, -2.
		Kernel.writeInt(-2, bytes, 0);
		Kernel.writeInt(0x01020304, bytes, 4);
		assertArrayEquals(new byte[] {-1, -1, -1, -2, 1, 2, 3, 4}, bytes);
		assertEquals(-2, Kernel.readInt(bytes, 0));
		assertEquals(0x01020304, Kernel.readInt(bytes, 4));

		// a stream that gives one byte a read
		InputStream trickle = new ByteArrayInputStream(new byte[] {5, 6, 7}) {
			@Override public synchronized int read(byte[] b, int off, int len) { return super.read(b, off, Math.min(len, 1)); }
		};
		byte[] read = new byte[4];
		// The helper reads 3 bytes into offset 1, looping over the one-byte reads, and leaves
		// index 0 untouched.
		Kernel.readStreamData(trickle, read, 1, 3);
		assertArrayEquals(new byte[] {0, 5, 6, 7}, read);
		// A stream with fewer bytes than asked for throws EOFException rather than returning
		// short.
		assertThrows(EOFException.class, () -> Kernel.readStreamData(new ByteArrayInputStream(new byte[2]), read, 0, 3));

		// Strings end at a zero byte; readUTF8String decodes the two UTF-8 bytes of ñ as one
		// character.
		InputStream strings = new ByteArrayInputStream("ab\0a\u00f1o\0c".getBytes(StandardCharsets.UTF_8));
		assertEquals("ab", Util.readString(strings));
		assertEquals("a\u00f1o", Util.readUTF8String(strings));
		// the end of the stream ends a string too
		assertEquals("c", Util.readString(strings));
		// A stream that is already exhausted gives an empty string, not an error.
		assertEquals("", Util.readUTF8String(strings));

		// Every character is 10 wide, so a width of 50 fits 5 characters: "aaa bbb" is 7 and
		// splits, while at 100 it fits and only the newline breaks it.
		Paint tenWide = new Paint() {
			@Override public int getTextWidths(String text, float[] widths) {
				java.util.Arrays.fill(widths, 10);
				return text.length();
			}
		};
		assertArrayEquals(new String[] {"aaa", "bbb", "ccc"}, Util.splitLines("aaa bbb ccc", 50, tenWide));
		assertArrayEquals(new String[] {"aaa bbb", "c"}, Util.splitLines("aaa bbb\nc", 100, tenWide));
		// a word wider than the width stays whole on its own line
		assertArrayEquals(new String[] {"a", "bbbbbbb", "c"}, Util.splitLines("a bbbbbbb c", 50, tenWide));

		Rect r = new Rect(0, 0, 10, 10);
		assertTrue(Util.touchesRect(r, 5, 5));
		// touchesRect leaves out the right edge (x 10 on a width of 10) and returns false for a
		// null rectangle.
		assertFalse(Util.touchesRect(r, 10, 5));
		assertFalse(Util.touchesRect(null, 5, 5));
		assertTrue(Util.touchesRectF(new RectF(r), 9.9f, 0.1f));
		// touchesRectF returns false at x 0 on the left edge but true just inside the opposite
		// corner.
		assertFalse(Util.touchesRectF(new RectF(r), 0, 5));
	}

	@Test
	public void imagesLoadAtTheirSizesFromResourcesAssetsAndHttp() throws Exception {
		assertSize(200, 100, kernel.loadBitmap(R.drawable.logo));
		assertSize(50, 30, Util.loadResizedBitmap(kernel.resources, R.drawable.logo, 50, 30));
		// Given only a width, the height keeps the aspect: the 200x100 logo at 50 is 25 high,
		// while back.png keeps equal sides at 20 and 30.
		assertSize(50, 25, Util.loadResizedBitmap(kernel.resources, R.drawable.logo, 50));
		assertSize(32, 16, Util.loadResizedBitmap("back.png", 32, 16));
		assertSize(20, 20, Util.loadResizedBitmap("back.png", 20));
		assertSize(20, 10, Util.loadResizedBitmap(kernel.assetManager, "back.png", 20, 10));
		assertSize(30, 30, Util.loadResizedBitmap(kernel.assetManager, "back.png", 30));
		Bitmap source = kernel.loadBitmap(R.drawable.logo);
		assertSize(10, 20, Util.getResizedBitmap(source, 10, 20, true));
		// Passing true recycles the source bitmap.
		assertTrue(source.isRecycled());
		// The logo asked for at its own width of 200 comes back not recycled.
		assertFalse(Util.loadResizedBitmap(kernel.resources, R.drawable.logo, 200).isRecycled());

		byte[] png = kernel.assetManager.open("tile.png").readAllBytes();
		// Port 0 lets the system pick a free port, which is read back to build the address.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/tile.png", exchange -> {
			exchange.sendResponseHeaders(200, png.length);
			try (OutputStream out = exchange.getResponseBody()) { out.write(png); }
		});
		server.start();
		try {
			assertSize(16, 16, Util.getOnlineBitmap("http://127.0.0.1:" + server.getAddress().getPort() + "/tile.png"));
		} finally {
			// Called in finally, so a failing load still stops the server.
			server.stop(0);
		}

		BitmapButton button = new BitmapButton("back.png", 32);
		button.setPosition(10, 10);
		// A BitmapButton of size 32 at (10, 10) counts both edges as inside: 10 and 42 touch, 42.5
		// and 9 do not.
		assertTrue(button.isTouchedByPoint(42, 42) && button.isTouchedByPoint(10, 10));
		assertFalse(button.isTouchedByPoint(42.5f, 20) || button.isTouchedByPoint(20, 9));
		ImageButton image = new ImageButton(R.drawable.logo);
		image.setBounds(0, 0, 20, 10);
		image.load();
		assertSize(20, 10, image.bitmap);
		// The ImageButton's bounds also include the far edge at 20; 21 is outside.
		assertTrue(image.isTouchedByPoint(20, 10));
		assertFalse(image.isTouchedByPoint(21, 5));

		// a 16x16 tile over 40x20, copied at x 0, 16, 32 and y 0, 16 (the first at 0,0 is described
		// without its place)
		TileBackground tiles = TileBackground.getInstanceRefreshed("tile.png", 40, 20);
		assertSize(40, 20, tiles.bitmap);
		// The far corner pixel is filled, so the cut-off tiles reach the bitmap's edges.
		assertEquals(0xFFBEF7E2, tiles.bitmap.getPixel(39, 19));
		String drawn = shadowOf(tiles.bitmap).getDescription();
		for (String at : new String[] {"(16,0)", "(32,0)", "(0,16)", "(16,16)", "(32,16)"}) assertTrue(drawn.contains(at));
		// getInstance returns the cached background while one exists, whatever file and size it is
		// given.
		assertSame(tiles, TileBackground.getInstance("paper.png", 1, 1));
	}

	static void assertSize(int w, int h, Bitmap b) {
		assertEquals(w + "x" + h, b.getWidth() + "x" + b.getHeight());
	}

	/** Writes down the streams that a sound pool is told to stop. */
	@Implements(SoundPool.class)
	public static class StoppingSoundPool extends ShadowSoundPool {
		/**
		 * Static, so it gathers calls across a run; only the test configured with this shadow adds
		 * to it.
		 */
		static final List<Integer> stopped = new ArrayList<Integer>();
		@Implementation protected void stop(int streamID) { stopped.add(streamID); }
	}

	@Test
	@Config(shadows = StoppingSoundPool.class)
	public void soundManagerPlaysLoopsAndUnloadsByPosition() throws Exception {
		SoundManager sounds = SoundManager.getInstance();
		sounds.initSounds(activity, new int[] {R.raw.no_00, R.raw.no_01, R.raw.yes_00});
		// playSound takes a position in the array passed to initSounds, so 1 plays no_01.
		SoundManager.playSound(1);
		ShadowSoundPool pool = Host.sounds();
		assertTrue(pool.wasResourcePlayed(R.raw.no_01));
		assertFalse(pool.wasResourcePlayed(R.raw.no_00));
		SoundManager.playLoopedSound(2);
		// A looped play is started with loop -1.
		assertEquals(-1, pool.getResourcePlaybacks(R.raw.yes_00).get(0).loop);
		SoundManager.stopSound(2);
		// the stream that the looped play started (Robolectric starts every play as stream 1)
		assertEquals(List.of(1), StoppingSoundPool.stopped);

		// After unloadSounds, a new initSounds numbers its sounds from 0 again, so position 0
		// plays yes_01.
		sounds.unloadSounds();
		sounds.initSounds(activity, new int[] {R.raw.yes_01});
		SoundManager.playSound(0);
		assertTrue(Host.sounds().wasResourcePlayed(R.raw.yes_01));
		// cleanup drops the instance, so getInstance builds a new one.
		SoundManager.cleanup();
		assertNotSame(sounds, SoundManager.getInstance());
	}
}
