/*
 * Drives the host's pauseApp and startApp on the splash, the menu and the locating screen in turn,
 * and checks through Phone.threadRuns that the screen's run() thread stops on pause and is running
 * again after resume, with that screen shown.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 8: pauseApp hides the splash, menu or locating screen; startApp shows it again. */
public class PauseTest {
	@Test
	public void pauseStopsTheScreenAndResumeShowsItAgain() throws Exception {
		Phone.start();
		Phone.waitForSplash();
		Phone.host().pauseApp();
		assertFalse(Phone.threadRuns(SlideshowScreen.class));
		// Two seconds outlasts the splash's 1.5 s showing, so the splash still being current
		// proves that the pause held it.
		Phone.sleep(2000);
		assertTrue("a paused splash does not close", Phone.current() instanceof SlideshowScreen);
		Phone.host().startApp();
		Phone.waitFor("the splash running again", 1000, () -> Phone.threadRuns(SlideshowScreen.class));
		Phone.waitForSplash();
		Phone.waitForMenu(Phone.MAIN_MENU);

		Phone.host().pauseApp();
		assertFalse(Phone.threadRuns(MenuScreen.class));
		Phone.host().startApp();
		Phone.waitFor("the menu running again", 1000, () -> Phone.threadRuns(MenuScreen.class));
		Phone.waitForMenu(Phone.MAIN_MENU);

		Phone.action(Canvas.FIRE);
		Phone.waitForStartupLines();
		Phone.host().pauseApp();
		assertFalse(Phone.threadRuns(LocatorCanvas.class));
		Phone.host().startApp();
		Phone.waitFor("the locating screen again", 1000,
				() -> Phone.current() instanceof LocatorCanvas && Phone.threadRuns(LocatorCanvas.class));

		// Paused twice in a row, the MIDlet resumes on the menu.
		Phone.host().pauseApp();
		Phone.host().pauseApp();
		Phone.host().startApp();
		Phone.waitForMenu(Phone.MAIN_MENU);
		// Resuming on the menu must leave no locating thread running.
		assertFalse(Phone.threadRuns(LocatorCanvas.class));
	}
}
