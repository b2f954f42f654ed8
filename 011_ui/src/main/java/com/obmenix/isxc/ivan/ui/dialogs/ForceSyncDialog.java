/*
 * Asks the user to confirm a forced IVAN sync and, on confirmation, runs
 * IIvanService.forceIvanSync under a busy cursor. The outcome is kept in the syncSuccess field,
 * because the anonymous runnable cannot assign a local variable. On success the user is told the
 * sync started, the service is asked for fresh IVAN info, and the dialog closes. On failure,
 * whether the service returned false or the run threw, an error box is shown and the dialog stays
 * open. The Yes button uses YES_ID, which Dialog's default button handling does not map to
 * okPressed, so its own listener calls okPressed directly.
 */
package com.obmenix.isxc.ivan.ui.dialogs;

import com.obmenix.isxc.ivan.ui.Messages;
import com.obmenix.isxc.ivan.ui.model.IIvanService;
import com.obmenix.isxc.widgetutils.WidgetUtils;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Asks the user if they want to send a sync command to IVAN, starts the sync if needed
 */
public class ForceSyncDialog extends TrayDialog {

	/* Describes if the sync command was successful */
	private boolean syncSuccess = false;
	
	/* Services */
	private final IIvanService ivanService = (IIvanService) PlatformUI.getWorkbench()
			.getService(IIvanService.class);

	/**
	 * Create a new dialog using the specified shell
	 * 
	 * @param parentShell
	 *            The shell that opened the dialog
	 */
	public ForceSyncDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets
	 * .Shell)
	 */
	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText(Messages.syncButtonLabel);
		super.configureShell(newShell);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#getInitialSize()
	 */
	@Override
	protected Point getInitialSize() {
		// Width is fixed at 500 pixels and the height is computed for that width, so the wrapped
		// question label decides how tall the dialog opens.
		return this.getShell().computeSize(500, SWT.DEFAULT, true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets
	 * .Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// Must be set here, before the button bar is created, for TrayDialog to leave out the help
		// button.
		setHelpAvailable(false);
		Composite comp = (Composite) super.createDialogArea(parent);

		Composite syncComp = new Composite(comp, SWT.NONE);
		syncComp.setLayout(new GridLayout(1, false));
		syncComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// Sync Message
		Label syncMessage = new Label(syncComp, SWT.WRAP | SWT.READ_ONLY);
		// SWT.WRAP together with the fixed width from getInitialSize lets long translated
		// questions wrap onto several lines instead of widening the shell.
		syncMessage.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		syncMessage.setText(Messages.syncButtonQuestion);
		
		// Pack the components
		comp.pack();

		// Put blue border on components
		WidgetUtils.addTabHighlighting(parent);

		return comp;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Both buttons are created with the default flag set, and each call makes its button the
		// shell default, so Cancel, created last, ends up as the default button.
		Button yesButton = createButton(parent,
				IDialogConstants.YES_ID, Messages.syncButtonLabel, true);
		yesButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// Dialog's built-in handler only reacts to OK_ID and CANCEL_ID, so this listener
				// is what actually starts the sync for YES_ID.
				okPressed();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		Button noButton = createButton(parent,
				IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, true);
		noButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				close();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	@Override
	protected void okPressed() {
		// busyCursorWhile runs the runnable off the UI thread, shows a busy cursor, and switches
		// to a progress dialog if the work takes a while; an exception from the run reaches the
		// catch below.
		try {
			PlatformUI.getWorkbench().getProgressService()
					.busyCursorWhile(new IRunnableWithProgress() {

						@Override
						public void run(IProgressMonitor monitor)
								throws InvocationTargetException,
								InterruptedException {
							// The result is written to the field so it is still available after
							// the runnable returns; if forceIvanSync throws, the field keeps its
							// previous value.
							syncSuccess = ivanService.forceIvanSync();
						}
					});
		} catch (Exception e) {
			// Error occured, alert user
			MessageDialog.openError(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow()
							.getShell(), Messages.syncErrorTitle,
							Messages.syncErrorMessage);
		}

		// Checked after the try block, so it also covers the case where the runnable completed but
		// the service returned false.
		if (!syncSuccess) {
			// Alert the user an error occurred
			MessageDialog.openError(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow()
							.getShell(), Messages.syncErrorTitle,
							Messages.syncErrorMessage);
		} else {
			// Alert the user the sync was started
			MessageDialog.openInformation(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow()
							.getShell(), Messages.syncStartedTitle,
							Messages.syncStartedMessage);
			// Requested only after a sync has been started, so that the status shown afterwards
			// includes the result of the sync.
			ivanService.getLatestIvanInfo();
			// super.close is used instead of okPressed from the parent class, so the dialog closes
			// without Dialog's own OK handling running again.
			super.close();
		}
	}

}
