package com.obmenix.isxc.maps.ui.internal.utils;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.handles.MoveHandleLocator;

/**
 * Places a move handle a few pixels around its reference figure, so the highlight border frames the
 * icon instead of covering it.
 */
public class MyMoveHandleLocator extends MoveHandleLocator {

	public MyMoveHandleLocator(IFigure reference) {
		super(reference);
	}

	@Override
	public void relocate(IFigure target) {
		Rectangle bounds = getReference().getBounds().getCopy();
		getReference().translateToAbsolute(bounds);
		target.translateToRelative(bounds);
		bounds.expand(HighlightMoveHandle.INNER_PAD, HighlightMoveHandle.INNER_PAD);
		target.setBounds(bounds);
	}
}
