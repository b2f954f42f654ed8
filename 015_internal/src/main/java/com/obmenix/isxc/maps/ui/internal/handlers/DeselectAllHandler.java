/*
 * Clears the selection in the map view's graphical viewer by giving it an empty structured
 * selection. Nothing happens if the view is not open or does not adapt to a GraphicalViewer.
 */
package com.obmenix.isxc.maps.ui.internal.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public class DeselectAllHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {

		ViewPart viewPart = (ViewPart) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findView("com.obmenix.isxc.maps.ui.mapview");//$NON-NLS-1$
		if (viewPart != null) {
			GraphicalViewer graphicalViewer = (GraphicalViewer) viewPart.getAdapter(GraphicalViewer.class);
			if (graphicalViewer != null) {
				graphicalViewer.setSelection(new StructuredSelection());
			}
		}
		return null;
	}

}
