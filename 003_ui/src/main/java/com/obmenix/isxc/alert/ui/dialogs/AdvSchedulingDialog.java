/*
 * Resizable, application-modal dialog that hosts an AdvSchedulingComposite for editing a schedule
 * string. Callers seed the value with setSchedule before opening and read the result with
 * getSchedule. The title given to the constructor also selects which help context is attached.
 */
package com.obmenix.isxc.alert.ui.dialogs;

import com.obmenix.isxc.alert.ui.Messages;
import com.obmenix.isxc.alert.ui.composites.actions.AdvSchedulingComposite;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class AdvSchedulingDialog extends TitleAreaDialog {

    private static final String EMPTY = ""; //$NON-NLS-1$
    private AdvSchedulingComposite composite;
    private String title;
    private String schedule;

    public AdvSchedulingDialog(Shell parentShell) {
        this(parentShell, Messages.advancedSchedulingDialog);
    }

    public AdvSchedulingDialog(Shell parentShell, String title) {
        super(parentShell);
        // The shell style starts from the parent shell's style bits and adds resizing and
        // application modality.
        setShellStyle(parentShell.getStyle() | SWT.RESIZE | SWT.APPLICATION_MODAL);
        this.title = title;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(title == null ? EMPTY : title);
    }

    @Override
    protected Control createContents(Composite parent) {
        Control tmp = super.createContents(parent);
        // The title picks the help context: the two alert scheduling titles each get their own
        // context, and any other title, the default one included, gets the surveillance context.
        if(title.equals(Messages.advancedAlertActionSchedulingDialog)) {
            PlatformUI.getWorkbench().getHelpSystem()
                    .setHelp(parent, "com.obmenix.isxc.alert.ui." //$NON-NLS-1$
                    + "ActionAdvSchedulingDialogContextId"); //$NON-NLS-1$
        }
        else if(title.equals(Messages.advancedThresholdSchedulingDialog)) {
            PlatformUI.getWorkbench().getHelpSystem()
                    .setHelp(parent, "com.obmenix.isxc.alert.ui." //$NON-NLS-1$
                    + "ThresholdAdvSchedulingDialogContextId"); //$NON-NLS-1$
        }
        else {
            PlatformUI.getWorkbench().getHelpSystem()
                    .setHelp(parent, "com.obmenix.isxc.surveillance.settings." //$NON-NLS-1$
                    + "SurveillanceAdvSchedulingDialogContextId"); //$NON-NLS-1$
                    
        }
        setHelpAvailable(true);
        // Title and message are set after super.createContents, because that is where the title
        // area is created.
        setTitle(Messages.advancedSchedulingDialogTitle);
        setMessage(Messages.advancedSchedulingDialogMessage);
        
        return tmp;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite comp = (Composite) super.createDialogArea(parent);
        // The composite reads the schedule only here, so setSchedule must be called before the
        // dialog opens to affect what is shown.
        composite = new AdvSchedulingComposite(comp, schedule);
        return composite;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    public String getSchedule() {
        // Until the dialog area exists, this returns the value given to setSchedule; afterwards it
        // returns whatever the composite holds.
        return composite == null ? schedule : composite.getSchedule();
    }
}
