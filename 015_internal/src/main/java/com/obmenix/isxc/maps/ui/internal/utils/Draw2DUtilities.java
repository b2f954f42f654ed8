package com.obmenix.isxc.maps.ui.internal.utils;

import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;

/**
 * Drawing helpers the figures of the map need beyond draw2d.
 */
public final class Draw2DUtilities {

	private Draw2DUtilities() {
	}

	/**
	 * Draws the text into an image turned a quarter to the left, so it reads from bottom to top.
	 * 
	 * @param width the length the text takes, which becomes the image's height
	 * @return a new image the caller disposes
	 */
	public static Image createRotatedImageOfString(String text, Font font, Color foreground, Color background, int width) {
		Display display = Display.getCurrent();
		Dimension size = FigureUtilities.getStringExtents(text, font);
		Image horizontal = new Image(display, Math.max(width, 1), Math.max(size.height, 1));
		GC gc = new GC(horizontal);
		gc.setFont(font);
		gc.setForeground(foreground);
		gc.setBackground(background);
		gc.fillRectangle(horizontal.getBounds());
		gc.drawText(text, 0, 0, true);
		gc.dispose();
		ImageData source = horizontal.getImageData();
		horizontal.dispose();
		ImageData rotated = new ImageData(source.height, source.width, source.depth, source.palette);
		for (int x = 0; x < source.width; x++) {
			for (int y = 0; y < source.height; y++) {
				rotated.setPixel(y, source.width - 1 - x, source.getPixel(x, y));
			}
		}
		return new Image(display, rotated);
	}
}
