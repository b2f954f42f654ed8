package com.obmenix.isxc.widgetutils;

import org.eclipse.swt.graphics.Color;

/**
 * Helpers shared by the client's widgets.
 */
public final class WidgetUtils {

	/** Brightness values closer than this are hard to tell apart. */
	private static final float	SIMILAR_VALUE_DIFFERENCE	= 0.25f;

	/** Below this saturation a color reads as gray. */
	private static final float	GRAYISH_SATURATION			= 0.2f;

	private WidgetUtils() {
	}

	/**
	 * Tells whether the two colors have nearly the same brightness (HSB value).
	 */
	public static boolean areColorsSimilarInValue(Color first, Color second) {
		return Math.abs(first.getRGB().getHSB()[2] - second.getRGB().getHSB()[2]) < SIMILAR_VALUE_DIFFERENCE;
	}

	/**
	 * Tells whether the color has so little saturation that it reads as a gray.
	 */
	public static boolean isGrayish(Color color) {
		return color.getRGB().getHSB()[1] < GRAYISH_SATURATION;
	}
}
