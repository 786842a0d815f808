import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 1: the host starts Application, the splash shows a01 and then the main menu opens. */
public class LaunchTest {
	@Test
	public void splashShowsItsImageThenOpensTheMainMenu() {
		Phone.start();
		Phone.waitForSplash();
		long shown = System.currentTimeMillis();
		Phone.waitForMenu(Phone.MAIN_MENU);
		// The bound is 1200 ms rather than 1500 because the splash is first seen some time after
		// it starts showing.
		assertTrue("splash shown 1.5 s", System.currentTimeMillis() - shown >= 1200);
	}
}
