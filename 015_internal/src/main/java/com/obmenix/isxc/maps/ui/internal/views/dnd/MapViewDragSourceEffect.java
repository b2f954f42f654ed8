package com.obmenix.isxc.maps.ui.internal.views.dnd;

import org.eclipse.swt.dnd.DragSourceEffect;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * The look of a drag from the map: the platform's default for the map's canvas.
 */
public class MapViewDragSourceEffect extends DragSourceEffect {

	public MapViewDragSourceEffect(Display display, Control control) {
		super(control);
	}
}
