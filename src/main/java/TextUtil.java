import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Helper methods for string handling and text output.
 */
public final class TextUtil {

	/*
	 * Wraps the specified String according to the Font and the available output
	 * space width on the screen.
	 * 
	 * Returns an array whose element 0 holds the number of lines and whose
	 * following elements hold one entry per line of wrapped text, packed as
	 * (offset << 14) + length.
	 */
	public static int[] wrapText( final Font font, String text, int pixels ) {
		int lineCount;
		int[] lines = new int[1];
		int current, capacity, offset;

		capacity = 0;
		offset = 0;
		lineCount = 0;
		// A single fitting line is returned as { 1, length }, meaning offset 0; any newline forces
		// the wrapping path.
		if (fitsOnOneLine(font, text, pixels)) {
			return new int[] { 1, offset + text.length() };
		}

		while ((current = findLineEnd(font, text, pixels, offset)) != -1) {
			lineCount++;
			if (lineCount > capacity) {
				// Slot 0 is reserved for the count, so the array holds capacity + 1 entries; it
				// grows by 10 lines at a time.
				int newLines[] = new int[capacity + 1 + 10];
				for (int j = 1; j <= capacity; j++) {
					newLines[j] = lines[j];
				}
				lines = newLines;
				capacity += 10;
			}

			// Packed as offset * 16384 + length; offset 20 and length 15 give 327695. Lengths
			// above 0x3fff (16383) would spill into the offset bits.
			lines[lineCount] = current;
			// The next search starts right after the last kept character; skipped spaces and one
			// newline are consumed there.
			offset = (current >> 14) + (current & 0x3fff);
		}

		lines[0] = lineCount;
		return lines;
	}

	/**
	 * Decompacts the wrapped text line information associated with the
	 * specified line ID and returns that portion of the given String.
	 */
	public static String lineText( String text, int[] lines, int lineId ) {
		if (lines == null) {
			return "";
		}
		// lineId counts from 1, because element 0 holds the line count; ids past the count yield
		// an empty string.
		if (lines[0] < lineId) {
			return "";
		}
		int len = lines[lineId] & 0x3fff;
		// Zero length marks a blank line produced by consecutive newlines.
		if (len == 0) {
			return "";
		}
		int offset = lines[lineId] >> 14;
		return text.substring(offset, offset + len);
	}

	/** 
	 * Returns true if and only if the given String can be rendered with the
	 * given Font within the specified number of available pixels on one line
	 * of output without being wrapped or cropped.
	 */
	private static boolean fitsOnOneLine( Font font, String text, int pixels ) {
		if (font.stringWidth(text) <= pixels && text.indexOf('\n') == -1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Finds the next line starting at or after offset; returns (start << 14) + length,
	 * or -1 when no text remains.
	 */
	private static int findLineEnd( final Font font, String text, int pixels, int offset ) {
		int totalLen;
		boolean looking;
		int lastSpaceOffset;
		boolean sawEOL;
		int extent;

		totalLen = text.length();
		looking = true;
		sawEOL = false;

		// Skips leading spaces and at most one newline; a second newline stops here and becomes an
		// empty line.
		while (looking && offset < totalLen) {
			switch (text.charAt(offset)) {
			case '\n':
				if (!sawEOL) {
					sawEOL = true;
					offset++;
				} else {
					looking = false;
				}
				break;

			case ' ': // skip over unrenderable characters
				offset++;
				break;

			default:
				looking = false;
			}
		}

		if (offset >= totalLen) {
			return -1;
		}

		if (text.charAt(offset) == '\n') {
			return (offset << 14) + 0;
		}

		// The first character is neither space nor newline, so measuring starts with two
		// characters and a line always keeps at least one.
		extent = 2;
		lastSpaceOffset = -1;
		looking = true;
		while (looking) {
			if (offset + extent > totalLen) {
				break;
			}
			// Stops when the current extent is too wide; its last character then belongs to the
			// next line.
			if (font.substringWidth(text, offset, extent) > pixels) {
				break;
			}
			switch (text.charAt(offset + extent - 1)) {
			case '\n':
				lastSpaceOffset = extent;
				looking = false;
				break;

			// Remembers a break point just past the space, so cutting there keeps the space, which
			// the trim below removes.
			case ' ':
				extent++;
				lastSpaceOffset = extent;
				break;

			default:
				extent++;
			}
		}

		// looking still true means the width or the text ran out. If width ran out after a space,
		// the line ends at that space; otherwise the extra counted character is dropped.
		if (looking && offset + extent <= totalLen && lastSpaceOffset != -1) {
			extent = lastSpaceOffset - 1;
		} else {
			extent--;
		}

		// The first character is not a space, so extent stays at least 1 and wrapText always moves
		// forward.
		while (text.charAt(offset + extent - 1) == ' ') {
			extent--;
		}

		return (offset << 14) + extent;
	}

	/**
	 * draws text on screen at given position with specified font and anchor. the string is first drawn offset in the outline color,
	 * then in the main color on top, to create effect of text drawn with outline
	 */
	public static void drawOutlinedString( Graphics g, Font font, String s, int x, int y, int anchor, int fgColor, int bgColor ) {
		g.setFont(font);
		g.setColor(bgColor);
		// Four diagonal copies in bgColor form the outline before the main copy; g keeps the font
		// and fgColor afterwards.
		g.drawString(s, x - 1, y - 1, anchor);
		g.drawString(s, x + 1, y + 1, anchor);
		g.drawString(s, x - 1, y + 1, anchor);
		g.drawString(s, x + 1, y - 1, anchor);
		g.setColor(fgColor);
		g.drawString(s, x, y, anchor);
	}

	/**
	 * given array of strings and fonts, picks the first font in which every string in the array fits in one line;
	 * falls back to the last font
	 */
	public static Font pickFont( String[] strs, Font[] fonts, int maxWidth ) {
		// The last font is the fallback and is returned without measuring; an empty fonts array
		// throws.
		for (int i = 0; i < fonts.length - 1; i++) {
			boolean fits = true;
			for (int j = 0; fits && j < strs.length; j++) {
				if (fonts[i].stringWidth(strs[j]) > maxWidth) {
					fits = false;
				}
			}

			if (fits) {
				return fonts[i];
			}
		}

		return fonts[fonts.length - 1];
	}

	/** for smooth gradual transitions of colors */
	public static int colorStep( int color0, int color1, int steps ) {
		// Per-channel step from color0 to color1, keeping each channel's sign. Example: 0x000000
		// to 0x0A1400 in 10 steps gives 0x010200. A steps value of 0 throws ArithmeticException.
		return ((color1 & 0xff) - (color0 & 0xff)) / steps
				+ (Math.abs(((color1 & 0xff00) - (color0 & 0xff00)) / steps) & 0xff00)
				* (((color1 & 0xff00) - (color0 & 0xff00)) / steps >= 0 ? 1 : -1)
				+ (Math.abs(((color1 & 0xff0000) - (color0 & 0xff0000)) / steps) & 0xff0000)
				* (((color1 & 0xff0000) - (color0 & 0xff0000)) / steps >= 0 ? 1 : -1);
	}

}
