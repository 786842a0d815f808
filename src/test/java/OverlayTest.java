/*
 * Checks the key-sequence overlays by painting the current screen through Phone and counting
 * pixels of one exact colour in its top left 60 by 30 corner: red on the splash, where the second
 * sequence must also change the picture, and black on the menu and locating screens, where the
 * count must rise from zero once 1 3 9 7 is pressed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 9: 1 3 9 7 shows the screen size at the top left; 7 9 3 1 on the splash shows the debug text. */
public class OverlayTest {
	@Test
	public void sizeOverlayOnSplashMenuAndLocatingScreen() {
		Phone.start();
		Phone.waitForSplash();
		Phone.press(Canvas.KEY_NUM1, Canvas.KEY_NUM3, Canvas.KEY_NUM9, Canvas.KEY_NUM7);
		int[] size = Phone.paint();
		assertTrue("red size text on the splash", topLeft(size, 0xff0000) > 0);
		Phone.press(Canvas.KEY_NUM7, Canvas.KEY_NUM9, Canvas.KEY_NUM3, Canvas.KEY_NUM1);
		int[] debug = Phone.paint();
		assertTrue("red debug text on the splash", topLeft(debug, 0xff0000) > 0);
		assertFalse("the debug text replaces the size", Arrays.equals(size, debug));

		Phone.waitForMenu(Phone.MAIN_MENU);
		// A zero count before the keys shows that the black pixels found afterwards come from the
		// overlay and not from the screen itself.
		assertEquals(0, topLeft(Phone.paint(), 0));
		Phone.press(Canvas.KEY_NUM1, Canvas.KEY_NUM3, Canvas.KEY_NUM9, Canvas.KEY_NUM7);
		assertTrue("black-outlined size text on the menu", topLeft(Phone.paint(), 0) > 0);

		Phone.action(Canvas.FIRE);
		Phone.waitForStartupLines();
		assertEquals(0, topLeft(Phone.paint(), 0));
		Phone.press(Canvas.KEY_NUM1, Canvas.KEY_NUM3, Canvas.KEY_NUM9, Canvas.KEY_NUM7);
		assertTrue("black-outlined size text on the locating screen", topLeft(Phone.paint(), 0) > 0);
	}

	/** How many pixels of this colour a painted screen has in its top left corner. */
	private static int topLeft(int[] rgb, int colour) {
		int count = 0;
		for (int y = 0; y < 30; y++) {
			for (int x = 0; x < 60; x++) {
				// The painted array holds rows of width() pixels each, so pixel (x, y) sits at
				// index y * width + x.
				if (rgb[y * Phone.width() + x] == colour) count++;
			}
		}
		return count;
	}
}
