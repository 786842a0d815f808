import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Loader and manager class.
 */
public class Application extends MIDlet {
	/** Current Application state. */
	private int state;
	
	/** Previous Application state, necessary for Pause support. */
	private int previousState;
	
	/** Images slideshow screen. */
	private SlideshowScreen slideshow;
	
	/** Menu screen. */
	public MenuScreen _Gui;
	
	/** Game screen. */
	public LocatorCanvas _GameScreen;
	
	/** Image for active Canvas' offscreen buffer. */
	private Image offscreenBuffer;
	
	/** Offscreen buffer width. */
	private int bufferWidth;
	
	/** Offscreen buffer height. */
	private int bufferHeight;
	
	/** Application state constants. */
	private static final int	STARTING			= 1;
	private static final int	SLIDESHOW			= 2;
	private static final int	GUI					= 3;
	private static final int	GAME				= 4;
	private static final int	PAUSED				= 5;
	
	/**
	 * Constructor.
	 */
	public Application() {
		// Initialize class fields.
		this.initFields();

		// Make this instance globally available.
		AppHolder.app = this;

		// No screens exist yet.
		slideshow = null;
		_Gui = null;
		_GameScreen = null;

		// Create startup slideshow.
		this.setState(STARTING);
	}
	
	/**
	 * Loader and manager method.
	 */
	public synchronized void startApp ()
		throws MIDletStateChangeException {
		// Depending on current state change to another state.
		switch (this.state) {
			// The constructor leaves the state at STARTING with the slideshow already built, so
			// the first startApp call only has to show it.
			case STARTING:
				this.setState(SLIDESHOW);
				break;

			case PAUSED:
				// previousState is PAUSED when pauseApp ran twice in a row, because each call
				// copies the current state; the menu is then the fallback.
				if (this.previousState != PAUSED) {
					this.setState(this.previousState);
				} else {
					this.setState(GUI);
				}
				break;

			default:
				// Re-entering the current state shows its screen again.
				this.setState(this.state);
				break;
		}
	}

	/**
	 * Called to pause the application when it
	 * is moved into the background on the device.
	 */
	public synchronized void pauseApp() {
		this.setState(PAUSED);
	}

	/**
	 * Called to stop the application immediately and 
	 * clean up its resources.
	 */
	public synchronized void destroyApp (boolean unconditional)
		throws MIDletStateChangeException {
		// Screens are created lazily and the slideshow reference is cleared when it ends, so each
		// of these may be null here.
		if (slideshow != null) slideshow.hide();
		if (_Gui != null) _Gui.hide();
		if (_GameScreen != null) _GameScreen.stop();
	}

	/**
	 * Changes game from current state to another.
	 * @param state State to change game to.
	 */
	private synchronized void setState(int state) {
		switch (state) {
			case STARTING:
				// Create slideshow.
				slideshow = new SlideshowScreen(this, 1500, "a", false);
				break;

			case GAME:
				// Create game if necessary.
				if (this._GameScreen == null)
					_GameScreen = new LocatorCanvas();

				_GameScreen.show();
				break;

			case GUI:
				// Create main menu if necessary.
				if (this._Gui == null) {
					_Gui = new MenuScreen();
					// _Gui must be assigned before this call, since showMainMenu reads and writes
					// it. The menu content is filled only when the screen is first created.
					ApplicationUtil.showMainMenu();
				}

				// Show main menu.
				this._Gui.show();
				// Create game if necessary.
				if (this._GameScreen == null)
					_GameScreen = new LocatorCanvas();

				break;

			case SLIDESHOW:
				// Show returned slideshow.
				slideshow.show();
				break;

			case PAUSED:
				// Hide the screen of the state being paused.
				switch (this.state) {
					case SLIDESHOW:
						slideshow.hide();
						break;
					case GUI:
						_Gui.hide();
						break;
					case GAME:
						_GameScreen.stop();
						break;
				}
				break;
		}

		// The state fields change only after the screen work above, which relies on the old value.
		this.previousState = this.state;
		this.state = state;
	}
	
	/**
	 * Called near end of slideshow by it.
	 * Shows main menu.
	 */
	public synchronized void SlideshowScreenClosed(
			SlideshowScreen screen ) {
		// Cleared before the state change so that destroyApp skips the finished slideshow.
		this.slideshow = null;
		this.setState(GUI);
	}

	/**
	 * Activates game screen.
	 */
	public synchronized void ActivateGameScreen() {
		this.setState(GAME);
	}

	/**
	 * Activates menu screen.
	 */
	public synchronized void ActivateGui() {
		this.setState(GUI);
	}

	/**
	 * Quits application unconditionally.
	 */
	public synchronized void CloseApplication() {
		try {
			// MIDP does not call destroyApp after notifyDestroyed, so cleanup runs here first.
			this.destroyApp(true);
			this.notifyDestroyed();
		} catch (MIDletStateChangeException e) {}
	}

	/**
   * Initialize class fields.
   */
  private void initFields() {
    // -1 never equals a real buffer size, so the first GetOffscreenBuffer call always allocates.
    bufferHeight = bufferWidth = -1;
    offscreenBuffer = null;
  }

  /**
   * Creates the Offscreen buffer if necessary and returns it.
   * @return Image used as the Offscreen buffer.
   */
  public Image GetOffscreenBuffer(int width, int height) {
		// Check if we need to regenerate the background image buffer.
		if (width != bufferWidth || height != bufferHeight) {
			this.bufferWidth = width;
			this.bufferHeight = height;
			// The old image becomes unreachable before the new one is allocated, so both need not
			// be held at once.
			this.offscreenBuffer = null;
			// Image.createImage throws IllegalArgumentException for a width or height of zero or
			// less.
			this.offscreenBuffer = Image.createImage(bufferWidth, bufferHeight);
		}

		return offscreenBuffer;
	}

	/**
	 * Returns brief debug information: the free and total heap, in kilobytes.
	 */
	public String getDebugText() {
		Runtime runtime = Runtime.getRuntime();
		return (runtime.freeMemory() / 1024) + "/" + (runtime.totalMemory() / 1024) + "K";
	}
}
