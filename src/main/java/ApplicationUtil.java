import javax.microedition.lcdui.Graphics;

/**
 * Static menu and drawing helpers. Every menu method reaches the screen through AppHolder.app, so
 * the Application and its _Gui must exist first.
 */
public final class ApplicationUtil {
		
		/**
		 * Draws the grid background.
		 */
		public static void drawBackground (Graphics g, int width, int height ) {
			// 0xRRGGBB values with only the green channel set: grid 0x49 over fill 0x37.
			final int gridColor = 0x4900, fillColor = 0x3700;
			
			// Before drawing a box, it is
			// filled with fill color.
			g.setColor( fillColor );
			// The fill goes down first because the grid lines are drawn over it.
			g.fillRect( 0, 0, width, height );

			// Set stroke color for grid.
			g.setColor( gridColor );
			// Draw horizontal grid lines.
			for (int i = 0; i < height; i += 5) {
				// Rows are drawn every 5 pixels. With height 12 that gives rows 0, 5 and 10, so
				// the extra line below is needed to close the bottom edge at row 11.
				g.drawLine( 0, i, width - 1, i );
			}
			// Last line segment for horizontal grid lines.
			g.drawLine( 0, height - 1, width - 1, height - 1 );

			// Draw vertical grid lines.
			for (int i = 0; i < width; i += 5) {
				// Columns follow the same 5-pixel step, so the line after the loop closes the
				// right edge.
				g.drawLine( i, 0, i, height - 1 );
			}
			// Last line segment for vertical grid lines.
			g.drawLine( width - 1, 0, width - 1, height - 1 );
		}

		/**
		 * Handles menu item codes.
		 */
		public static void handleCommand (
				int code
		) {
			// Codes not listed here are ignored.
			switch (code) {
				// Locate now
				case 1:
					// When no game screen exists yet, ActivateGameScreen creates it without
					// calling restart.
					if (AppHolder.app._GameScreen != null) {
						// Restarting before activating makes a second "Locate now" begin the
						// sequence again rather than resume it.
						AppHolder.app._GameScreen.restart();
					}
					AppHolder.app.ActivateGameScreen();
					break;

				// Exit from main menu
				case 9:
					AppHolder.app.CloseApplication();
					break;

				// Codes are grouped by the menu that offers them: 1xx from the main menu, 2xx from
				// Help and 5xx from the locating menu.
				case 102:
					showHelpMenu();
					break;
				case 103:
					showInfoMenu();
					break;
				case 202:
					showTutorialMenu();
					break;
				case 203:
					showControlsMenu();
					break;

				// Continue locating
				case 501:
					AppHolder.app.ActivateGameScreen();
					break;

				// Restart locating
				case 502:
					// Code 502 is offered only by showLocatingMenu. Unlike case 1, this line needs
					// _GameScreen to be non-null.
					AppHolder.app._GameScreen.restart();
					AppHolder.app.ActivateGameScreen();
					break;

				// Main menu from locating menu
				case 503:
					showMainMenu();
					break;

				// Exit from locating menu
				case 504:
					AppHolder.app.CloseApplication();
					break;

				// Back to main menu
				case 999:
					showMainMenu();
					break;
			}
		}

		/**
		 * Shows main menu and activates menu screen.
		 */
		public static void activateMainMenu() {
			// _Gui must already exist: showMainMenu runs before ActivateGui could create it.
			showMainMenu();
			AppHolder.app.ActivateGui();
		}

		/**
		 * Main menu data.
		 */
		public static void showMainMenu() {
			// Do not update the menu if it has not changed.
			String name = "Ultimate Partner Locator 2009";
			// This compares references, so rebuilding is skipped only while _Gui.text holds this
			// same interned literal.
			if ( AppHolder.app._Gui.text == name ) return;

			// Set UI text.
			AppHolder.app._Gui.setText(name);
			AppHolder.app._Gui.showItemList( 5 );
			
			AppHolder.app._Gui.showItem( 
					"Locate now", 
					1 
			);
			AppHolder.app._Gui.showItem( 
					"Help", 
					102 
			);
			AppHolder.app._Gui.showItem( 
					"Info", 
					103 
			);
			AppHolder.app._Gui.showItem( 
					"Exit", 
					9
			);
		}

		private static void showHelpMenu() {
			// This must stay a string literal, because the == check below matches only the same
			// interned constant that setText last received.
			String name = "Help";

			// Do not update the menu if it has not changed.
			if ( AppHolder.app._Gui.text == name ) return;

			// Set UI text.
			AppHolder.app._Gui.setText(name);

			AppHolder.app._Gui.showItemList( 4 );
			
			AppHolder.app._Gui.showItem( 
							"Tutorial", 
							202
			);
			AppHolder.app._Gui.showItem( 
							"Controls", 
							203 
			);
			AppHolder.app._Gui.showItem( 
					"Back", 
					999 
			);
		}


		private static void showTutorialMenu() {
			String name = "Tutorial";

			// Do not update the menu if it has not changed.
			if ( AppHolder.app._Gui.text == name ) return;

			// Set UI text.
			AppHolder.app._Gui.setText(name);
			// Back here uses 102 and returns to Help, whereas Info's Back uses 999 for the main
			// menu.
			AppHolder.app._Gui.showBodyAndItem( 
					"Locate your partner following simple on screen instructions. " +
					"Be patient while locating is in progress.\n" +
					"Please do not use Ultimate Partner Locator 2009 while aboard a plane " +
					"or hot air balloon as it may interfere with sensitive " +
					"navigation equipment or hot air.",
					"Back", 
					102
			);
		}

		private static void showControlsMenu() {
			String name = "Controls";

			// Do not update the menu if it has not changed.
			if ( AppHolder.app._Gui.text == name ) return;

			// Set UI text.
			AppHolder.app._Gui.setText(name);
			AppHolder.app._Gui.showBodyAndItem( 
					"Just sit and relax. Ultimate Partner Locator 2009 is extremely " +
					"user friendly and will do almost everything for you! Use keys " +
					"only when instructed to.\n"
					,
					"Back", 102 
			);			
		}

		private static void showInfoMenu() {
			String name = "Info";

			// Do not update the menu if it has not changed.
			if ( AppHolder.app._Gui.text == name ) return;

			// Set UI text.
			AppHolder.app._Gui.setText(name);
			AppHolder.app._Gui.showBodyAndItem( 
					"Info and support:\n" +
					"www.support-site.example\n" +
					"Ultimate Partner Locator 2009\n" +
					"(c) 2009 Sample Company Ltd.\n" + 
					"Version 2009.10.125"
					,
					"Back", 999 
			);			
		}
		
		/**
		 * Optional menu during locating.
		 */
		public static void showLocatingMenu() {
			// Do not update the menu if it has not changed.
			String name = "Locating in progress";
			// Same reference check as the other menus, inverted so the activation below still
			// runs.
			if ( AppHolder.app._Gui.text != name ) {
				// Set UI text.
				AppHolder.app._Gui.setText(name);

				// Rebuilding only on a title change lets a reopened, unchanged menu keep its last
				// selection, which LocatingMenuTest relies on.
				AppHolder.app._Gui.showItemList( 4 );
				AppHolder.app._Gui.showItem( 
						"Continue locating partner", 
						501
				);
				AppHolder.app._Gui.showItem( 
						"Restart", 
						502 
				);
				AppHolder.app._Gui.showItem( 
						"Main Menu", 
						503 
				);
				AppHolder.app._Gui.showItem( 
						"Exit", 
						504 
				);
			}
			
			// Unlike the other menus, the menu screen is activated even when its content is
			// unchanged.
			AppHolder.app.ActivateGui();
		}
}
