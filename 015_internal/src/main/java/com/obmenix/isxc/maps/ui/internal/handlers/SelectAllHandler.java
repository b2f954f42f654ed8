/*
 * Selects every top-level item in the map view's graphical viewer by setting the viewer's
 * selection to all children of its contents edit part.
 */
package com.obmenix.isxc.maps.ui.internal.handlers;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * Handler to handle Select All request
 */
public class SelectAllHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ViewPart part = (ViewPart) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getActivePage().findView("com.obmenix.isxc.maps.ui.mapview");
		if (part != null) {
			GraphicalViewer viewer = (GraphicalViewer) part.getAdapter(GraphicalViewer.class);
			if (viewer != null) {
				EditPart contents = viewer.getContents();
				// Only direct children of the contents are taken, so nested edit parts are not
				// selected; an empty list clears the selection.
				List<?> children = contents.getChildren();

				// select the list of items
				viewer.setSelection(new StructuredSelection(children));
			}
		}
		return null;
	}

}
