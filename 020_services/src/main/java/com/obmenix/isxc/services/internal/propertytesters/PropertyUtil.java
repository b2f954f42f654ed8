/*
 * Gives property testers the active workbench part seen as a requested type, or null whenever a
 * step of the lookup finds nothing.
 */
package com.obmenix.isxc.services.internal.propertytesters;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Helpers for the property testers.
 */
public final class PropertyUtil {

	private PropertyUtil() {
	}

	/**
	 * Adapts the active part of the active workbench window to the given type.
	 * 
	 * @return the adapter, or null when there is no active part or it does not adapt
	 */
	public static <T> T getActiveAdapter(Class<T> adapter) {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// Without an active window or page there is no active part to adapt.
		if (window == null || window.getActivePage() == null) {
			return null;
		}
		IWorkbenchPart part = window.getActivePage().getActivePart();
		// Adapters.adapt returns the part itself when it already has the type, and otherwise asks
		// its adapters.
		return part == null ? null : Adapters.adapt(part, adapter);
	}
}
