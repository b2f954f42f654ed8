/*
 * Singleton that builds new SWT colors by mixing two RGB values channel by channel.
 */
package com.obmenix.isxc.widgetutils;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * Makes the colors the widgets derive from the system colors.
 */
public final class ColorPalette {

	private static final ColorPalette	INSTANCE	= new ColorPalette();

	private ColorPalette() {
	}

	public static ColorPalette getInstance() {
		return INSTANCE;
	}

	/**
	 * A new color lying the given percentage of the way from the first color to the second; the
	 * caller disposes it.
	 */
	public Color getBlendedColor(RGB first, RGB second, int percent) {
		return new Color(blend(first.red, second.red, percent), blend(first.green, second.green, percent),
				blend(first.blue, second.blue, percent));
	}

	private static int blend(int first, int second, int percent) {
		// Integer arithmetic truncates: a channel going from 0 to 255 at 50 percent gives 0 + 255
		// * 50 / 100 = 127, 0 percent gives the first value and 100 percent the second.
		return first + (second - first) * percent / 100;
	}
}
