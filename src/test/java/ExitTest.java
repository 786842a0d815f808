import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 7: Exit on the main menu stops the screens and ends the MIDlet. */
public class ExitTest {
	@Test
	public void exitEndsTheMidletAndReturnsToTheLauncher() {
		Phone.start();
		Phone.waitForMenu(Phone.MAIN_MENU);
		// From Locate now, Up wraps to Exit, the last of the four items.
		Phone.action(Canvas.UP);
		Phone.action(Canvas.FIRE);
		Phone.assertExited();
	}
}
