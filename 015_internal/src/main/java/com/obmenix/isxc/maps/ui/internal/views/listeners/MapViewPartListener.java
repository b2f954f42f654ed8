/*
 * Tracks map editor views through their workbench lifecycle. partOpened subscribes the view to the
 * event channel, marks it visible, resets its viewer unless a map is selected while edit mode is
 * on, and registers a per-view perspective listener. partClosed undoes these steps and, while the
 * server event handler runs, lets the view check for unsaved changes. Activating a perspective
 * clears the visible flag and runs the same save check.
 */
package com.obmenix.isxc.maps.ui.internal.views.listeners;

import com.obmenix.isxc.eventsystem.ServerEventHandler;
import com.obmenix.isxc.maps.ui.internal.views.MapEditorView;
import com.obmenix.isxc.maps.ui.internal.views.editmode.IEditModeManager;
import com.netbotz.event.EventChannel;

import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;

import java.util.HashMap;
import java.util.Map;

public class MapViewPartListener implements IPartListener2 {
	
	/**
	 * One flag is shared by all views: closing any view or switching perspective sets it false.
	 */
	private boolean partVisible = false;
	
	/**
	 * The map is keyed by view, so partClosed can remove the exact listener that partOpened added
	 * to the window.
	 */
	private final Map<MapEditorView, IPerspectiveListener> perspectiveListeners = new HashMap<MapEditorView, IPerspectiveListener>();
	
	public MapViewPartListener() {}

	public boolean isPartVisible() {
		return partVisible;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPartListener2#partVisible(org.eclipse.ui.IWorkbenchPartReference)
	 */
	@Override
	public void partVisible(IWorkbenchPartReference partReference) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPartListener2#partHidden(org.eclipse.ui.IWorkbenchPartReference)
	 */
	@Override
	public void partHidden(IWorkbenchPartReference partReference) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPartListener2#partActivated(org.eclipse.ui.IWorkbenchPartReference)
	 */
	@Override
	public void partActivated(IWorkbenchPartReference partReference) {		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPartListener2#partBroughtToTop(org.eclipse.ui.IWorkbenchPartReference)
	 */
	@Override
	public void partBroughtToTop(IWorkbenchPartReference partReference) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPartListener2#partClosed(org.eclipse.ui.IWorkbenchPartReference)
	 */
	@Override
	public void partClosed(IWorkbenchPartReference partReference) {
		// Parts that do not adapt to MapEditorView are ignored.
		MapEditorView view = (MapEditorView) partReference.getPart(false).getAdapter(MapEditorView.class);
		if (view != null) {
			EventChannel.getInstance().unsubscribe(view);
			// Removing the entry both fetches and drops the listener, so a second close of the
			// same view finds nothing to remove.
			IPerspectiveListener perspectiveListener = perspectiveListeners.remove(view);
			if (perspectiveListener != null) {
				partReference.getPage().getWorkbenchWindow().removePerspectiveListener(perspectiveListener);
			}
			partVisible = false;
			// The save check runs only while the server event handler exists and is running.
			if (ServerEventHandler.getInstance() != null && ServerEventHandler.getInstance().isRunning()) {
				view.checkIfSaveNeeded(false);
			}
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPartListener2#partDeactivated(org.eclipse.ui.IWorkbenchPartReference)
	 */
	@Override
	public void partDeactivated(IWorkbenchPartReference partReference) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPartListener2#partInputChanged(org.eclipse.ui.IWorkbenchPartReference)
	 */
	@Override
	public void partInputChanged(IWorkbenchPartReference partReference) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPartListener2#partOpened(org.eclipse.ui.IWorkbenchPartReference)
	 */
	@Override
	public void partOpened(IWorkbenchPartReference partReference) {
		final MapEditorView view = (MapEditorView) partReference.getPart(false).getAdapter(MapEditorView.class);
		IEditModeManager editModeManager = PlatformUI.getWorkbench().getService(IEditModeManager.class);
		if (view != null) {
			EventChannel.getInstance().subscribe(view);
			partVisible = true;
			
			// The viewer is kept as is only when a map is selected and edit mode is on; a missing
			// map or edit mode off resets it.
			if (view.getSelectedMap() == null || !editModeManager.getIsEditMode()) {
				view.resetViewer();
			}
			IViewSite site = view.getViewSite();
			if (site != null) {
				IPerspectiveListener perspectiveListener = new IPerspectiveListener() {					
					@Override
					public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspective,
							String changeId) {
					}
					
					@Override
					public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
						if (view != null) {
							// Activating any perspective in this window is treated like hiding the
							// view.
							partVisible = false;
							if (ServerEventHandler.getInstance() != null && ServerEventHandler.getInstance().isRunning()) {
								view.checkIfSaveNeeded(false);								
							}
						}						
					}
				};
				// The listener is stored only when the view has a site; otherwise partClosed finds
				// no listener to remove.
				perspectiveListeners.put(view, perspectiveListener);
				site.getWorkbenchWindow().addPerspectiveListener(perspectiveListener);
			}
		}		
	}	
}
