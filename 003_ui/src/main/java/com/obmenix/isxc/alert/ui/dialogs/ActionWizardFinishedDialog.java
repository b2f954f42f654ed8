/*
 * Offers a three-way choice after an alert action has been configured and acts on it when OK is
 * pressed: start a new action wizard, move to the alert profile wizard, or just close. create
 * fills in the title area, createDialogArea builds the radio buttons, and okPressed reads them,
 * opens the chosen wizard as a non-blocking dialog on the workbench window, then closes this
 * dialog.
 */
package com.obmenix.isxc.alert.ui.dialogs;

import com.obmenix.isxc.alert.ui.Messages;
import com.obmenix.isxc.alert.ui.wizards.AlertActionWizard;
import com.obmenix.isxc.alert.ui.wizards.AlertProfileWizard;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog that is shown when an Alert Action is finished being configured.
 * This dialog allows the user to pick which flow they want.
 */
public class ActionWizardFinishedDialog extends TitleAreaDialog {

    /**
     * SWT keeps radio buttons in one parent mutually exclusive, so okPressed sees at most one of
     * these selected.
     */
    private Button anotherActionButton;
    private Button gotoProfilesButton;
    private Button closeButton;

    public ActionWizardFinishedDialog(Shell parentShell) {
        super(parentShell);
    }
    
    @Override
    public void create() {
        // The title area controls are built inside super.create, so the title, message and shell
        // text are set only after it returns.
        super.create();
        
        setMessage(Messages.selectNextActionMoveMessage);
        setTitle(Messages.selectNextMoveTitle);
        getShell().setText(Messages.selectNextMoveTitle);
    }
    
    @Override
    protected Control createDialogArea(Composite parent) {
        // Binds this dialog's area to its help context; setHelpAvailable then shows the help
        // button.
        PlatformUI.getWorkbench().getHelpSystem()
                    .setHelp(parent, "com.obmenix.isxc.alert.ui." //$NON-NLS-1$
                    + "ActionWizardFinishedDialogContextId"); //$NON-NLS-1$
        setHelpAvailable(true);
        
        Composite contentsCmp = new Composite(parent, SWT.NONE);
        contentsCmp.setLayout(new GridLayout(1, false));
        contentsCmp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        Group radioButtonGroup = new Group(contentsCmp, SWT.NONE);
        radioButtonGroup.setLayout(new GridLayout(1, false));
        radioButtonGroup.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));
        
        anotherActionButton = new Button(radioButtonGroup, SWT.RADIO);
        anotherActionButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        anotherActionButton.setText(Messages.configAnotherActionText);
        // Preselecting this option means that pressing OK without changing anything starts another
        // action wizard.
        anotherActionButton.setSelection(true);
        
        gotoProfilesButton = new Button(radioButtonGroup, SWT.RADIO);
        gotoProfilesButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        gotoProfilesButton.setText(Messages.gotoProfilesConfigText);
        
        closeButton = new Button(radioButtonGroup, SWT.RADIO);
        closeButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        closeButton.setText(Messages.doNothingText);
        
        return contentsCmp;
    }
    
    @Override
    protected void okPressed() {
        // The close option has no branch of its own: it falls through to super.okPressed, which
        // just closes the dialog.
        if (anotherActionButton.getSelection()) {
            AlertActionWizard alertActionsWizard = new AlertActionWizard();
            // The wizard is parented to the active workbench window rather than to this dialog,
            // because this dialog is closed right after by super.okPressed.
            WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench()
                    .getActiveWorkbenchWindow().getShell(), alertActionsWizard);
            dialog.create();
            // The wizard is registered as both page-changing and page-changed listener on the
            // dialog so it can react when pages move.
            dialog.addPageChangingListener(alertActionsWizard);
            dialog.addPageChangedListener(alertActionsWizard);
            // With blocking off, open returns at once, which lets this dialog close while the
            // wizard stays up.
            dialog.setBlockOnOpen(false);
            dialog.open();
        }
        else if (gotoProfilesButton.getSelection()) {
            AlertProfileWizard alertProfileWizard = new AlertProfileWizard();
            WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench()
                    .getActiveWorkbenchWindow().getShell(), alertProfileWizard);
            dialog.create();
            dialog.addPageChangingListener(alertProfileWizard);
            dialog.setBlockOnOpen(false);
            dialog.open();
        }
        
        super.okPressed();
    }
}
