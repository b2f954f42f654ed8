package com.obmenix.isxc.maps.ui.internal.utils;

import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.handles.MoveHandle;

/**
 * Handle provided for border highlighting.
 * Allows adding custom MoveHandleLocator to display.
 */
public class HighlightMoveHandle extends MoveHandle {

	protected static final int INNER_PAD = 4;
	
	/**
	 * Constructs a HighlightMoveHandle with the given owning edit part.
	 * 
	 * @param owner the owner
	 */
	public HighlightMoveHandle(GraphicalEditPart owner) {
		// The locator places the handle relative to the owner edit part's figure.
		super(owner, new MyMoveHandleLocator(owner.getFigure()));
	}
	
}
