/*
 * Dialog that picks a DeviceImageSet for one device. createDialogArea fetches the offered sets
 * synchronously and fills a read-only combo. It also preselects the device's current set and shows
 * a preview image that follows the selection. okPressed sends the choice with
 * SetDeviceImageSetRequester and closes only when the send succeeds.
 */
package com.obmenix.isxc.device.ui.dialogs;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

import com.obmenix.isxc.device.model.device.IDeviceHelperService;
import com.obmenix.isxc.device.ui.internal.Messages;
import com.obmenix.isxc.device.ui.internal.requesters.DeviceImageSetListRequester;
import com.obmenix.isxc.device.ui.internal.requesters.SetDeviceImageSetRequester;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceImageSet;

/**
 * Chooses the kind of device a device is shown as: one of the image sets the server offers, with a
 * preview. OK saves the choice on the server.
 */
public class DeviceTypeSettingsDialog extends TitleAreaDialog {

	private final Device				device;
	/**
	 * Looked up when the dialog is constructed, so the workbench must be running by then.
	 */
	private final IDeviceHelperService	helper	= PlatformUI.getWorkbench().getService(IDeviceHelperService.class);
	private ComboViewer					imageSets;
	private Label						preview;

	public DeviceTypeSettingsDialog(Shell parentShell, Device device) {
		super(parentShell);
		this.device = device;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.deviceTypeDialogTitle);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		setTitle(Messages.deviceTypeDialogTitle);
		// The message is bound with the device's label, so its text carries a {0} placeholder.
		setMessage(NLS.bind(Messages.deviceTypeDialogMessage, helper.getLabel(device)));
		Composite contents = new Composite(area, SWT.NONE);
		// Three columns hold the caption, the combo and the preview image on one row.
		contents.setLayout(new GridLayout(3, false));
		contents.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		new Label(contents, SWT.NONE).setText(Messages.deviceTypeLabel);
		imageSets = new ComboViewer(contents, SWT.READ_ONLY);
		imageSets.setContentProvider(ArrayContentProvider.getInstance());
		imageSets.setLabelProvider(new LabelProvider());
		preview = new Label(contents, SWT.NONE);
		// Until a set is chosen, the preview is the device's image with no set given.
		preview.setImage(helper.getImage(device, null, true));
		// Also fires for the preselection below, so the preview shows the current set as soon as
		// the dialog opens.
		imageSets.addSelectionChangedListener(event -> preview.setImage(helper.getImage(device, selected(), true)));
		DeviceImageSetListRequester req = new DeviceImageSetListRequester();
		// The request runs on the calling thread, so the dialog area is built only after the
		// server answers.
		if (req.run()) {
			imageSets.setInput(req.getImageSets());
			// A device whose image set id matches none of the offered sets opens with nothing
			// selected.
			req.getImageSets().stream().filter(set -> set.getId().equals(device.getImageSetId())).findFirst()
					.ifPresent(set -> imageSets.setSelection(new StructuredSelection(set)));
		} else {
			// On failure the combo stays empty, and OK then closes without saving anything.
			setErrorMessage(Messages.deviceTypeLoadFailed);
		}
		return area;
	}

	private DeviceImageSet selected() {
		// Gives null when nothing is selected.
		return (DeviceImageSet) ((IStructuredSelection) imageSets.getSelection()).getFirstElement();
	}

	@Override
	protected void okPressed() {
		DeviceImageSet imageSet = selected();
		// With no selection the dialog closes without any request. A failed save keeps it open
		// with an error, so the user can retry or cancel.
		if (imageSet == null || new SetDeviceImageSetRequester(device, imageSet).run()) {
			super.okPressed();
		} else {
			setErrorMessage(Messages.deviceTypeSaveFailed);
		}
	}
}
