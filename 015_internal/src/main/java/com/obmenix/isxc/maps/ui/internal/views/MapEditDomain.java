/*
 * Extends the GEF edit domain so that double-clicking a single device group in the map viewer
 * switches both the map view and the group view to that group. It then asks the workbench to
 * re-evaluate the edit-mode expression and to refresh the edit-mode command's UI elements in the
 * active window. The default GEF double-click handling runs afterwards in every case.
 */
package com.obmenix.isxc.maps.ui.internal.views;

import com.obmenix.varlib.model.devices.DeviceGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.gef.EditDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.services.IEvaluationService;


/**
 * Custom implementation of EditDomain that overrides doubleclick handing. <br>
 * Double clicking a group in the MapView will switch the map view and the
 * group view to the double clicked group.
 */
public class MapEditDomain extends EditDomain {

	@Override
	public void mouseDoubleClick(MouseEvent mouseEvent, EditPartViewer viewer) {
		List selectedEditParts = viewer.getSelectedEditParts();
		// Only a one-element selection is acted on; with no part or several parts selected, the
		// event goes straight to the superclass.
		if (selectedEditParts.size() == 1) {
			EditPart targetEditPart = (EditPart) selectedEditParts.get(0);
			if (targetEditPart.getModel() instanceof DeviceGroup) {
				IViewPart mapView = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(MapEditorView.ID);
				IViewPart groupView = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(MapEditorView.GROUP_VIEW_ID);
				// Both views must be open in the active page, because findView gives null for a
				// closed view; if either is missing, nothing is synced.
				if (mapView instanceof MapEditorView && groupView != null) {
					StructuredSelection newSelection = new StructuredSelection(targetEditPart.getModel());
					((ISelectionListener) mapView).selectionChanged(null, newSelection);
					mapView.getViewSite().getSelectionProvider().setSelection(newSelection);
					// When the group view's selection provider is a tree viewer, the group's node
					// is revealed and expanded before the selection is set on it.
					if (groupView.getViewSite().getSelectionProvider() instanceof TreeViewer) {
						((TreeViewer)groupView.getViewSite().getSelectionProvider()).reveal(targetEditPart.getModel());
						((TreeViewer)groupView.getViewSite().getSelectionProvider()).setExpandedState(targetEditPart.getModel(), true);
					}
					groupView.getViewSite().getSelectionProvider().setSelection(newSelection);

					//Refresh the current editing mode to reflect the new selected group
					IEvaluationService evalService = (IEvaluationService) PlatformUI.getWorkbench().getAdapter(IEvaluationService.class);
					// Switching groups can change what edit mode allows, so the expression is
					// re-evaluated and the command's elements are refreshed for the active window
					// only.
					evalService.requestEvaluation("com.obmenix.isxc.maps.ui.isEditMode");

					Map filter = new HashMap();
					filter.put("org.eclipse.ui.IWorkbenchWindow", PlatformUI.getWorkbench().getActiveWorkbenchWindow());
					ICommandService commandService = (ICommandService) PlatformUI.getWorkbench().getAdapter(ICommandService.class);
					commandService.refreshElements("com.obmenix.isxc.maps.ui.editMode", filter);
				}
			}
		}
		// Default handling still runs after a group switch.
		super.mouseDoubleClick(mouseEvent, viewer);
	}
}
