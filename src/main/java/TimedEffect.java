import javax.microedition.lcdui.Graphics;

/**
 * A timed animation effect drawn on top of the current screen (used by
 * LocatorCanvas). draw() returns false once finished, optionally switching the
 * canvas to nextState.
 */
public abstract class TimedEffect {
    /** Delay (ms) before the effect's next frame. */
    public int time;

    /** State to switch to when the effect ends, or -1 to keep the current state. */
    public int nextState;

    public TimedEffect(int time, int nextState) {
        this.time = time;
        this.nextState = nextState;
    }

    /**
     * Called during paint, on the offscreen buffer after the state content.
     */
    public abstract boolean draw(Graphics g);

    /**
     * Widened to long for the canvas's millisecond sleep arithmetic.
     */
    public final long getTime() {
        return time;
    }

}
