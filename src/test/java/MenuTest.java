import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 2, 3 and 4: the main menu, Help with its text pages, and Info; each ends on the main menu. */
public class MenuTest {
	@BeforeClass
	public static void start() {
		Phone.start();
	}

	@Before
	public void onMainMenu() {
		Phone.waitForMenu(Phone.MAIN_MENU);
	}

	@Test
	public void selectionWrapsAtBothEndsAndFireChooses() {
		// Up from Locate now wraps to Exit, two more reach Help, where Up wraps to Back.
		for (int i = 0; i < 3; i++) {
			Phone.action(Canvas.UP);
		}
		Phone.action(Canvas.FIRE);
		Phone.waitForMenu("Help");
		Phone.action(Canvas.UP);
		Phone.action(Canvas.FIRE);
		Phone.waitForMenu(Phone.MAIN_MENU);

		// Five steps down wrap past Exit to Help; 8 and 5 act as Down and Fire.
		Phone.press(Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM5);
		Phone.waitForMenu("Help");
		Phone.press(Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM5);
		Phone.waitForMenu(Phone.MAIN_MENU);
	}

	@Test
	public void helpPagesScrollWithArrowsAndGoBack() {
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.FIRE);
		Phone.waitForMenu("Help");
		Phone.action(Canvas.FIRE);
		Phone.waitForMenu("Tutorial");

		List<Integer> top = arrowRows();
		assertEquals("only the down arrow on the first lines", 1, top.size());
		Phone.action(Canvas.DOWN);
		assertEquals("up and down arrows once scrolled", 2, arrowRows().size());
		// Twenty steps are taken to be enough to reach the last lines of the Tutorial text.
		for (int i = 0; i < 20; i++) {
			Phone.action(Canvas.DOWN);
			Phone.paint();
		}
		List<Integer> bottom = arrowRows();
		assertEquals("only the up arrow on the last lines", 1, bottom.size());
		// The up arrow sits above the body and the down arrow below it, so the up arrow's row
		// number is smaller.
		assertTrue("the up arrow stands above the body", bottom.get(0) < top.get(0));
		for (int i = 0; i < 20; i++) {
			Phone.action(Canvas.UP);
		}
		// Twenty steps up return to the first lines, which show the same single down arrow.
		assertEquals(top, arrowRows());

		// Tutorial's Back uses code 102, so it returns to Help.
		Phone.action(Canvas.FIRE);
		Phone.waitForMenu("Help");
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.FIRE);
		Phone.waitForMenu("Controls");
		Phone.action(Canvas.FIRE);
		Phone.waitForMenu("Help");
		// Help is rebuilt on return from Controls, and two steps down from its first item reach
		// Back (999).
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.FIRE);
		Phone.waitForMenu(Phone.MAIN_MENU);
	}

	@Test
	public void infoGoesBackToTheMainMenu() {
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.FIRE);
		Phone.waitForMenu("Info");
		// Info's Back uses code 999, which goes straight to the main menu.
		Phone.action(Canvas.FIRE);
		Phone.waitForMenu(Phone.MAIN_MENU);
	}

	/** Rows holding the widest line of a scroll arrow: 29 bright pixels centred on the screen. */
	private static List<Integer> arrowRows() {
		int[] rgb = Phone.paint();
		int width = Phone.width(), centre = width / 2;
		List<Integer> rows = new ArrayList<Integer>();
		// rgb.length / width is the number of rows.
		for (int y = 0; y < rgb.length / width; y++) {
			int left = centre, right = centre;
			while (left > 0 && bright(rgb[y * width + left - 1])) left--;
			while (right < width - 1 && bright(rgb[y * width + right + 1])) right++;
			// Only a run exactly 29 wide counts, so narrower arrow rows and wider runs are left
			// out.
			if (bright(rgb[y * width + centre]) && right - left + 1 == 29) {
				rows.add(Integer.valueOf(y));
			}
		}
		return rows;
	}

	private static boolean bright(int rgb) {
		// This tests green above 0xa0 and blue zero, with red unchecked. 0x00ff00 counts, but the
		// grid colour 0x004900 does not.
		return (rgb >> 8 & 0xff) > 0xa0 && (rgb & 0xff) == 0;
	}
}
