import javax.microedition.lcdui.Image;

/**
 * represents a sequence of images stored in img folder, with names in form imgName01.png, imgName02.png, etc
 */
public final class ImageSequence {
	// base image file path
	private String path;

	// should we start over once reached the end?
	private boolean looping;

	// image names are formed by appending two-digit number to base
	private int frameIndex;

	// the image currently displayed
	private Image currentImage;
	private boolean currentReady;

	// the next image to be displayed after current one, pre-loaded
	private Image nextImage;
	public boolean nextLoaded;

	/**
	 * @param name
	 *            first part of image name (second part will be at least two digit number)
	 * @param looping
	 *            whether to start the sequence over when current sequence is finished
	 */
	public ImageSequence( String name, boolean looping ) {
		path = "/img/" + name;
		this.looping = looping;
		reset();
		// initialize image refs
		currentImage = null;
		currentReady = false;
		nextImage = null;
		nextLoaded = false;
	}

	/**
	 * frees up the two images used by this sequence
	 */
	public final synchronized void releaseImages() {
		currentImage = nextImage = null;
	}

	private synchronized void reset() {
		// Zero so that the first load tries frame 1.
		frameIndex = 0;
		currentImage = null;
		currentReady = false;
		nextImage = null;
		nextLoaded = false;
	}

	/**
	 * queues next frame in sequence for display
	 */
	public final synchronized void advance() {
		if (nextLoaded) {
			currentImage = nextImage;
			currentReady = true;
			nextImage = null;
			nextLoaded = false;
		} else {
			// Without a preloaded image the current one is dropped, and the next getImage call
			// loads it.
			currentImage = null;
			currentReady = false;
		}
	}

	public final synchronized Image getImage() {
		// Nothing queued: loads synchronously, so this returns null once a non-looping sequence
		// has ended.
		if (!currentReady) {
			// no image queued yet, so load and queue the next one now
			preload();
			advance();
		}

		return currentImage;
	}

	/**
	 * pre-loads next image in sequence
	 */
	public final synchronized void preload() {
		// Loads at most once until advance consumes the result; a null result still counts as
		// loaded, so it is not retried.
		if (!nextLoaded) {
			nextImage = loadNextFrame();
			nextLoaded = true;
		}
	}

	/**
	 * tells client if next image is loaded and ready
	 */
	public final synchronized boolean isReady() {
		if (!nextLoaded) {
			preload();
		}

		// False after a non-looping sequence has ended, since its last load returned null.
		if (nextImage != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * loads the image named base image path + next frameIndex + ".png". Frames that fail to load are skipped; after frame 20
	 * the sequence restarts at 1 if looping, else null is returned.
	 */
	private Image loadNextFrame() {
		Image img = null;
		frameIndex++;

		// limit the number of load attempts
		int safety = 0;
		// Caps failed loads at 100, so a looping sequence with no loadable frames returns null
		// instead of cycling forever.
		while (safety < 100) {
			// Numbers below 10 get a leading zero: frame 7 loads path + "07.png", frame 12 loads
			// path + "12.png".
			String fileName = path + (frameIndex < 10 ? "0" : "") + String.valueOf(frameIndex) + ".png";
			try {
				img = Image.createImage(fileName);
				break;
			} catch (Exception e) {
				++frameIndex;
				// Frame 21 is never tried; a non-looping sequence ends with null once frame 20 has
				// failed.
				if (frameIndex > 20) {
					// no next frame was found. if we are looping, go back to the first frame,
					// otherwise return null.
					if (looping) {
						frameIndex = 1;
					} else {
						return null;
					}
				}

				safety++;
			}
		}
		return img;
	}
}
