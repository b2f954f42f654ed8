/*
 * Background layer for the map. It draws the current image at the origin when one is set and not
 * disposed. Otherwise, when style is 1, it tiles a small grid image over the area being repainted.
 * After either one, the FreeformLayer's own painting runs.
 */
package com.obmenix.isxc.maps.ui.internal.figures;

import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class MapBackgroundFigure extends FreeformLayer {
    /**
     * Disposal is not managed here; an image disposed elsewhere is skipped at paint time rather
     * than drawn.
     */
    private Image currentImage;
    private int style;
    private static final ImageDescriptor DEFAULT_ICON = AbstractUIPlugin.imageDescriptorFromPlugin("com.obmenix.isxc.maps.ui", //$NON-NLS-1$
            "resources/images/smallgrid.gif"); //$NON-NLS-1$

    public MapBackgroundFigure(final Image currentImage) {
        this.currentImage = currentImage;
    }

    public void setImage(final Image currentImage) {
        this.currentImage = currentImage;
    }

    public void setStyle(final int style) {
        this.style = style;
    }

    @Override
    protected void paintFigure(final Graphics graphics) {

        if (currentImage != null && !currentImage.isDisposed()) {
            graphics.drawImage(currentImage, 0, 0);
            graphics.restoreState();
        } else if (style == 1) { // No background image so we will show the grid but only when
                                 // asked
            final Rectangle clientArea = getClientArea();
            // The grid image is created and disposed on each paint that needs it.
            final Image tileImage = DEFAULT_ICON.createImage();
            // Tile the grid image over the visible area
            paintTiledImage(graphics, clientArea, tileImage);
            tileImage.dispose();
        }
        super.paintFigure(graphics);
    }

    private void paintTiledImage(final Graphics graphics, final Rectangle clientArea, final Image tileImage) {
        int x0 = 0;
        int y0 = 0;
        int x1 = clientArea.width;
        int y1 = clientArea.height;

        final Rectangle imageBounds = new Rectangle(tileImage.getBounds());
        final int iw = imageBounds.width;
        final int ih = imageBounds.height;

        // Only the clipped region is tiled, when there is one; otherwise tiling covers the whole
        // client area starting at the origin.
        final Rectangle clip = graphics.getClip(clientArea);
        if (clip != null) {
            // Snaps the start back to a multiple of the tile size, so tiles line up across
            // separate repaints. For example, a clip x of 37 with 16-pixel tiles starts at 32.
            x0 = clip.x - clip.x % iw;
            y0 = clip.y - clip.y % ih;
            x1 = clip.x + clip.width;
            y1 = clip.y + clip.height;
        }
        for (int y = y0; y < y1; y += ih) {
            for (int x = x0; x < x1; x += iw) {
                graphics.drawImage(tileImage, x, y);
            }
        }
    }
}
