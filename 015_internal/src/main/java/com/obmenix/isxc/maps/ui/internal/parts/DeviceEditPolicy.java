package com.obmenix.isxc.maps.ui.internal.parts;

import java.util.Collections;
import java.util.List;

import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.editpolicies.NonResizableEditPolicy;

import com.obmenix.isxc.maps.ui.internal.utils.HighlightMoveHandle;

/**
 * The policy of an object on the map: it may be moved, not resized, and shows its selection as a
 * border around its icon.
 */
public class DeviceEditPolicy extends NonResizableEditPolicy {

	@Override
	protected List createSelectionHandles() {
		return Collections.singletonList(new HighlightMoveHandle((GraphicalEditPart) getHost()));
	}
}
