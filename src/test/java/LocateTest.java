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
		Phone.waitFor("second photos c01", 12000, () -> Phone.centre() == 0xc0c0c0);
		Phone.sleep(3000);
		assertEquals("the second photos loop until a key", 0xc0c0c0, Phone.centre());
		Phone.press(Canvas.KEY_NUM0);
		Phone.waitForMenu(Phone.MAIN_MENU);

		Phone.action(Canvas.FIRE);
		Phone.waitForPicture("the startup lines again", startup);
	}
}
