import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The canvas playing the number-locating sequence: startup message lines,
 * number entry, locating message lines and image screens. Drives a state
 * machine on a worker thread and renders onto an offscreen buffer in paint().
 */
public final class LocatorCanvas extends Canvas implements Runnable {

    /** State entered on construction; the worker leaves it and stops at once. */
    private static final int STATE_INIT = 1;
    /** Showing the cycling list of startup message lines. */
    private static final int STATE_SHOW_LINES = 2;
    /** Waiting for the user to type a number and press '#'. */
    private static final int STATE_ENTER_NUMBER = 3;
    /** Showing the locating message lines. */
    private static final int STATE_LOCATING_LINES = 4;
    /** Showing the first image sequence with the expanding rectangle effect. */
    private static final int STATE_FIRST_IMAGES = 5;
    /** Showing the photo message lines. */
    private static final int STATE_PHOTO_LINES = 6;
    /** Showing the second image sequence. */
    private static final int STATE_SECOND_IMAGES = 7;
    /** Sequence finished; hands control back to the application. */
    private static final int STATE_DONE = 8;

    /** Message line groups passed to StatusMessages. */
    private static final int LINES_STARTUP = 1;
    /**
     * Group numbers must match those StatusMessages.getMessages tests for.
     */
    private static final int LINES_LOCATING = 2;
    private static final int LINES_PHOTOS = 3;

    /** Target frame period (ms) when no effects are running. */
    private static final int FRAME_PERIOD_MS = 40;
    /** Minimum sleep (ms) to avoid busy-looping the worker thread. */
    private static final int MIN_SLEEP_MS = 20;

    private int canvasWidth;

    private int canvasHeight;

    /** Fonts (large bold/medium/small) used for the message and prompt screens. */
    private Font[] fonts = new Font[3];

    /**
     * Target state; the worker runs a state's first-run setup when it differs from displayedState.
     */
    private int state;

    /** True while the current state's content still needs to be painted. */
    private boolean needsRepaint;

    /** Timed effects animated each frame. */
    private TimedEffect effects[];

    /** State last handled by the worker thread. */
    private int displayedState;

    /** Time (ms) the current displayed state was entered. */
    private long stateStartTime;

    /** Message lines of the current line state (index 0..length-1). */
    private String lines[];

    /** Index of the last line shown. */
    private int lineIndex;

    /** Digits typed so far on the number-entry screen. */
    private String dialedDigits;

    /** Images shown in the current image state. */
    private ImageSequence photoLoader;

    /** Time (ms) the current image was shown. */
    private long loaderStartTime;

    private ExpandingRect expandingRect;

    /** The animation worker thread. */
    private Thread worker;

    /**
     * Cleared by stop() and by the worker itself in INIT and DONE.
     */
    private boolean running;

    /** Time (ms) the previous worker loop iteration ended. */
    private long animTime = 0;

    /**
     * The worker started here only moves INIT to SHOW_LINES and stops; show() starts the worker
     * that plays the sequence.
     */
    public LocatorCanvas() {
        fonts[0] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        fonts[1] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        fonts[2] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        state = STATE_INIT;
        initEffects();
        displayedState = 0;
        initExpandingRect();

        startThread();
    }

    /**
     * Refreshes the canvas size and restarts the sequence from the startup
     * lines, unless the canvas is still initializing.
     */
    public final void restart() {
        if (state != STATE_INIT) {
            refreshSize();
            state = STATE_SHOW_LINES;
        }
    }

    /**
     * Starts the worker thread.
     */
    private void startThread() {
        running = true;
        worker = new Thread(this);
        worker.setPriority(Thread.MIN_PRIORITY);
        worker.start();
    }

    /**
     * Displays the canvas and restarts the worker thread if it has stopped.
     */
    public final void show() {
        // Joining while INIT makes sure running has been cleared, so the check below starts a
        // fresh worker.
        if (state == STATE_INIT) {
            // Wait for the initial worker thread to exit
            try {
                worker.join();
            } catch (InterruptedException e) {
            }
        }

        Display.getDisplay(AppHolder.app).setCurrent(this);

        // Give a running worker thread a moment
        if (running) {
            // The first worker sets state before clearing running, so show() can see running still
            // true after state has left INIT; this pause lets it finish.
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }

        // Also restarts the worker after stop() or after DONE has ended it.
        if (running == false) {
            running = true;
            worker = new Thread(this);
            worker.start();
        }

        needsRepaint = true;
        repaint();
    }

    /**
     * Stops the worker thread.
     */
    public final void stop() {
        // join returns only after the worker finishes its current iteration, including its sleep,
        // since running is tested only at the top of the loop.
        if (running) {
            running = false;
            try {
                worker.join();
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Refreshes width and height.
     */
    private void refreshSize() {
        readCanvasSize();
    }

    /**
     * Reads the canvas dimensions from the native canvas.
     */
    private void readCanvasSize()
    {
        canvasWidth = getWidth();
        canvasHeight = getHeight();
    }

    /**
     * Handles a key press: digit, '#' and '*' keys are passed as key codes,
     * other keys are translated to game actions.
     */
    public final void keyPressed(int keyCode) {
        int key;
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9 || keyCode == Canvas.KEY_POUND || keyCode == Canvas.KEY_STAR) {
            key = keyCode;
            // Keeps the last four digit keys: after 1, 3, 9, 7 the value is 1397, and a further 5
            // gives 397 * 10 + 5 = 3975. This runs in every state and before the '*' check.
            enteredNumber = enteredNumber % 1000 * 10 + (keyCode - Canvas.KEY_NUM0);
        } else {
            key = getGameAction(keyCode);
        }

        // '*' leaves for the locating menu from any state, without going through handleKey or the
        // lock.
        if (key == Canvas.KEY_STAR) {
            ApplicationUtil.showLocatingMenu();
            return;
        }

        // Same lock as the worker loop and paint, so a key can't change state in the middle of an
        // update or a paint.
        synchronized (this) {
            handleKey(key);
            if (needsRepaint) {
                repaint();
            }
        }
    }

    /** Running value of the last keys pressed; 1397 shows the resolution overlay. */
    private int enteredNumber = 0;

    /** Handles digit entry and the keys that trigger a state transition. */
    private void handleKey(int key) {
        switch (state) {
            case STATE_ENTER_NUMBER:
                switch (key) {
                    case Canvas.FIRE:
                    case Canvas.KEY_POUND:
                        state = STATE_LOCATING_LINES;
                        break;

                    case Canvas.KEY_NUM0:
                        dialedDigits = dialedDigits + "0";
                        needsRepaint = true;
                        break;

                    case Canvas.KEY_NUM1:
                        dialedDigits = dialedDigits + "1";
                        needsRepaint = true;
                        break;

                    case Canvas.KEY_NUM2:
                        dialedDigits = dialedDigits + "2";
                        needsRepaint = true;
                        break;

                    case Canvas.KEY_NUM3:
                        dialedDigits = dialedDigits + "3";
                        needsRepaint = true;
                        break;

                    case Canvas.KEY_NUM4:
                        dialedDigits = dialedDigits + "4";
                        needsRepaint = true;
                        break;

                    case Canvas.KEY_NUM5:
                        dialedDigits = dialedDigits + "5";
                        needsRepaint = true;
                        break;

                    case Canvas.KEY_NUM6:
                        dialedDigits = dialedDigits + "6";
                        needsRepaint = true;
                        break;

                    case Canvas.KEY_NUM7:
                        dialedDigits = dialedDigits + "7";
                        needsRepaint = true;
                        break;

                    case Canvas.KEY_NUM8:
                        dialedDigits = dialedDigits + "8";
                        needsRepaint = true;
                        break;

                    case Canvas.KEY_NUM9:
                        dialedDigits = dialedDigits + "9";
                        needsRepaint = true;
                        break;

                    default:
                        break;
                }
                break;

            // Any key ends the last image screen, including keys with no game action, which arrive
            // as 0.
            case STATE_SECOND_IMAGES:
                state = STATE_DONE;
                break;
        }
    }

    /** The worker-thread state machine. */
    public final void run() {
        while (running) {
            synchronized (this) {
                long currentTime = System.currentTimeMillis();

                // Notify state changes
                boolean firstStateRun = false;
                if (displayedState != state) {
                    // Reset effects
                    displayedState = state;
                    stateStartTime = currentTime;
                    firstStateRun = true;
                    // Drops any expanding rectangle left from the previous state, for example when
                    // restart is called during an image.
                    clearEffects();
                }

                // Update current state (may change to next state)
                updateState(firstStateRun, currentTime);

                // Effects need a frame each iteration even when the state content hasn't changed.
                if (needsRepaint || hasEffects()) {
                    repaint();
                }
            }

            // No sleep when updateState changed the state, so the next state's first-run setup
            // happens on the very next iteration.
            if (running && displayedState == state) {
                long elapsedTime = System.currentTimeMillis() - animTime;
                long sleepTime = 0;
                if (hasEffects() == false) {
                    sleepTime = FRAME_PERIOD_MS - elapsedTime;
                    if (sleepTime < MIN_SLEEP_MS) {
                        sleepTime = MIN_SLEEP_MS;
                    }
                } else {
                    // While effects run, the frame follows the shortest effect delay instead of
                    // the frame period, down to no sleep at all. nextEffectTime's -1 for an empty
                    // table can't reach here.
                    sleepTime = nextEffectTime() - elapsedTime;
                    if (sleepTime < 0) {
                        sleepTime = 0;
                    }
                }

                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                }
            }
            // Marks the end of this iteration; the next sleep subtracts the work time since then.
            // For example, 5 ms of work gives a 35 ms sleep, and 30 ms of work gives the 20 ms
            // floor.
            animTime = System.currentTimeMillis();
        }
    }

    /** Per-state update run on the worker thread; may advance to the next state. */
    private void updateState(boolean firstTime, long currentTime) {
        switch (state) {
            case STATE_INIT:
                state = STATE_SHOW_LINES;
                // Ends this first worker; show() then starts the one that plays the sequence.
                running = false;
                break;

            case STATE_SHOW_LINES:
                showLines(firstTime, currentTime, LINES_STARTUP, STATE_ENTER_NUMBER);
                break;

            case STATE_ENTER_NUMBER:
                if (firstTime) {
                    needsRepaint = true;
                    // Each entry to number entry starts the text over at "+", and digits are
                    // appended to it.
                    dialedDigits = "+";
                }
                break;

            case STATE_LOCATING_LINES:
                showLines(firstTime, currentTime, LINES_LOCATING, STATE_FIRST_IMAGES);
                break;

            case STATE_FIRST_IMAGES:
                updateLoader(firstTime, currentTime, "b", true, false, STATE_PHOTO_LINES);
                break;

            case STATE_PHOTO_LINES:
                showLines(firstTime, currentTime, LINES_PHOTOS, STATE_SECOND_IMAGES);
                break;

            case STATE_SECOND_IMAGES:
                updateLoader(firstTime, currentTime, "c", false, true, STATE_DONE);
                break;

            case STATE_DONE:
                ApplicationUtil.activateMainMenu();
                running = false;
                break;
        }
    }

    /**
     * Common line-state update: shows one more line each second (starting at
     * index 0), and advances to the next state once the last line has been shown.
     */
    private void showLines(boolean firstTime, long currentTime, int lineSet, int nextState) {
        if (firstTime) {
            lines = StatusMessages.getMessages(lineSet);
            lineIndex = 0;
            needsRepaint = true;
            return;
        }

        // Line k appears once k full seconds have passed, at most one step per call. With 4 lines
        // they appear at 0, 1, 2 and 3 s, and the state changes at 4 s.
        if ((currentTime - stateStartTime) / 1000 > lineIndex) {
            lineIndex++;
            if (lineIndex >= lines.length) {
                state = nextState;
            } else {
                needsRepaint = true;
            }
        }
    }

    /**
     * Common image-state update: preloads the sequence, then advances to the next
     * image every two seconds, moving to the next state when no image is left.
     */
    private void updateLoader(boolean firstTime, long currentTime, String baseName, boolean showExpandingRect, boolean looping, int nextState) {
        if (firstTime) {
            photoLoader = new ImageSequence(baseName, looping);
            photoLoader.preload();      // Preloads images of this state
            // The first image's two seconds count from the start of this iteration, so preload
            // time is part of them.
            loaderStartTime = currentTime;
            if (showExpandingRect) {
                addEffect(expandingRect);
                // The middle four arguments are 40% and 20% of the width and height: on a 240 x
                // 320 canvas they are 96, 128, 48 and 64. They are fixed here, at state entry.
                expandingRect.start(
                        canvasWidth, canvasHeight,
                        canvasWidth * 4 / 10, canvasHeight * 4 / 10, canvasWidth * 2 / 10, canvasHeight * 2 / 10,
                        10, this);
            }
            needsRepaint = true;
            return;
        }

        // Each image stays for more than 2000 ms; the strict test and the worker's frame timing
        // can stretch that by one frame.
        if (currentTime - loaderStartTime > 2000) {
            if (photoLoader.isReady()) {
                photoLoader.advance();
                loaderStartTime = currentTime;
                if (showExpandingRect) {
                    // A finished rectangle has already been dropped by drawEffects, so it is reset
                    // and added again for each image.
                    expandingRect.reset();
                    addEffect(expandingRect);
                }
                needsRepaint = true;
                return;
            }
            state = nextState;
            if (showExpandingRect) {
                removeEffect(expandingRect);
            }
            // The state has already changed, so paint skips until the worker handles it; after
            // this paintPhoto draws only black.
            photoLoader.releaseImages();
            photoLoader = null;
        }
    }

    /** Paints the current state onto the given offscreen graphics. */
    private void paintState(Graphics g) {
        switch (state) {
            case STATE_SHOW_LINES:
                paintLines(g);
                break;

            case STATE_ENTER_NUMBER:
                paintDialPrompt(g);
                break;

            case STATE_LOCATING_LINES:
                paintLines(g);
                break;

            case STATE_FIRST_IMAGES:
                paintLoader(g);
                break;

            case STATE_PHOTO_LINES:
                paintLines(g);
                break;

            case STATE_SECOND_IMAGES:
                paintLoader(g);
                break;
        }
    }

    /** Paints the shown message lines over the background. */
    private void paintLines(Graphics g) {
        paintBackground(g);
        g.setClip(0, 0, canvasWidth, canvasHeight);

        if (lines == null) {
            return;
        }

        // Pick a font for the lines from the available fonts
        Font font = TextUtil.pickFont(lines, fonts, canvasWidth);

        // Lines are spaced by exactly the font height, with no gap.
        int lineStep = font.getHeight();
        int xpos = canvasWidth / 2;

        // Vertically center as many lines as fit into 70% of the screen height
        int visibleLines = canvasHeight * 70 / 100 / font.getHeight();
        // For example, 320 pixels high with a 20 pixel font gives 224 / 20 = 11 lines and a top of
        // (320 - 220) / 2 = 50. A font taller than 70% of the height gives 0 lines, and nothing is
        // drawn.
        int ypos = (canvasHeight - lineStep * visibleLines) / 2;

        // Scrolls so only the last visibleLines lines up to lineIndex show. For example, lineIndex
        // 13 with 11 visible lines draws lines 3 to 13.
        int minLine = lineIndex - visibleLines + 1;
        if (minLine < 0) {
            minLine = 0;
        }
        int maxLine = lineIndex;

        for (int index = minLine; index <= maxLine; index++) {
            TextUtil.drawOutlinedString(g, font, lines[index], xpos, ypos, Graphics.HCENTER | Graphics.TOP, 0x00FF00, 0x006900);
            ypos = ypos + lineStep;
        }
    }

    /** Paints the background for text screens. */
    private void paintBackground(Graphics g) {
        g.setClip(0, 0, canvasWidth, canvasHeight);
        ApplicationUtil.drawBackground(g, canvasWidth, canvasHeight);
    }

    /** Paints the number-entry prompt: header, dialed digits and '#' hint. */
    private void paintDialPrompt(Graphics g) {
        String lines[] = new String[1];
        paintBackground(g);
        g.setClip(0, 0, canvasWidth, canvasHeight);

        int padding = 0;
        int xpos = canvasWidth / 2;
        int ypos = canvasHeight / 5;

        // Pick a font for the header
        lines[0] = "Enter Number:";
        Font font = TextUtil.pickFont(lines, fonts, canvasWidth);
        TextUtil.drawOutlinedString(g, font, lines[0], xpos, ypos, Graphics.HCENTER | Graphics.TOP, 0x00FF00, 0x006900);

        ypos += font.getHeight() + padding;

        // Pick a font for the dialed digits
        lines[0] = dialedDigits;
        font = TextUtil.pickFont(lines, fonts, canvasWidth);
        TextUtil.drawOutlinedString(g, font, lines[0], xpos, ypos, Graphics.HCENTER | Graphics.TOP, 0x00FF00, 0x006900);

        // Skips two font heights, leaving a blank line before the hint.
        ypos += font.getHeight() * 2 + padding * 2;

        lines[0] = "Press # to Locate Number";
        font = TextUtil.pickFont(lines, fonts, canvasWidth);
        TextUtil.drawOutlinedString(g, font, lines[0], xpos, ypos, Graphics.HCENTER | Graphics.TOP, 0x00FF00, 0x006900);

        ypos += font.getHeight() + padding;
    }

    /** Paints the black background with the current image centered on it. */
    private void paintLoader(Graphics g) {
        g.setClip(0, 0, canvasWidth, canvasHeight);
        paintPhoto(g);
    }

    private void initExpandingRect() {
        expandingRect = new ExpandingRect(0x00ff00, 3, 100);
    }

    public final void paintPhoto(Graphics g) {
        // Note: we assume that g's clip region encloses the canvas
        g.setColor(0);
        g.fillRect(0, 0, canvasWidth, canvasHeight);
        if (photoLoader == null) {
            return;
        }
        Image image = photoLoader.getImage();
        // Centered; an image larger than the canvas gets negative offsets and is cropped evenly on
        // both sides. Anchor 0 is treated as TOP | LEFT.
        g.drawImage(image, (canvasWidth - image.getWidth()) / 2, (canvasHeight - image.getHeight()) / 2, 0);
    }

    /**
     * Native paint callback: draws the offscreen buffer and resolution overlay.
     */
    public final void paint(Graphics g) {
        synchronized (this) {
            if (state == STATE_INIT) {
                return;
            }
            // Skips painting until the worker has run the new state's setup. Until then lines,
            // lineIndex and photoLoader still belong to the old state, and lineIndex can equal
            // lines.length just after the last line.
            if (displayedState != state) {
                return;
            }

            // Consumed here: each request causes one full redraw of the state content.
            boolean tempNeedsRepaint = needsRepaint;
            needsRepaint = false;

            // Re-read width/height if the canvas was resized
            if (canvasWidth != getWidth() || canvasHeight != getHeight()) {
                readCanvasSize();
                tempNeedsRepaint = true;
            }

            // Sized to the current canvas, which is re-read just above after a resize.
            Image buffer = AppHolder.app.GetOffscreenBuffer(canvasWidth, canvasHeight);
            // With nothing to redraw, the buffer goes on screen untouched. Effects are drawn after
            // the state content, so they stay on top; on effect-only frames they draw over
            // whatever the buffer already holds.
            if (tempNeedsRepaint || hasEffects()) {
                Graphics offscreenGraphics = buffer.getGraphics();

                if (tempNeedsRepaint) {
                    paintState(offscreenGraphics);
                }
                drawEffects(offscreenGraphics);
            }

            g.setClip(0, 0, canvasWidth, canvasHeight);
            g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }

        // Hidden resolution overlay, shown while enteredNumber == 1397
        if (enteredNumber == 1397) {
            // Drawn straight on g after the buffer and outside the lock, so it never lands in the
            // offscreen image.
            g.setClip(0, 0, canvasWidth, canvasHeight);
            TextUtil.drawOutlinedString(g, fonts[1], canvasWidth + " x " + canvasHeight, 10, 10, Graphics.LEFT | Graphics.TOP, 0x00FF00, 0x000000);
        }
    }

    // Maximum number of simultaneous effects
    private static final int MAX_EFFECTS = 10;

    private void initEffects() {
        effects = new TimedEffect[MAX_EFFECTS];
        clearEffects();
    }

    private void clearEffects() {
        for (int index = 0; index < MAX_EFFECTS; index++) {
            effects[index] = null;
        }
    }

    private boolean hasEffects() {
        for (int index = 0; index < MAX_EFFECTS; index++) {
            if (effects[index] != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Smallest delay among active effects, or -1 when there are none.
     */
    private synchronized long nextEffectTime() {
        long earliestTime = -1;
        for (int index = 0; index < MAX_EFFECTS; index++) {
            if (effects[index] != null && (earliestTime == -1 || effects[index].getTime() < earliestTime)) {
                earliestTime = effects[index].getTime();
            }
        }
        return earliestTime;
    }

    /**
     * Does nothing when all MAX_EFFECTS slots are taken.
     */
    private void addEffect(TimedEffect effect) {
        for (int index = 0; index < MAX_EFFECTS; index++) {
            if (effects[index] == null) {
                effects[index] = effect;
                break;
            }
        }
    }

    /**
     * Clears only the first slot holding this effect.
     */
    private void removeEffect(TimedEffect effect) {
        for (int index = 0; index < MAX_EFFECTS; index++) {
            if (effects[index] == effect) {
                effects[index] = null;
                break;
            }
        }
    }

    private void drawEffects(Graphics g) {
        for (int index = 0; index < MAX_EFFECTS; index++) {
            if (effects[index] != null) {
                if (effects[index].draw(g) == false) {
                    // Effect ended: clear it and possibly change to the next state
                    if (effects[index].nextState != -1) {
                        // Runs inside paint on the UI thread under the canvas lock; the worker
                        // picks up the new state on its next iteration.
                        this.state = effects[index].nextState;
                    }
                    effects[index] = null;
                }
            }
        }
    }

}
