package com.obmenix.isxc.ui.cwt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * A Utility Class containing general utility methods.
 */
public final class CWTUtilities {
	/**
	 * Appended after the longest prefix that still fits, so the ellipsis width is counted against
	 * the target width.
	 */
	private static final String ELLIPSIS = "...";
	private static final float RGB_VALUE_MULTIPLIER = 0.6f;
	/**
	 * Created lazily by getGC and kept for the life of the class; all measuring methods share it.
	 */
	private static GC gc;
	/**
	 * Tracks the font last set on the shared GC so setFont can skip calls that would change
	 * nothing.
	 */
	private static Font appliedFont;

	/**
	 * Private Constructor of Utilities Class: No instances.
	 */
	private CWTUtilities() {
		super();
	}

	/**
	 * Returns a darker <code>Color</code> based on the given Color.
	 * 
	 * @param color
	 *            the base <code>Color</code>.
	 * @return the new darker <code>Color</code>;
	 */
	public static Color darker(final Color color) {
		return darker(color, RGB_VALUE_MULTIPLIER);
	}

	/**
	 * Returns a darker <code>Color</code> based on the given Color.
	 * 
	 * @param color
	 *            the base <code>Color</code>.
	 * @param rgbMultiplier
	 *            the value used to multiply the RGB values of the source color.
	 * @return the new darker <code>Color</code>;
	 */
	public static Color darker(final Color color, float rgbMultiplier) {
		// Each channel is scaled and truncated, e.g. 200 * 0.6 = 120 and 101 * 0.6 = 60. The
		// returned Color is a new SWT resource owned by the caller.
		return new Color(null,
				(int) (color.getRed() * rgbMultiplier),
				(int) (color.getGreen() * rgbMultiplier),
				(int) (color.getBlue() * rgbMultiplier));
	}

	/**
	 * Returns a lighter <code>Color</code> based on the given Color.
	 * 
	 * @param color
	 *            the base <code>Color</code>.
	 * @return the new lighter <code>Color</code>;
	 */
	public static Color lighter(final Color color) {
		return lighter(color, RGB_VALUE_MULTIPLIER);
	}

	public static Color inverted(final Color color) {
		final int invertOffset = 255;
		// Each channel is mirrored about 255, e.g. (10, 20, 30) becomes (245, 235, 225).
		return new Color(null, invertOffset - color.getRed(), invertOffset
				- color.getGreen(), invertOffset - color.getBlue());
	}

	/**
	 * Returns a lighter <code>Color</code> based on the given Color.
	 * 
	 * @param color
	 *            the base <code>Color</code>.
	 * @param rgbMultiplier
	 *            the value used to divide the RGB values of the source color.
	 * @return the new lighter <code>Color</code>;
	 */
	public static Color lighter(final Color color, float rgbMultiplier) {
		int r = color.getRed();
		int g = color.getGreen();
		int b = color.getBlue();

		// Dividing by a multiplier below 1 brightens a channel, e.g. 100 / 0.6 = 166. Results are
		// clamped to 2..255, so pure black gives (2, 2, 2) instead of staying black.
		return new Color(null, Math.max(2, Math.min((int) (r / rgbMultiplier),
				255)), Math.max(2,
				Math.min((int) (g / rgbMultiplier), 255)), Math.max(2,
				Math.min((int) (b / rgbMultiplier), 255)));
	}

	/**
	 * Returns the text unchanged when it fits. Otherwise it drops characters from the end until
	 * prefix plus ellipsis fits. If nothing fits, it still returns the first character plus the
	 * ellipsis.
	 */
	public static String shortenText(GC gc, final String text, final int width) {
		int l0 = gc.textExtent(text, SWT.DRAW_MNEMONIC).x;
		if (l0 <= width) {
			return text;
		}

		int le = gc.textExtent(CWTUtilities.ELLIPSIS, SWT.DRAW_MNEMONIC).x;
		l0 = text.length();

		String t = text;
		for (int i = l0 - 1; i > 0; i--) {
			t = t.substring(0, i);
			int l1 = gc.textExtent(t, SWT.DRAW_MNEMONIC).x;
			if ((l1 + le) <= width) {
				return t + CWTUtilities.ELLIPSIS;
			}
		}

		return t + CWTUtilities.ELLIPSIS;
	}

	/**
	 * Each line is shortened on its own. Every line, including the last, is followed by a newline.
	 */
	public static String shortenMultiLineText(GC gc, final String text,
			final int width) {
		StringBuilder sb = new StringBuilder();
		String[] lines = text.split("\n");
		for (String string : lines) {
			sb.append(shortenText(gc, string, width)).append("\n");
		}
		return sb.toString();
	}

	/**
	 * Returns a shared <code>GC</code> instance, creating it on first use.
	 * 
	 * @return the shared <code>GC</code> instance.
	 * 
	 * @deprecated no replacement
	 */
	@Deprecated
	protected static GC getGC() {
		// Measuring needs a GC, and a GC needs a drawable, so a hidden Shell is created on first
		// use. The GC's starting font is recorded so the first setFont with that font is skipped.
		if (gc == null) {
			Shell shell = new Shell();
			gc = new GC(shell);
			appliedFont = gc.getFont();
		}
		return gc;
	}

	/**
	 * Returns the minimum size required for the given <code>String</code> with
	 * the given <code>Font</code>.
	 * 
	 * @param s
	 *            any non-null <code>String</code>.
	 * @param f
	 *            the target <code>Font</code>
	 * @return the minimum / dimension for the given <code>String</code> and
	 *         <code>Font</code>.
	 */
	public static Point getStringExtents(final String s, final Font f) {
		return getStringDimension(s, f);
	}

	/**
	 * Returns the minimum size required for the given <code>String</code> with
	 * the given <code>Font</code> including multi-line and tab character
	 * handling.
	 * 
	 * @param s
	 *            any non-null <code>String</code>.
	 * @param f
	 *            the target <code>Font</code>
	 * @return the minimum / dimension for the given <code>String</code> and
	 *         <code>Font</code>.
	 */
	public static Point getTextExtents(final String s, final Font f) {
		return getTextDimension(s, f);
	}

	/**
	 * Returns the minimum width required for the given <code>String</code> with
	 * the given <code>Font</code> including multi-line and tab character
	 * handling.
	 * 
	 * @param s
	 *            any non-null <code>String</code>.
	 * @param f
	 *            the target <code>Font</code>
	 * @return to minimum width for the given <code>String</code> and
	 *         <code>Font</code>.
	 */
	public static int getTextWidth(final String s, final Font f) {
		return getTextDimension(s, f).x;
	}

	protected static Point getTextDimension(final String s, final Font f) {
		setFont(f);
		Point extants = getGC().textExtent(s);
		// An empty string still reports a full line height, so the height is halved. A 16 pixel
		// line gives 8.
		if (s == null || s.isEmpty()) {
			extants.y = extants.y / 2;
		}
		return extants;
	}

	protected static void setFont(final Font f) {
		// Skips the call both for the same instance and for an equal font.
		if (appliedFont == f || f.equals(appliedFont)) {
			return;
		}
		getGC().setFont(f);
		appliedFont = f;
	}

	protected static Point getStringDimension(final String s, final Font f) {
		setFont(f);
		return getGC().stringExtent(s);
	}

	/**
	 * Returns the smaller <code>Font</code> instance based (Deep Copy).
	 * 
	 * @param f
	 *            the base <code>Font</code>.
	 * @param decrease
	 *            any value larger than zero.
	 * @return a new <code>Font</code> instance.
	 */
	public static Font getSmallerFont(final Font f, final int decrease) {
		// getFontData returns copies, so the base font is left as it is. Each entry's height drops
		// by the given amount, e.g. 10 with a decrease of 3 gives 7. The new Font belongs to the
		// caller.
		final FontData[] fontData = f.getFontData();
		for (int x = 0; x < fontData.length; x++) {
			fontData[x].setHeight(fontData[x].getHeight() - decrease);
		}
		final Font newFont = new Font(Display.getDefault(), fontData);
		return newFont;
	}

	/**
	 * Returns the larger <code>Font</code> instance based (Deep Copy).
	 * 
	 * @param f
	 *            the base <code>Font</code>.
	 * @param increase
	 *            any value larger than zero.
	 * @return a new <code>Font</code> instance.
	 */
	public static Font getLargerFont(final Font f, final int increase) {
		// Same as getSmallerFont, but adds to each height, e.g. 10 with an increase of 2 gives 12.
		final FontData[] fontData = f.getFontData();
		for (int x = 0; x < fontData.length; x++) {
			fontData[x].setHeight(fontData[x].getHeight() + increase);
		}
		final Font newFont = new Font(Display.getDefault(), fontData);
		return newFont;
	}
}
