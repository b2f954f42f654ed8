/*
 * Toggles the map view between viewing and edit mode through the shared IEditModeManager service.
 * It also sets the bound menu or toolbar item's label, tooltip and checked state from that mode.
 * Entering edit mode only sets the flag. Leaving it either saves the map, when there are undoable
 * changes and the user agrees, or undoes every command on the map view's stack. In both of those
 * cases the stack is then flushed and marked as saved.
 */
package com.obmenix.isxc.maps.ui.internal.handlers;

import com.obmenix.isxc.maps.model.ICustomMapObservable;
import com.obmenix.isxc.maps.model.IMapService;
import com.obmenix.isxc.maps.ui.internal.Messages;
import com.obmenix.isxc.maps.ui.internal.views.MapEditorView;
import com.obmenix.isxc.maps.ui.internal.views.editmode.IEditModeManager;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.menus.UIElement;

public class EditSaveHandler extends AbstractHandler implements IElementUpdater {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		MapEditorView mapView = (MapEditorView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findView("com.obmenix.isxc.maps.ui.mapview");//$NON-NLS-1$
		IEditModeManager manager = (IEditModeManager) PlatformUI.getWorkbench().getService(IEditModeManager.class);
		IMapService mapService = (IMapService) PlatformUI.getWorkbench().getService(IMapService.class);
		// With no map selected the command does nothing, even in edit mode.
		if (mapView != null && mapView.getSelectedMap() != null) {
			ICustomMapObservable viewerMap = mapView.getSelectedMap();

			if (!manager.getIsEditMode()) {
				manager.setEditMode(true);
			} else {
				CommandStack commandStack = (CommandStack) mapView.getAdapter(CommandStack.class);
				if (commandStack != null) {
					// canUndo is tested first, so the question appears only when something was
					// changed; with no changes the else branch just leaves edit mode.
					if (commandStack.canUndo()
							&& MessageDialog.openQuestion(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
									Messages.saveChangesTitle, Messages.saveMapChangesMessage)) {
						mapService.saveMap(viewerMap);
						manager.setEditMode(false);
					} else {
						manager.setEditMode(false);

						if (commandStack != null) {
							// Undoing command by command takes the map model back to its last
							// saved state.
							while (commandStack.canUndo()) {
								commandStack.undo();
							}
						}
					}
					// Flushing drops undo and redo history so the next edit session starts empty;
					// markSaveLocation makes the stack report no unsaved changes.
					commandStack.flush();
					commandStack.markSaveLocation();
				}
			}
		}
		return null;
	}

	/**
	 * The workbench calls this to refresh items bound to the command; the mode is read at call
	 * time, so the label only changes when the item is refreshed.
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public void updateElement(UIElement element, Map parameters) {

		IEditModeManager manager = (IEditModeManager) PlatformUI.getWorkbench().getService(IEditModeManager.class);
		if (manager.getIsEditMode()) {
			element.setText(Messages.exitEditModeLabel);
			element.setTooltip(Messages.exitEditModeLabel);
			element.setChecked(true);
		} else {
			element.setText(Messages.editMapLabel);
			element.setTooltip(Messages.editMapTooltipLabel);
			element.setChecked(false);
		}
	}
}
