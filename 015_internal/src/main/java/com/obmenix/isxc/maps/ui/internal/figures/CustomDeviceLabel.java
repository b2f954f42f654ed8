/*
 * Draw2D label for a device on a map: a centered icon with the device name and an optional sensor
 * text, each shortened with "..." to fit the figure. paintFigure draws the icon, then the sensor
 * text, then sets colours from the device severity and draws the name either along the bottom or
 * as a rotated image at the right edge. getSubStringText and getLargestSubstringConfinedTo do the
 * shortening for both texts. The setters keep the raw values in fields so clone can rebuild an
 * equal label through the same setters.
 */
package com.obmenix.isxc.maps.ui.internal.figures;

import com.obmenix.isxc.device.model.device.ISeverityHelperService;
import com.obmenix.isxc.maps.ui.internal.utils.Draw2DUtilities;
import com.obmenix.varlib.model.devices.Severity;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class CustomDeviceLabel extends Label implements Cloneable {
    private static final String ELLIPSIS = "..."; //$NON-NLS-1$
    private boolean isVertical;
    private boolean isLargeIcon;
    private Severity severity;
    private boolean isLabelEnabled;
    /**
     * Holds the text given to setLabel even while the label is hidden, so a clone can still show
     * it later.
     */
    private String displayText;
    private Image displayImage;
    private boolean showSensorLabels;
    private String sensorText;

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.draw2d.Label#paintFigure(org.eclipse.draw2d.Graphics)
     */
    @Override
    protected void paintFigure(final Graphics graphics) {
        // Saved so the colours changed by the severity painting can be put back before returning.
        final Color backgroundColor = graphics.getBackgroundColor();
        final Color foregroundColor = graphics.getForegroundColor();

        if (isOpaque()) {
            super.paintFigure(graphics);
        }

        final Rectangle bounds = getBounds();

        // From here on, drawing uses coordinates relative to the figure's top-left corner; the
        // final translate undoes this shift.
        graphics.translate(bounds.x, bounds.y);

        if (getIcon() != null) {
            // Centers the icon; e.g. bounds 64x48 and icon 32x32 give a position of (16, 8).
            final int x = bounds.width / 2 - getIconBounds().width / 2;
            final int y = bounds.height / 2 - getIconBounds().height / 2;
            graphics.drawImage(getIcon(), new Point(x, y));
        }

        // Sensor text is drawn before setColorBasedOnSeverity, so it uses the graphics colours in
        // effect when painting started.
        drawSensorLabel(graphics);

        setColorBasedOnSeverity(graphics);

        // When disabled, the name is first drawn one pixel down and right in a light colour, then
        // again in a darker colour on top, giving an embossed look.
        if (!isEnabled()) {
            graphics.translate(1, 1);
            graphics.setForegroundColor(ColorConstants.buttonLightest);
            drawLabel(graphics, bounds);

            graphics.translate(-1, -1);
            graphics.setForegroundColor(ColorConstants.buttonDarker);
        }

        drawLabel(graphics, bounds);

        graphics.setForegroundColor(foregroundColor);
        graphics.setBackgroundColor(backgroundColor);
        graphics.translate(-bounds.x, -bounds.y);
    }

    private void drawLabel(final Graphics graphics, final Rectangle bounds) {

        if (getText() != null && getText().length() > 0) {
            if (isVertical) {
                drawVerticalText(graphics);
            } else {
                final Dimension textSize = getSubStringTextSize();

                int x = getTextLocation().x;
                // Keeps the name at least 5 pixels from the left edge even when the computed text
                // location is further left.
                if (5 > getTextLocation().x) {
                    x = 5;
                }

                // Bottom-aligned: the text baseline box ends at the bottom inset, and fillText
                // fills behind it with the severity background colour.
                graphics.fillText(getSubStringText(getText()), new Point(x,
                        bounds.height - getInsets().bottom - textSize.height));
            }
        }
    }

    private void drawSensorLabel(final Graphics graphics) {

        if (showSensorLabels && sensorText != null) {
            final Dimension textSize = FigureUtilities.getTextExtents(getSubStringText(sensorText), getFont());
            final int x = getBounds().width / 2 - textSize.width / 2;

            if (isVertical) {
                // In vertical mode the name is drawn at the right edge, so the sensor text takes
                // the bottom row; otherwise it sits one text height above the name.
                graphics.fillText(getSubStringText(sensorText),
                        new Point(x, bounds.height - getInsets().bottom - textSize.height));

            } else {
                graphics.fillText(getSubStringText(sensorText), new Point(x, bounds.height - getInsets().bottom
                        - textSize.height - textSize.height));
            }
        }
    }

    /**
     * @param severity
     *            - the severity to set for this label
     */
    public void setSeverity(final Severity severity) {
        this.severity = severity;
    }

    public void setIsLargeIcons(final boolean isLargeIcons) {
        isLargeIcon = isLargeIcons;
    }

    /**
     * @param displayText
     *            - text for this label
     * @param isLabelEnabled
     *            - text should be shown on label
     */
    public void setLabel(final String displayText, final boolean isLabelEnabled) {
        this.isLabelEnabled = isLabelEnabled;
        this.displayText = displayText;

        if (isLabelEnabled) {
            setText(displayText);
        } else {
            setText("");
        }
    }

    public void setSensorLabel(final String text, final boolean showSensorLabels) {
        sensorText = text;
        this.showSensorLabels = showSensorLabels;

        if (!showSensorLabels) {
            // Hidden sensor text is stored as empty, so a clone made afterwards has no sensor text
            // to restore.
            sensorText = "";
        }

        revalidate();
        repaint();
    }

    private void setColorBasedOnSeverity(final Graphics graphics) {

        final ISeverityHelperService severityHelper = (ISeverityHelperService) PlatformUI.getWorkbench().getService(
                ISeverityHelperService.class);

        // The service is looked up on every paint; a bad severity gives white on red, a warning
        // black on yellow, anything else black on white.
        if (severityHelper.isBadSeverity(severity)) {
            graphics.setBackgroundColor(Display.getDefault().getSystemColor(SWT.COLOR_RED));
            graphics.setForegroundColor(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
        } else if (severityHelper.isWarning(severity)) {
            graphics.setBackgroundColor(Display.getDefault().getSystemColor(SWT.COLOR_YELLOW));
            graphics.setForegroundColor(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
        } else {
            graphics.setBackgroundColor(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
            graphics.setForegroundColor(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
        }
    }

    /**
     * Draws the label text rotated, at the right edge of the figure.
     */
    public void drawVerticalText(final Graphics graphics) {
        final int width = getBounds().width;
        final String subStringText = getSubStringText(getText());
        final Dimension textSize = FigureUtilities.getStringExtents(subStringText, getFont());

        // After rotation the text's width runs vertically, so the width is used to center it and
        // is kept at least 5 pixels from the top.
        int y = (getBounds().height / 2) - (textSize.width / 2);

        if (y < 5) {
            y = 5;
        }

        final Point newPoint = new Point(width - getInsets().right - textSize.height, y);
        final Image rotatedImage = Draw2DUtilities.createRotatedImageOfString(subStringText, graphics.getFont(),
                graphics.getForegroundColor(), graphics.getBackgroundColor(), textSize.width);

        graphics.drawImage(rotatedImage, newPoint);
        // The rotated image is created on each paint and disposed right after drawing.
        rotatedImage.dispose();
    }

    public void setIsVerticalText(final boolean isVertical) {
        if (isVertical) {
            setTextPlacement(PositionConstants.EAST);
            setTextAlignment(PositionConstants.CENTER);
        } else {
            setTextPlacement(PositionConstants.SOUTH);
            setTextAlignment(PositionConstants.CENTER);
        }

        this.isVertical = isVertical;
    }

    /**
     * Shortens the text with an ellipsis so that it fits into the label's bounds.
     */
    public String getSubStringText(final String text) {
        String subStringText = text;
        final Dimension preferredSize = FigureUtilities.getStringExtents(text, getFont());

        if (subStringText != null && subStringText.length() > 0) {
            int widthShrink = -1;

            if (!isVertical) {
                // Horizontal text must fit the figure's width and vertical text its height; both
                // allow a 5-pixel margin, e.g. a 120-pixel text in a 100-pixel figure gives a
                // shrink of 25.
                widthShrink = preferredSize.width - getBounds().width + 5;
            }

            else {
                widthShrink = preferredSize.width - getBounds().height + 5;
            }

            if (widthShrink <= 0) {
                return subStringText;
            }

            final Dimension effectiveSize = getTextSize().getExpanded(-widthShrink, 0);
            final Font currentFont = getFont();
            final int dotsWidth = FigureUtilities.getTextWidth(ELLIPSIS, currentFont);

            // Keeps room for at least the ellipsis itself, so the prefix search gets a width that
            // is zero or more.
            if (effectiveSize.width < dotsWidth) {
                effectiveSize.width = dotsWidth;
            }

            final int subStringLength = getLargestSubstringConfinedTo(subStringText, currentFont, effectiveSize.width
                    - dotsWidth);

            subStringText = new String(text.substring(0, subStringLength) + ELLIPSIS);
        }

        return subStringText;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.draw2d.Label#setIcon(org.eclipse.swt.graphics.Image)
     */
    @Override
    public void setIcon(final Image image) {
        displayImage = image;
        super.setIcon(image);
    }

    /**
     * Returns how many leading characters of s fit in availableWidth. Each round steps the guess
     * by the remaining width divided by the average character width, clamps it strictly between
     * the bounds, measures it and narrows the range until the bounds are adjacent. E.g. width 50,
     * average 5, 20 characters: the guess 10 measures 48 and becomes the lower bound, the next
     * guess is forced to 11, measures 53 and becomes the upper bound, so 10 is returned.
     */
    private int getLargestSubstringConfinedTo(final String s, final Font f, final int availableWidth) {
        final FontMetrics metrics = FigureUtilities.getFontMetrics(f);

        final float avg = metrics.getAverageCharWidth();
        final int min = 0;
        final int max = s.length() + 1;

        int guess = 0;
        int guessSize = 0;
        int min1 = min;
        int max1 = max;

        while (max1 - min1 > 1) {
            guess += (int) ((availableWidth - guessSize) / avg);

            if (guess >= max1) {
                guess = max1 - 1;
            }

            if (guess <= min1) {
                guess = min1 + 1;
            }

            guessSize = FigureUtilities.getTextExtents(s.substring(0, guess), f).width;

            if (guessSize < availableWidth) {
                min1 = guess;
            } else {
                max1 = guess;
            }
        }

        return min1;
    }

    @Override
    public Object clone() {
        // Only the fields kept by the setters are copied, each through its setter, so the clone
        // gets the same text placement and text choices.
        final CustomDeviceLabel newLabel = new CustomDeviceLabel();
        newLabel.setSeverity(severity);
        newLabel.setIsLargeIcons(isLargeIcon);
        newLabel.setLabel(displayText, isLabelEnabled);
        newLabel.setIcon(displayImage);
        newLabel.setIsVerticalText(isVertical);
        newLabel.setSensorLabel(sensorText, showSensorLabels);
        return newLabel;
    }
}
