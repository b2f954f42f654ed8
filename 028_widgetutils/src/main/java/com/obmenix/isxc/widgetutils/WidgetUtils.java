package com.obmenix.isxc.widgetutils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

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

	/**
	 * Draws a blue border around the control inside the composite that has the keyboard focus, so
	 * that tabbing through the controls shows where the focus is.
	 */
	public static void addTabHighlighting(Composite composite) {
		for (Control child : composite.getChildren()) {
			child.addListener(SWT.FocusIn, event -> composite.redraw());
			child.addListener(SWT.FocusOut, event -> composite.redraw());
			if (child instanceof Composite) {
				addTabHighlighting((Composite) child);
			}
		}
		composite.addPaintListener(event -> {
			Control focus = composite.getDisplay().getFocusControl();
			if (focus != null && focus.getParent() == composite) {
				Rectangle bounds = focus.getBounds();
				event.gc.setForeground(composite.getDisplay().getSystemColor(SWT.COLOR_BLUE));
				event.gc.drawRectangle(bounds.x - 1, bounds.y - 1, bounds.width + 1, bounds.height + 1);
			}
		});
	}
}
