import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on: text wrapping, colour steps, image sequences and message groups. */
public class RulesTest {
	@BeforeClass
	public static void start() {
		// Fonts and images come from the phone, so the MIDlet runs as on the device.
		Phone.start();
	}

	private static String[] lines(String text, int fittingChars) {
		Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		// The width is that of the first fittingChars characters, so exactly that many fit on one
		// line.
		int[] breaks = TextUtil.wrapText(font, text, font.stringWidth(text.substring(0, fittingChars)));
		// breaks[0] holds the line count, and lineText numbers lines from 1.
		String[] lines = new String[breaks[0]];
		for (int i = 0; i < lines.length; i++) {
			lines[i] = TextUtil.lineText(text, breaks, i + 1);
		}
		assertEquals("no line past the count", "", TextUtil.lineText(text, breaks, breaks[0] + 1));
		return lines;
	}

	@Test
	public void wrapTextBreaksOnSpacesNewlinesAndLongWords() {
		// The width given is that of the text's first n characters.
		assertArrayEquals(new String[] {"alpha beta"}, lines("alpha beta", 10));
		// The width fits "alpha beta g", so "gamma" moves to the next line and the space at the
		// break is dropped.
		assertArrayEquals(new String[] {"alpha beta", "gamma"}, lines("alpha beta gamma", 12));
		assertArrayEquals(new String[] {"alpha", "beta"}, lines("alpha\nbeta", 10));
		// Two newlines in a row give an empty line.
		assertArrayEquals(new String[] {"alpha", "", "beta"}, lines("alpha\n\nbeta", 11));
		// A word with no space is split at the width: 3 characters per line.
		assertArrayEquals(new String[] {"abc", "def", "gh"}, lines("abcdefgh", 3));
		// Text that is only whitespace gives no lines.
		assertArrayEquals(new String[0], lines("  \n ", 1));
	}

	@Test
	public void colorStepKeepsEachChannelsSign() {
		// Each channel is (to - from) / 10: red 0x0a / 10 = 1 and green 0x14 / 10 = 2, giving
		// 0x010200.
		assertEquals(0x010200, TextUtil.colorStep(0x000000, 0x0a1400, 10));
		// Each channel's step is negative, and the packed result is their signed sum, -0x010000 -
		// 0x000200.
		assertEquals(-0x010200, TextUtil.colorStep(0x0a1400, 0x000000, 10));
	}

	@Test
	public void imageSequenceSkipsMissingFramesAndEndsOrLoops() {
		// Test frames: t01 is 1 pixel wide, t02 is missing, t03 is 3 pixels wide.
		ImageSequence once = new ImageSequence("t", false);
		assertEquals(1, once.getImage().getWidth());
		assertTrue(once.isReady());
		once.advance();
		assertEquals(3, once.getImage().getWidth());
		// After its last frame, t03, the non-looping sequence reports not ready.
		assertFalse("a non-looping sequence ends", once.isReady());

		ImageSequence looping = new ImageSequence("t", true);
		looping.getImage();
		looping.advance();
		assertEquals(3, looping.getImage().getWidth());
		assertTrue(looping.isReady());
		looping.advance();
		// Advancing past t03 wraps the looping sequence back to t01.
		assertEquals("a looping sequence starts over at 01", 1, looping.getImage().getWidth());
	}

	@Test
	public void unknownMessageGroupGivesNull() {
		assertNull(StatusMessages.getMessages(4));
	}
}
