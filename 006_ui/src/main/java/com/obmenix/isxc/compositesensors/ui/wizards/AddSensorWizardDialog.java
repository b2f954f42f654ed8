package com.obmenix.isxc.compositesensors.ui.wizards;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * The dialog the add sensor wizard runs in. Its callers create it, fetch the wizard's pages and
 * register them as page changing and page changed listeners before opening it.
 */
public class AddSensorWizardDialog extends WizardDialog {

	public AddSensorWizardDialog(Shell parentShell, IWizard wizard) {
		super(parentShell, wizard);
	}
}
