import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;

/**
 * Test helper: starts the MIDlet the way MicroEmulator does (one start per JVM), presses the
 * phone's keys on the screen shown and paints that screen into an image.
 */
final class Phone {
	static final String MAIN_MENU = "Ultimate Partner Locator 2009";

	/** The colour of the blank splash placeholder a01. */
	static final int SPLASH_COLOUR = 0x4080c0;

	interface Condition {
		boolean holds();
	}

	/**
	 * The host's current MIDlet until startApp names Application. The phone window's class loader
	 * hands each MIDlet thread its context; the system class loader used here does not, so the
	 * splash thread that the constructor starts would find no MIDlet to load its image through if it
	 * ran before startApp.
	 */
	static final class BeforeStart extends MIDlet {
		protected void startApp() {
		}

		protected void pauseApp() {
		}

		protected void destroyApp(boolean unconditional) {
		}
	}

	static void start() {
		// AppHolder.app stays set after the first start, so later test classes in the same JVM
		// reuse the running MIDlet rather than starting a second one.
		if (AppHolder.app == null) {
			// This must come before Headless.main, which constructs Application; see BeforeStart.
			MIDletBridge.setCurrentMIDlet(new BeforeStart());
			Headless.main(new String[] {"--usesystemclassloader", "Application"});
		}
	}

	/** The host's handle on the MIDlet, through which the phone pauses and resumes it. */
	static MIDletAccess host() {
		return MIDletBridge.getMIDletAccess(AppHolder.app);
	}

	/** True while some thread runs the run() method of this screen class. */
	static boolean threadRuns(Class<?> screen) {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				// A frame anywhere in a live thread's stack counts, so a thread blocked inside
				// run() still counts as running.
				if (frame.getClassName().equals(screen.getName()) && frame.getMethodName().equals("run")) {
					return true;
				}
			}
		}
		return false;
	}

	/** Asserts that the MIDlet has ended: its screens' threads stopped, the phone at its launcher. */
	static void assertExited() {
		assertTrue("the phone is back at its launcher", MIDletBridge.getCurrentMIDlet() instanceof Launcher);
		assertFalse(threadRuns(MenuScreen.class));
		assertFalse(threadRuns(LocatorCanvas.class));
		try {
			// The test expects getDisplay to throw once the MIDlet is destroyed.
			Display.getDisplay(AppHolder.app);
			fail("the MIDlet's context is gone");
		} catch (RuntimeException expected) {
		}
	}

	static Displayable current() {
		return Display.getDisplay(AppHolder.app).getCurrent();
	}

	/** Presses the keys with these codes on the current screen. */
	static void press(int... keyCodes) {
		for (int keyCode : keyCodes) {
			call(current(), "keyPressed", int.class, Integer.valueOf(keyCode));
			// The 60 ms gap spaces out each press in a run of keys instead of sending them all at
			// once.
			sleep(60);
		}
	}

	/** Presses the key for a game action (Canvas.UP, DOWN or FIRE). */
	static void action(int gameAction) {
		// getKeyCode maps the game action to this device's key code. The cast fails if the current
		// screen is not a Canvas.
		press(((Canvas) current()).getKeyCode(gameAction));
	}

	/** What the current screen paints, as 0xRRGGBB values row by row. */
	static int[] paint() {
		Canvas screen = (Canvas) current();
		int width = screen.getWidth(), height = screen.getHeight();
		Image image = Image.createImage(width, height);
		// paint runs through call so that it executes on the event thread, like the screen's own
		// paints.
		call(screen, "paint", Graphics.class, image.getGraphics());
		int[] rgb = new int[width * height];
		image.getRGB(rgb, 0, width, 0, 0, width, height);
		for (int i = 0; i < rgb.length; i++) {
			// This drops alpha so colours compare as 0xRRGGBB; for example 0xff003700 becomes
			// 0x003700.
			rgb[i] &= 0xffffff;
		}
		return rgb;
	}

	static int width() {
		return current().getWidth();
	}

	/** The colour painted at the centre of the current screen. */
	static int centre() {
		// The index is row height / 2 times width plus column width / 2 in row-major order.
		return paint()[current().getHeight() / 2 * width() + width() / 2];
	}

	/** True when the current screen paints the green grid background of the menus and lines. */
	static boolean gridShown() {
		// Index width + 1 is pixel (1, 1). drawBackground puts lines at x and y of 0, 5 and so on,
		// so this pixel shows the fill 0x3700.
		return paint()[width() + 1] == 0x3700;
	}

	/** Waits until the menu screen is shown with this title and has painted its page. */
	static void waitForMenu(String title) {
		waitFor("menu " + title, 5000,
				() -> current() instanceof MenuScreen && title.equals(AppHolder.app._Gui.text) && gridShown());
		sleep(100);
	}

	static void waitForSplash() {
		waitFor("splash image a01", 1500, () -> current() instanceof SlideshowScreen && centre() == SPLASH_COLOUR);
	}

	/** Waits for the first startup line of the locating screen and returns that picture. */
	static int[] waitForStartupLines() {
		waitFor("the startup lines", 2000, () -> current() instanceof LocatorCanvas && gridShown());
		return paint();
	}

	/** Waits until the locating screen paints exactly this picture. */
	static void waitForPicture(String what, int[] picture) {
		waitFor(what, 2000, () -> current() instanceof LocatorCanvas && Arrays.equals(picture, paint()));
	}

	static void waitFor(String what, long millis, Condition condition) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.holds()) {
			// The condition is checked before the deadline, so one that holds on the first call
			// never fails.
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			sleep(20);
		}
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the screen's method on the phone's event thread, where it runs paints and keys. */
	private static void call(Object target, String method, Class<?> type, Object argument) {
		// The exception is held in a one-element array because lambda locals must be effectively
		// final.
		Throwable[] failure = new Throwable[1];
		CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(AppHolder.app).callSerially(() -> {
			try {
				// getMethod finds only public methods, so each screen class must declare paint and
				// keyPressed as public.
				target.getClass().getMethod(method, type).invoke(target, argument);
			} catch (Throwable e) {
				failure[0] = e;
			} finally {
				done.countDown();
			}
		});
		try {
			// The 5 s bound makes a blocked event thread fail the test instead of hanging it.
			if (!done.await(5, TimeUnit.SECONDS)) {
				fail(method + " did not return");
			}
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		if (failure[0] != null) {
			// This rethrows on the test thread; invoke's InvocationTargetException wraps the
			// screen's own exception.
			throw new RuntimeException(failure[0]);
		}
	}
}
