/*
 * Holds one edit-mode flag and passes each set call to the registered listeners, even when the
 * value does not change.
 */
package com.obmenix.isxc.maps.ui.internal.views.editmode;

import org.eclipse.core.runtime.ListenerList;

public class EditModeManager implements IEditModeManager {

	private boolean isEditMode = false;
	private final ListenerList editModeListeners;

	public EditModeManager() {
		editModeListeners = new ListenerList();
	}

	@Override
	public void addEditModeListener(IEditModeListener editModeListener) {
		editModeListeners.add(editModeListener);
	}

	@Override
	public boolean getIsEditMode() {
		return isEditMode;
	}

	@Override
	public void removeEditModeListener(IEditModeListener editModeListener) {
		editModeListeners.remove(editModeListener);
	}

	@Override
	public void setEditMode(boolean isEditMode) {
		this.isEditMode = isEditMode;
		// getListeners returns an array copy, so listeners may add or remove themselves during
		// notification.
		for (Object obj : editModeListeners.getListeners()) {
			if (obj instanceof IEditModeListener) {
				((IEditModeListener) obj).stateChanged(isEditMode);
			}
		}
	}
}
