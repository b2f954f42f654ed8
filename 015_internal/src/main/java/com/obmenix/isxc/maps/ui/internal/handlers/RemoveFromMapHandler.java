/*
 * Removes objects from the map shown in the map view as one undoable command. It runs only when
 * the evaluation context's default variable is a collection and the map view is a MapEditorView.
 * The objects to remove come from the map view's own selection. The map service's command factory
 * turns them into a command for the view's selected map, and the view's command stack executes it.
 */
package com.obmenix.isxc.maps.ui.internal.handlers;

import com.obmenix.isxc.maps.model.IMapService;
import com.obmenix.isxc.maps.ui.internal.views.MapEditorView;
import com.obmenix.varlib.impl.PersistentImpl;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

/**
 * Handler to handle Remove From Map action selected
 * 
 */
public class RemoveFromMapHandler extends AbstractHandler {

	public Object execute(final ExecutionEvent event) throws ExecutionException {
		// The default variable of the evaluation context carries the current selection as a
		// collection when the handler is invoked with one.
		IEvaluationContext applicationContext = (IEvaluationContext) event.getApplicationContext();
		Object defaultVariable = applicationContext.getDefaultVariable();
		if (defaultVariable instanceof Collection) {
			@SuppressWarnings("unchecked")
			Collection<Object> collect = (Collection<Object>) defaultVariable;
			Collection<Object> selectedDevices = new ArrayList<Object>();
			for (Object o : collect) {
				// filter out the non-persistent objects
				if (o instanceof PersistentImpl) {
					selectedDevices.add(o);
				}
			}
			IViewPart sourceViewer = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.findView("com.obmenix.isxc.maps.ui.mapview");
			if (sourceViewer instanceof MapEditorView) {
				// the objects to remove are taken from the map view's selection
				MapEditorView mapEditorView = (MapEditorView) sourceViewer;
				StructuredSelection selection = (StructuredSelection) sourceViewer.getViewSite().getSelectionProvider()
						.getSelection();
				IMapService mapService = (IMapService) PlatformUI.getWorkbench().getService(IMapService.class);
				Command command = mapService.getCommandFactory()
						.removeObjectFromMap(mapEditorView.getSelectedMap(), selection.toList());
				CommandStack c = (CommandStack) sourceViewer.getAdapter(CommandStack.class);
				// Executing through the stack rather than on the command directly records it, so
				// the undo and redo handlers can reverse and reapply the removal.
				c.execute(command);
			}
		}

		return null;

	}
}
