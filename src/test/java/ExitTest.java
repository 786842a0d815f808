import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

/** Job 7: Exit on the main menu stops the screens and ends the MIDlet. */
public class ExitTest {
	@Test
	public void exitEndsTheMidletAndReturnsToTheLauncher() {
		Phone.start();
		Phone.waitForMenu(Phone.MAIN_MENU);
		Phone.action(Canvas.UP);
		Phone.action(Canvas.FIRE);

		assertTrue("the phone is back at its launcher", MIDletBridge.getCurrentMIDlet() instanceof Launcher);
		assertFalse(Phone.threadRuns(MenuScreen.class));
		assertFalse(Phone.threadRuns(LocatorCanvas.class));
		try {
			Display.getDisplay(AppHolder.app);
			fail("the MIDlet's context is gone");
		} catch (RuntimeException expected) {
		}
	}
}
