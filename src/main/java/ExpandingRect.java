/*
 * Animates a rectangle outline that moves from the origin and resizes toward a target position and
 * size over a fixed number of frames. Each draw first repaints the previous frame's area from the
 * canvas given to start(), then draws the new outline. start() must run before draw(), because
 * draw divides by its step count.
 */
import javax.microedition.lcdui.Graphics;

public final class ExpandingRect extends TimedEffect {
  private int color;
  private int width, height, x, y;
  private int startWidth, startHeight, targetX, targetY, targetWidth, targetHeight;
  private int steps, step;
  private int lineCount;
  private LocatorCanvas painter;
    
  public ExpandingRect(int rgb, int thickness, int time) {
    super(time, -1);
    
    color = rgb;
    lineCount = thickness;
  }
  
  public final void start(int startW, int startH, int targetX, int targetY, int targetW, int targetH, int numSteps, LocatorCanvas content) {
    startWidth = startW;
    startHeight = startH;
    this.targetY = targetY;
    this.targetX = targetX;
    targetWidth = targetW;
    targetHeight = targetH;
    steps = numSteps;
    painter = content;
    reset();
  }

  public final void reset() {
    step = 0;
    x = y = 0;
    width = startWidth;
    height = startHeight;
  }
  
  public final boolean draw(Graphics g) {
    // Clear the previous rectangle...
    g.setClip(x, y, width, height);
    painter.paintPhoto(g);
    
    // ... and draw the new one.
    step += 1;
    // Each per-step increment is truncated before multiplying, so targetX 100 over 3 steps gives
    // 33 per step and ends at 99.
    x = (targetX/steps)*step;
    y = (targetY/steps)*step;
    width = startWidth + ((targetWidth-startWidth)/steps)*step;
    height = startHeight + ((targetHeight-startHeight)/steps)*step;
    g.setClip(x, y, width, height);
    g.setColor(color);
    for (int i=1; i <= lineCount; i++) {
      // Each line is inset i pixels per side; the extra -1 offsets drawRect covering width+1
      // pixels.
      g.drawRect(x+i, y+i, width-(2*i)-1, height-(2*i)-1);
    }
    
    // Keep this effect around for another frame?
    if (step < steps)
      return true;
    else
      return false;
  }
}
