import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Job 6, and job 7 from the locating menu: '*' opens "Locating in progress", whose Main Menu,
 * Continue, Restart and Exit each do their part.
 */
public class LocatingMenuTest {
	private static final String LOCATING_MENU = "Locating in progress";

	@Test
	public void locatingMenuContinuesRestartsLeavesAndExits() {
		Phone.start();
		Phone.waitForMenu(Phone.MAIN_MENU);
		Phone.action(Canvas.FIRE);
		int[] startup = Phone.waitForStartupLines();
		// The star key opens the locating menu.
		Phone.press(Canvas.KEY_STAR);
		Phone.waitForMenu(LOCATING_MENU);
		// Two steps down from Continue reach Main Menu (503).
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.FIRE);
		Phone.waitForMenu(Phone.MAIN_MENU);

		Phone.action(Canvas.FIRE);
		Phone.sleep(5000);
		Phone.press(Canvas.KEY_NUM7);
		int[] typed = Phone.paint();
		Phone.press(Canvas.KEY_STAR);
		Phone.waitForMenu(LOCATING_MENU);
		// Continue (501) only reactivates the screen, so the typed digit must still be shown.
		Phone.action(Canvas.FIRE);
		Phone.waitForPicture("the number prompt as it was", typed);

		Phone.press(Canvas.KEY_STAR);
		Phone.waitForMenu(LOCATING_MENU);
		// One step down reaches Restart (502), which brings back the startup lines.
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.FIRE);
		Phone.waitForPicture("the startup lines after Restart", startup);

		// The unchanged menu keeps Restart selected; two steps down reach Exit.
		Phone.press(Canvas.KEY_STAR);
		Phone.waitForMenu(LOCATING_MENU);
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.DOWN);
		Phone.action(Canvas.FIRE);
		Phone.assertExited();
	}
}
