/*
 * Zooms the active view part in by one level using the ZoomManager it supplies through its
 * adapter.
 */
package com.obmenix.isxc.maps.ui.internal.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * Handler to Zoom In handler
 */
public class ZoomInHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ViewPart part = (ViewPart) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();
		if (part != null) {
		 	ZoomManager manager = (ZoomManager) part.getAdapter(ZoomManager.class);
		 	// canZoomIn is false once the manager is at its highest zoom level, so the step is
		 	// skipped rather than attempted.
		 	if (manager != null && manager.canZoomIn()) {
		 		manager.zoomIn();
            }
		}
		return null;
	}

}
