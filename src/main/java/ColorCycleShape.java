import javax.microedition.lcdui.Graphics;

/**
 * describes and draws shape that cycles through set of colors in one direction, then the other
 */
public final class ColorCycleShape extends TimedEffect {
	// draw states
	private static final int NO_SHAPE = 0;
	private static final int FRAME = 1;
	private static final int LINES = 2;

	// color change constants
	private int colorStart;
	private int colorEnd;
	private int colorStep;
	private int stepCount;

	private int curColorIdx;
	private int direction;
	private int curState;

	// shape describing constants
	// frame
	private int framePadding;
	private int frameX;
	private int frameY;
	private int frameWidth;
	private int frameHeight;

	// lines
	private int lineX;
	private int lineY;
	private int lineCount;
	private int lineSpacing;

	public ColorCycleShape( int start, int end, int steps ) {
		super(100, -1);
		colorStart = start;
		colorEnd = end;
		stepCount = steps;
		// -1 so the first nextColor call yields index 0, which is colorStart.
		curColorIdx = -1;
		direction = 1;
		// Integer division rounds the step, so index stepCount may not reach colorEnd exactly.
		colorStep = TextUtil.colorStep(colorStart, colorEnd, stepCount);
	}

	/**
	 * sets up frame to be drawn
	 */
	public final void setFrame( int padding, int x, int y, int w, int h ) {
		curState = FRAME;
		framePadding = padding;
		frameX = x;
		frameY = y;
		frameWidth = w;
		frameHeight = h;
	}

	/**
	 * sets up lines to be drawn; a spacing of 1 draws downwards from y, any other value
	 * starts at the bottom
	 */
	public final void setLines( int x, int y, int height, int spacing ) {
		curState = LINES;
		lineX = x;
		lineY = y;
		lineCount = height;
		lineSpacing = spacing;
	}

	public final boolean draw( Graphics g ) {
		// curState starts at NO_SHAPE (0) until setFrame or setLines is called; each drawn shape
		// advances the color once.
		switch (curState) {
			case NO_SHAPE:
				return false;
			case LINES:
				return drawLines(g);
			case FRAME:
				return drawFrame(g);
		}
		return false;
	}

	private int nextColor() {
		curColorIdx += direction;
		// Bounces between 0 and stepCount, showing each end once per pass: with 3 steps the
		// indices run 0, 1, 2, 3, 2, 1, 0, 1.
		if (curColorIdx < 0 || curColorIdx > stepCount) {
			direction *= -1;
			curColorIdx += 2 * direction;
		}
		return colorStart + curColorIdx * colorStep;
	}

	private boolean drawFrame( Graphics g ) {
		g.setColor(nextColor());
		for (int i = 1; i <= framePadding; i++) {
			// drawRect spans width + 1 pixels, so ring i covers frameX - i to frameX + frameWidth
			// + i - 1, just outside the frame.
			g.drawRect(frameX - i, frameY - i, frameWidth + 2 * i - 1, frameHeight + 2 * i - 1);
		}

		return true;
	}

	private boolean drawLines( Graphics g ) {
		g.setColor(nextColor());
		// Row y spans lineX ± 2y; spacing 1 widens downward from lineY, any other spacing starts
		// at the last row, lineY + lineCount - 1.
		int lineY = lineSpacing == 1 ? this.lineY : this.lineY + lineCount - 1;
		for (int y = 0; y < lineCount; y++) {
			g.drawLine(lineX - 2 * y, lineY + y * lineSpacing, lineX + 2 * y, lineY + y * lineSpacing);
		}

		return true;
	}

}
