package com.obmenix.isxc.maps.ui.internal.views;

import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;

/**
 * The map's viewer: a scrolling graphical viewer that takes the view's {@link MapSelectionManager}.
 */
public class MapScrollingGraphicalViewer extends ScrollingGraphicalViewer {
}
