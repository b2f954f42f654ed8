/*
 * Saves the map selected in the map view through the map service, then resets the view's command
 * stack so the save becomes its clean point. Nothing happens when the view is absent, has no
 * selected map, or supplies no command stack.
 */
package com.obmenix.isxc.maps.ui.internal.handlers;

import com.obmenix.isxc.maps.model.ICustomMapObservable;
import com.obmenix.isxc.maps.model.IMapService;
import com.obmenix.isxc.maps.ui.internal.views.MapEditorView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.ui.PlatformUI;

/**
 * Handler to handle Save Map request.
 */
public class SaveMapHandler extends AbstractHandler implements IHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// get the view part
		MapEditorView mapView = (MapEditorView) PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage()
				.findView("com.obmenix.isxc.maps.ui.mapview");
		IMapService mapService = (IMapService) PlatformUI.getWorkbench()
				.getService(IMapService.class);

		// get the custom map observable
		if (mapView != null && mapView.getSelectedMap() != null) {
			CommandStack stack = (CommandStack) mapView
					.getAdapter(CommandStack.class);
			if (stack != null) {
				// get the map
				ICustomMapObservable viewerMap = mapView.getSelectedMap();
				mapService.saveMap(viewerMap);
				// flush empties the undo and redo history, so the saved state cannot be undone;
				// markSaveLocation then records this point so the stack reports no unsaved
				// changes.
				stack.flush();
				// mark saved
				stack.markSaveLocation();
			}
		}

		return null;
	}
}
