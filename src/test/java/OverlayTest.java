import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 9: 1 3 9 7 shows the screen size at the top left; 7 9 3 1 on the splash shows the debug text. */
public class OverlayTest {
	@Test
	public void sizeOverlayOnSplashMenuAndLocatingScreen() {
		Phone.start();
		Phone.waitForSplash();
		Phone.press(Canvas.KEY_NUM1, Canvas.KEY_NUM3, Canvas.KEY_NUM9, Canvas.KEY_NUM7);
		assertTrue("red size text on the splash", topLeft(0xff0000) > 0);
		Phone.press(Canvas.KEY_NUM7, Canvas.KEY_NUM9, Canvas.KEY_NUM3, Canvas.KEY_NUM1);
		assertEquals("the empty debug text instead", 0, topLeft(0xff0000));

		Phone.waitForMenu(Phone.MAIN_MENU);
		assertEquals(0, topLeft(0));
		Phone.press(Canvas.KEY_NUM1, Canvas.KEY_NUM3, Canvas.KEY_NUM9, Canvas.KEY_NUM7);
		assertTrue("black-outlined size text on the menu", topLeft(0) > 0);

		Phone.action(Canvas.FIRE);
		Phone.waitForStartupLines();
		assertEquals(0, topLeft(0));
		Phone.press(Canvas.KEY_NUM1, Canvas.KEY_NUM3, Canvas.KEY_NUM9, Canvas.KEY_NUM7);
		assertTrue("black-outlined size text on the locating screen", topLeft(0) > 0);
	}

	/** How many pixels of this colour the current screen paints in its top left corner. */
	private static int topLeft(int colour) {
		int[] rgb = Phone.paint();
		int count = 0;
		for (int y = 0; y < 30; y++) {
			for (int x = 0; x < 60; x++) {
				if (rgb[y * Phone.width() + x] == colour) count++;
			}
		}
		return count;
	}
}
