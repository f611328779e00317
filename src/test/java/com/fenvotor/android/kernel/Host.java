package com.fenvotor.android.kernel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Plays the device's part for the tests: a surface whose canvas paints into a bitmap, its
 * callbacks, touches, and the process's end, which a render thread asks for with System.exit.
 */
public class Host {
	/** The codes that render threads tried to end the process with. */
	public static final List<Integer> exits = new CopyOnWriteArrayList<Integer>();

	static {
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkPermission(Permission perm) {}
			@Override public void checkPermission(Permission perm, Object context) {}
			@Override public void checkExit(int status) {
				for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
					if (e.getClassName().equals(Kernel.class.getName()) && e.getMethodName().equals("run")) {
						exits.add(status);
						throw new SecurityException("render thread ended");
					}
				}
			}
		});
	}

	/** The last frame that the render loop painted. */
	public static volatile Bitmap screen;

	/** The scene that painted the last frame: once a scene paints, it has loaded. */
	public static volatile Scene painter;

	/** What the last frame painted, as Robolectric records it. */
	public static String painted() {
		return screen == null ? "" : shadowOf(screen).getDescription();
	}

	/** Gives the kernel a surface of its laid-out size and fires the surface callbacks. */
	public static void start(final Kernel kernel) {
		screen = null;
		painter = null;
		exits.clear();
		kernel.holder = new ShadowSurfaceView.FakeSurfaceHolder() {
			Bitmap frame;
			@Override public Canvas lockCanvas(Rect dirty) {
				frame = Bitmap.createBitmap(kernel.width, kernel.height, Bitmap.Config.ARGB_8888);
				return new Canvas(frame);
			}
			@Override public void unlockCanvasAndPost(Canvas canvas) {
				screen = frame;
				painter = kernel.scene;
			}
		};
		kernel.thread.setUncaughtExceptionHandler((t, e) -> {
			if (!(e instanceof SecurityException)) e.printStackTrace();
		});
		for (SurfaceHolder.Callback callback : shadowOf(kernel).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(kernel.holder);
		}
		resized(kernel);
	}

	/** Tells the kernel's callbacks that the surface now has the kernel's laid-out size. */
	public static void resized(Kernel kernel) {
		for (SurfaceHolder.Callback callback : shadowOf(kernel).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceChanged(kernel.holder, PixelFormat.RGBA_8888, kernel.width, kernel.height);
		}
	}

	/** Ends a kernel whose render thread runs, as the game's own exit does. */
	public static void stop() {
		if (Kernel.instance != null && Kernel.instance.thread.isAlive()) Kernel.instance.exit();
		Kernel.instance = null;
	}

	/**
	 * Runs the main looper until the condition holds, failing after ms milliseconds; then runs it
	 * once more for what the render thread posted before the condition came true.
	 */
	public static void waitFor(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
			assertTrue("waited " + ms + " ms", System.currentTimeMillis() < end);
			// Robolectric's clock, so that delayed main-looper work comes due, and real time for
			// the render thread
			SystemClock.sleep(10);
			try { Thread.sleep(10); } catch (InterruptedException e) {}
		}
	}

	/** Lets the render thread run a few frames. */
	public static void frames() {
		try { Thread.sleep(300); } catch (InterruptedException e) {}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void touch(int action, float x, float y) {
		Kernel.instance.onTouch(Kernel.instance, MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	public static void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** The sounds that SoundManager plays now. */
	public static ShadowSoundPool sounds() throws Exception {
		Field pool = SoundManager.class.getDeclaredField("mSoundPool");
		pool.setAccessible(true);
		return shadowOf((android.media.SoundPool) pool.get(null));
	}
}
