/*
 * Starts a drag from the map carrying the model objects of the selected edit parts, passed through
 * the shared local selection transfer. dragStart fills the transfer, dragSetData copies it into
 * the event, and dragFinished clears it, so for one drag they must run in that order.
 */
package com.obmenix.isxc.maps.ui.internal.views.dnd;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.util.TransferDragSourceListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;

/**
 * Drags the objects selected on the map (their model objects) as a local selection.
 */
public class MapViewTransferDragSourceListener implements TransferDragSourceListener {

	private final EditPartViewer	viewer;

	public MapViewTransferDragSourceListener(EditPartViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public Transfer getTransfer() {
		return LocalSelectionTransfer.getTransfer();
	}

	@Override
	public void dragStart(DragSourceEvent event) {
		List<Object> models = new ArrayList<Object>();
		for (Object part : viewer.getSelectedEditParts()) {
			// The viewer returns a raw list, hence the cast, and each edit part contributes its
			// model rather than itself.
			models.add(((EditPart) part).getModel());
		}
		// An empty selection cancels the drag.
		event.doit = !models.isEmpty();
		LocalSelectionTransfer.getTransfer().setSelection(new StructuredSelection(models));
	}

	@Override
	public void dragSetData(DragSourceEvent event) {
		event.data = LocalSelectionTransfer.getTransfer().getSelection();
	}

	@Override
	public void dragFinished(DragSourceEvent event) {
		// Cleared so that a later drop cannot read this drag's objects.
		LocalSelectionTransfer.getTransfer().setSelection(null);
	}
}
