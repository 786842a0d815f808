import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The first thread only builds and preloads the ImageSequence. show() waits for it and then starts
 * the slideshow loop.
 */
public final class SlideshowScreen extends Canvas implements Runnable {

  public SlideshowScreen(Application a, int time, String baseName, boolean loop) {
    app = a;
    delay = time;
    this.baseName = baseName;
    looping = loop;
    image = null;
    paused = false;
    firstRun = true;
    running = true;
    thread = new Thread(this);
    thread.start();
  }
  
  public final void show() {
    // Waits for the preload thread, or for a loop stopped by hide().
    try { thread.join(); } catch (InterruptedException ie) {};
    
    // Close if no image is ready. Paused shows will skip this check.
    if (!paused && !loader.isReady()) {
      close();
    } else {
      Display.getDisplay(app).setCurrent(this);
      running = true;
      thread = new Thread(this);
      thread.start();
    }
  }
  
  public final void hide() {
    // Read before running: close() clears it on the slideshow thread, after running.
    Thread slideshowThread = thread;
    if (running) {
      running = false;
      try { slideshowThread.join(); } catch (InterruptedException ie) {};
    }
    // Only a screen that has shown an image becomes paused, so the next switch re-shows that image
    // instead of advancing.
    if (image != null) paused = true;
  }

  public final void run() {
    long lastSwitch = 0;
    long sleepTime = 0;

    if (firstRun) {
      loader = new ImageSequence(baseName, looping);
      loader.preload();
      firstRun = false;
      return;
    }
      
    while (running) {
      // Advance to the next image on the repaint thread at the requested delay.
      long now = System.currentTimeMillis();
      // lastSwitch starts at 0, so the first pass switches at once.
      if (now-lastSwitch > delay) {
        // If there aren't any images, quit
        if (!paused && !loader.isReady()) {
          running = false;
          close();
        } else {
          // Resuming from a pause keeps the current image.
          if (paused) { 
            paused = false;
          } else { 
            loader.advance();
            image = loader.getImage();
          }
          
          // Clear the drawn flag and force a repaint.
          imageDrawn = false;
          repaint();
          
          // Save the switch time.
          lastSwitch = now;
          
          // Release control for paint and collection to occur.
          sleepTime = 500;
        }
      } else {
        // Between delays, try to load more images.
        if (!loader.nextLoaded && imageDrawn) {
          // The current image is on screen and the next one isn't loaded yet: load it now.
          loader.preload();
          sleepTime = 0;
        } else if (!loader.nextLoaded) {
          // The current image hasn't been painted yet.  Just wait a bit.
          sleepTime = 250;
        } else {
          // Preloading is complete: wait out the rest of the delay.
          sleepTime = delay - (now-lastSwitch);
        }
      }
      
      // Use the above heuristic sleep time to facilitate painting and collection.
      if (running && sleepTime > 0) {
        try {
          Thread.sleep(sleepTime);
        } catch (InterruptedException ie) {}
      }
    }
  }
  
  /**
   * The app reference is cleared last, because the callback needs it.
   */
  private void close() {
    thread = null;
    image = null;
    loader.releaseImages();
    loader = null;
    app.SlideshowScreenClosed(this);
    app = null;
  }
  
  public final void paint(Graphics g) {
    final int width = getWidth();
    final int height = getHeight();

    // Erase previous image
    g.setColor(0, 0, 0);
    g.fillRect(0, 0, width, height);

    if (image != null) {
      final int x = (width-image.getWidth())/2;
      final int y = (height-image.getHeight())/2;
      g.drawImage(image, x, y, 0);
      imageDrawn = true;
    }

    // Draw the debug overlay if requested.
    drawDebugInfo(g);
  }
  
  public final void keyPressed(int keyCode) {
    if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
      // Process digit and return if the input is absorbed.
      if (handleDigit(keyCode)) return;
    } else {
      getGameAction(keyCode);
    }
  }

  private boolean handleDigit(int keyCode) {
    boolean handled = false;
    
    // Build up a 4-digit accumulator for debug commands.
    digitInput = (digitInput % 1000) * 10 + (keyCode - Canvas.KEY_NUM0);
    switch (digitInput) {
      case 1397:
      case 7931:
          handled = true;
          // Force a repaint.
          repaint();
          break;
    }
    return handled;
  }
     
  private void drawDebugInfo(Graphics g) {
    String debugString = "";
    if (digitInput == 1397 || digitInput == 7931) {
      switch (digitInput) {
        case 1397: 
          debugString = String.valueOf(getWidth()) + " x " + String.valueOf(getHeight());
          break;
        case 7931:
          debugString = app.getDebugText();
          break;
      }
      
      g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
      g.setColor(0xff, 0, 0);
      final int dbgX = 10, dbgY = 10;
      g.drawString(debugString, dbgX, dbgY, Graphics.LEFT | Graphics.TOP);
    }
  }

  // Data members
  private Application app;
  private volatile Thread thread;
  private volatile boolean running;
  private boolean firstRun;
  private ImageSequence loader;                             
  private Image image;
  private volatile boolean imageDrawn;
  private volatile boolean paused;
  private int delay;
  private String baseName;
  private boolean looping;

  private int digitInput = 0;                             
}
