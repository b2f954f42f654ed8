/*
 * Auto-arranges the objects of the selected map with a command built by the map service's command
 * factory. The command is run through the map view's GEF command stack, so it becomes part of the
 * undo history like any other map edit. Nothing happens if the map view is not open.
 */
package com.obmenix.isxc.maps.ui.internal.handlers;

import com.obmenix.isxc.maps.model.ICustomMapObservable;
import com.obmenix.isxc.maps.model.IMapService;
import com.obmenix.isxc.maps.ui.internal.views.MapEditorView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

public class ArrangeObjectsOnMapHandler extends AbstractHandler {

	public static final String ID = "com.obmenix.isxc.map.ui.arrangeObjectsOnMapCommand";//$NON-NLS-1$

	public Object execute(ExecutionEvent event) throws ExecutionException {

		IViewPart findView = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findView("com.obmenix.isxc.maps.ui.mapview");//$NON-NLS-1$
		if (findView instanceof MapEditorView) {
			MapEditorView evp = (MapEditorView) findView;
			ICustomMapObservable customMap = evp.getSelectedMap();
			IMapService mapService = (IMapService) PlatformUI.getWorkbench().getService(IMapService.class);
			Command command = mapService.getCommandFactory().autoArrangeDevicesOnMap(customMap);
			// Running the command through this stack, rather than executing it directly, makes it
			// undoable and makes canUndo true for EditSaveHandler's save-or-revert decision.
			CommandStack commandStack = (CommandStack) findView.getAdapter(CommandStack.class);
			commandStack.execute(command);
		}
		return null;
	}

}
