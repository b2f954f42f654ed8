package com.obmenix.isxc.widgetutils;

import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Helpers shared by the client's widgets.
 */
public final class WidgetUtils {

	/** Brightness values closer than this are hard to tell apart. */
	private static final float	SIMILAR_VALUE_DIFFERENCE	= 0.25f;

	/** Below this saturation a color reads as gray. */
	private static final float	GRAYISH_SATURATION			= 0.2f;

	/** One name, an at sign and a domain with at least one dot, without spaces. */
	private static final Pattern	EMAIL						= Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s.]+");	//$NON-NLS-1$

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
	 * Makes every text field below the composite select its whole text when it gets the focus, so
	 * that tabbing into a field highlights what is there to be typed over.
	 */
	public static void addTabHighlighting(Composite composite) {
		for (Control child : composite.getChildren()) {
			if (child instanceof Text) {
				child.addFocusListener(new FocusAdapter() {
					@Override
					public void focusGained(FocusEvent e) {
						((Text) e.widget).selectAll();
					}
				});
			} else if (child instanceof Composite) {
				addTabHighlighting((Composite) child);
			}
		}
	}

	/**
	 * Tells whether the text has the form of an email address.
	 */
	public static boolean checkEmail(String address) {
		return EMAIL.matcher(address).matches();
	}

	/**
	 * A new color halfway between the two; the caller disposes it.
	 */
	public static Color blendedColor(Color first, Color second) {
		return ColorPalette.getInstance().getBlendedColor(first.getRGB(), second.getRGB(), 50);
	}

	/**
	 * Makes the cell wide enough for a number of the given count of characters.
	 */
	public static void setGridDataBoundsForNumbers(GridData gridData, int characters) {
		GC gc = new GC(Display.getCurrent());
		gridData.widthHint = (int) Math.ceil(gc.getFontMetrics().getAverageCharacterWidth() * characters);
		gc.dispose();
	}

	/**
	 * A new image of the dialogs' title banner with the given image in its middle; the caller
	 * disposes it.
	 */
	public static Image overlayOnTitleAreaImage(final Image image) {
		final Image banner = JFaceResources.getImage(TitleAreaDialog.DLG_IMG_TITLE_BANNER);
		if (banner == null) {
			return new Image(image.getDevice(), image, SWT.IMAGE_COPY);
		}
		final Rectangle size = banner.getBounds();
		final Rectangle overlay = image.getBounds();
		return new CompositeImageDescriptor() {
			@Override
			protected void drawCompositeImage(int width, int height) {
				drawImage(createCachedImageDataProvider(banner), 0, 0);
				drawImage(createCachedImageDataProvider(image), (size.width - overlay.width) / 2,
						(size.height - overlay.height) / 2);
			}

			@Override
			protected Point getSize() {
				return new Point(size.width, size.height);
			}
		}.createImage();
	}

	/**
	 * The tool tip of the tool item that opens the column chooser.
	 */
	public static String getColumnChooserItemText() {
		return Messages.columnChooserItemText;
	}

	/**
	 * The image of the tool item that opens the column chooser.
	 */
	public static ImageDescriptor getColumnChooserImageDescriptor() {
		return AbstractUIPlugin.imageDescriptorFromPlugin("com.obmenix.isxc.widgetutils", "resources/images/columns.png");	//$NON-NLS-1$ //$NON-NLS-2$
	}
}
