/*
 * Opens the workbench property dialog for map settings, built on a MapSettingsAdaptable wrapping
 * an empty map. It sets the dialog's title, attaches help listeners to the controls of its
 * filtered tree, and brings the map view back to the front once the dialog has been opened.
 */
package com.obmenix.isxc.maps.ui.internal.handlers;

import com.obmenix.isxc.maps.ui.internal.Messages;
import com.obmenix.isxc.maps.ui.internal.propertypages.MapSettingsAdaptable;
import com.obmenix.isxc.widgetutils.HelpUtils;

import java.util.Collections;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.internal.dialogs.FilteredPreferenceDialog;

public class MapSettingsHandler extends AbstractHandler {

	public static final String ID = "com.obmenix.isxc.maps.mapSettingsCommand"; //$NON-NLS-1$

	/**
	 * Opens the map settings property dialog.
	 */

	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The null arguments leave the dialog with no preselected page, no page filter and no page
		// data.
		FilteredPreferenceDialog dialog = (FilteredPreferenceDialog) PreferencesUtil
				.createPropertyDialogOn(PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getShell(),
						new MapSettingsAdaptable(Collections.emptyMap()),
						null, null, null);
		
		dialog.getShell().setText(Messages.mapSettingsMenuLabel);
		
		// The tree sits inside a composite within the FilteredTree, so its grandparent is the
		// filtered tree, whose direct children are handed to HelpUtils.
		FilteredTree tree = (FilteredTree) dialog.getTreeViewer().getTree().getParent().getParent();
		Control[] children = tree.getChildren();
        HelpUtils.addHelpListenerToText(children, dialog);
		
		dialog.open();

		// Showing the view may fail, for example if it cannot be created; the exception is ignored
		// so the command still returns normally.
		try {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.showView("com.obmenix.isxc.maps.ui.mapview");

		} catch (Exception e) {
			// ignore
		}

		return null;
	}

}
