import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 5: Locate now plays the whole sequence, a key on the last photos returns to the menu. */
public class LocateTest {
	@Test
	public void locateNowPlaysTheSequenceAndStartsOverWhenChosenAgain() {
		Phone.start();
		Phone.waitForMenu(Phone.MAIN_MENU);
		Phone.action(Canvas.FIRE);
		int[] startup = Phone.waitForStartupLines();

		Phone.sleep(5000);
		int[] prompt = Phone.paint();
		assertFalse("the number prompt follows the startup lines", Arrays.equals(startup, prompt));
		Phone.press(Canvas.KEY_NUM1, Canvas.KEY_NUM2);
		assertFalse("typed digits are shown", Arrays.equals(prompt, Phone.paint()));

		Phone.press(Canvas.KEY_POUND);
		Phone.waitFor("first photos b01", 20000, () -> Phone.centre() == 0x808080);
		// The frame shrinks over ten paints toward 40% of the width and stays at its tenth step.
		for (int i = 0; i < 12; i++) {
			Phone.paint();
		}
		// With width 240: 240 * 4 / 10 = 96, rounded down to a multiple of ten is 90, and plus one
		// gives column 91.
		assertEquals("the frame ends at its tenth step", Phone.width() * 4 / 10 / 10 * 10 + 1, frameLeft(Phone.paint()));
		Phone.waitFor("second photos c01", 12000, () -> Phone.centre() == 0xc0c0c0);
		Phone.sleep(3000);
		assertEquals("the second photos loop until a key", 0xc0c0c0, Phone.centre());
		Phone.press(Canvas.KEY_NUM0);
		Phone.waitForMenu(Phone.MAIN_MENU);

		// Code 1 restarts the existing game screen, so the startup lines must appear again.
		Phone.action(Canvas.FIRE);
		Phone.waitForPicture("the startup lines again", startup);
	}

	/** The leftmost column of the green frame over the photo. */
	private static int frameLeft(int[] rgb) {
		int width = Phone.width(), left = width;
		for (int i = 0; i < rgb.length; i++) {
			if (rgb[i] == 0x00ff00) {
				// i % width is the column of pixel i in the row-major array.
				left = Math.min(left, i % width);
			}
		}
		// If no green pixel is found this stays at width, and the assertion fails.
		return left;
	}
}
