/*
 * Modal, resizable settings dialog that puts the camera-selection composite beside the settings
 * composite, and adds an Apply button before the standard buttons. The selection composite calls
 * selectedCamerasChanged, which enables OK and Apply only when at least one camera is checked and
 * no error message is set, and passes the selection on to the settings composite. OK and Apply
 * both run the settings composite's performOk, but only OK closes the dialog. The error message is
 * recorded locally so that the selection logic can see it.
 */
package com.obmenix.isxc.surveillance.settings.dialogs;

import com.obmenix.isxc.surveillance.settings.Messages;
import com.obmenix.isxc.surveillance.settings.composites.SurveillanceSettingsComposite;
import com.obmenix.isxc.surveillance.settings.composites.SurveillanceSettingsDevicesComposite;
import com.netbotz.surveillance.model.SurveillanceCamera;

import java.util.Collection;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class SurveillanceSettingsDialog extends TitleAreaDialog
{
	private Composite survComp;
	private SurveillanceSettingsComposite survSettingsComp;
	private SurveillanceSettingsDevicesComposite survSettingsDeviceComp;
	
	private final Collection<SurveillanceCamera> surveillanceCameras;

	private Button applyButton;
	private String localErrorMessage;
	
	public SurveillanceSettingsDialog(Shell parentShell, Collection<SurveillanceCamera> surveillanceCameras)
	{
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE | SWT.APPLICATION_MODAL);
		this.surveillanceCameras = surveillanceCameras;
	}
	
	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(Messages.surveillanceSettingsText);
		newShell.setSize(900, 720);
	}
	
	@Override
	protected Control createDialogArea(Composite parent)
	{
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.obmenix.isxc.surveillance.settings.SurveillanceSettingsPropertyPageContextId");
		setTitle(Messages.surveillanceSettingsText);
		setMessage(Messages.surveillanceSettingsMessage);
		setErrorMessage(null);
		
		survComp = new Composite(parent, SWT.NONE);
		survComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout gl = new GridLayout(2, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		survComp.setLayout(gl);
		
		// With an empty camera collection neither child composite is built, so both stay null and
		// every later call guards on that.
		if (!surveillanceCameras.isEmpty())
		{
			// The devices composite is built first, so its initial check-all callback arrives
			// while survSettingsComp is still null and is ignored.
			survSettingsDeviceComp = new SurveillanceSettingsDevicesComposite(survComp, SWT.NONE, surveillanceCameras, this);
			survSettingsComp = new SurveillanceSettingsComposite(survComp,SWT.NONE, surveillanceCameras, this);
		}
		
		return survComp;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		((GridLayout) parent.getLayout()).numColumns++;
		// Built before super adds OK and Cancel, so Apply comes first in the button bar. The
		// column count is raised first to give it a grid cell.
		applyButton = new Button(parent, SWT.PUSH);
		GridData gd2 = new GridData(SWT.END, SWT.CENTER,
				false, false);
		gd2.widthHint = 75;
		applyButton.setLayoutData(gd2);
		applyButton.setText(Messages.apply);
		applyButton.addSelectionListener(new SelectionListener()
		{
			public void widgetSelected(SelectionEvent e)
			{
                // Applies the settings but leaves the dialog open.
                if (survSettingsComp != null)
                    survSettingsComp.performOk();
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {}
		});

		super.createButtonsForButtonBar(parent);
	}
	
	@Override
	protected Control createContents(Composite parent)
	{
		Control control = super.createContents(parent);
		// The license check runs here, once the error message area exists.
		if (survSettingsComp != null)
			survSettingsComp.checkLicenses(survSettingsComp.areAnyCamerasLicensed());
		return control;
	}
	
	/**
	 * Called by the survSettingsDeviceComp when the list of selected cameras changes
	 */
	public void selectedCamerasChanged(Collection<SurveillanceCamera> surveillanceCameras)
	{
		Button okButton = getButton(IDialogConstants.OK_ID);
		// Also guards against calls that come before the buttons or the settings composite exist.
		if (okButton != null && survSettingsComp != null)
		{
			// An empty or null selection, or any current error message, disables both OK and
			// Apply.
			if (surveillanceCameras != null && !surveillanceCameras.isEmpty() && localErrorMessage == null)
			{
				enableOkApply(true);
			}
			else
			{
				enableOkApply(false);
			}

			survSettingsComp.setCameraList(surveillanceCameras);
		}
	}
	
	@Override
	protected void okPressed()
	{
		// Settings are applied before super closes the dialog.
		if (survSettingsComp != null)
			survSettingsComp.performOk();
		super.okPressed();
	}

	/**
	 * Enable (or disable) OK and Apply buttons
	 * @param enable
	 */
	public void enableOkApply(boolean enable)
	{
		Button okButton = getButton(IDialogConstants.OK_ID);
		okButton.setEnabled(enable);
		applyButton.setEnabled(enable);
	}
	
	@Override
	public void setErrorMessage(String newErrorMessage)
	{
		// Kept so that selectedCamerasChanged can keep OK and Apply disabled while an error is
		// shown. Passing null clears it.
		localErrorMessage = newErrorMessage;
		super.setErrorMessage(newErrorMessage);
	}
}
