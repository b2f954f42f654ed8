/*
 * Edits one existing alert action for a single bot. createDialogArea finds the action's class
 * definition in the alert actions service, picks the editor composite that matches the action
 * class id, and fills it from the action. okPressed writes the composite's values back into the
 * same action object and saves it for the bot through the service. Because the action object is
 * changed in place, the caller sees the edited values after OK.
 */
package com.obmenix.isxc.alert.ui.dialogs;

import com.obmenix.isxc.alert.model.IAlertActionsService;
import com.obmenix.isxc.alert.ui.Messages;
import com.obmenix.isxc.alert.ui.composites.actions.ActivateOutputButtonComposite;
import com.obmenix.isxc.alert.ui.composites.actions.BaseActionComposite;
import com.obmenix.isxc.alert.ui.composites.actions.EmailActionComposite;
import com.obmenix.isxc.alert.ui.composites.actions.FtpPostActionComposite;
import com.obmenix.isxc.alert.ui.composites.actions.HttpPostActionComposite;
import com.obmenix.isxc.alert.ui.composites.actions.SMSEmailActionComposite;
import com.obmenix.isxc.alert.ui.composites.actions.SetSwitchOutputStateComposite;
import com.obmenix.isxc.alert.ui.composites.actions.SnmpV1ActionComposite;
import com.obmenix.isxc.alert.ui.composites.actions.SnmpV3ActionComposite;
import com.obmenix.isxc.alert.ui.composites.actions.WirelessSMSActionComposite;
import com.obmenix.varlib.model.devices.Bot;
import com.netbotz.parser.variable.NbAlertAction;
import com.netbotz.parser.variable.NbAlertActionClass;
import com.netbotz.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class AlertActionDialog extends TitleAreaDialog {

    /**
     * Supplied by the caller and modified in place by okPressed through configureActionParams.
     */
    private final NbAlertAction alertAction;
    private BaseActionComposite actionComp;
    private final IAlertActionsService actionsModel;
    /**
     * The single bot whose action is edited; it is handed to the composite and also paired with
     * the action when saving.
     */
    private final Bot bot;

    public AlertActionDialog(Shell parentShell, NbAlertAction alertAction,
            Bot bot) {
        super(parentShell);
        // The style starts from the parent shell's bits and adds resizing and application
        // modality.
        setShellStyle(parentShell.getStyle() | SWT.RESIZE | SWT.APPLICATION_MODAL);
        this.alertAction = alertAction;
        this.bot = bot;

        // The service is looked up once from the workbench and is used both to list action classes
        // and to save.
        actionsModel = (IAlertActionsService) PlatformUI.getWorkbench().
                getService(IAlertActionsService.class);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);

        newShell.setText(Messages.viewActionButton);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // This composite, not the action composite, is returned, so it remains the dialog area
        // even when no branch matches.
        Composite comp = new Composite(parent, SWT.NONE);
        comp.setLayout(new GridLayout(1, false));
        comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // Linear search of the service's action classes by id; if none matches, curActionClass
        // stays null and is still passed to the chosen composite.
        NbAlertActionClass curActionClass = null;
        Set<NbAlertActionClass> actionClasses = actionsModel.
                getActionClasses();
        for(NbAlertActionClass actionClass : actionClasses) {
            if(actionClass.getId().equals(alertAction.getActionClassId())) {
                curActionClass = actionClass;
                break;
            }
        }

        // The composites work on a list of bots, so this dialog wraps its single bot in a
        // one-element list.
        List<Bot> botList = new ArrayList<Bot>();
        botList.add(bot);

        // Init the appropriate action composite and its help context id.
        if(alertAction.getActionClassId().
                equals("nbAlertActCls_nbSendEmail")) { //$NON-NLS-1$

            // Each branch sets the title, message, composite and help context for one action class
            // id. An id that no branch matches leaves actionComp null, so the dialog shows an
            // empty area and OK saves the action unchanged.
            setTitle(Messages.sendEmailActionLabel);
            setMessage(Messages.configureSingleEmailAddress);
            actionComp = new EmailActionComposite(comp, SWT.NONE,
                    curActionClass);
            // The email, FTP and HTTP composites get the bot list through setBotList after
            // construction; the other composites take it as a constructor argument.
            actionComp.setBotList(botList);
            // The help context is bound to the parent composite, and setHelpAvailable shows the
            // help button.
            PlatformUI.getWorkbench().getHelpSystem()
                    .setHelp(parent, "com.obmenix.isxc.alert.ui." //$NON-NLS-1$
                    + "AlertActionWizard_EmailActionConfigPage_ContextId"); //$NON-NLS-1$
            setHelpAvailable(true);

        }
        else if(alertAction.getActionClassId().
                equals("nbAlertActCls_nbSendSMSEmail")) { //$NON-NLS-1$

            setTitle(Messages.smsEmailActionDisplayLabel);
            setMessage(Messages.configureSingleEmailAddress);
            // This composite takes the bot list in its constructor, so no setBotList call follows.
            actionComp = new SMSEmailActionComposite(
                    comp,
                    SWT.NONE,
                    curActionClass,
                    botList);
            PlatformUI.getWorkbench().getHelpSystem()
                    .setHelp(parent, "com.obmenix.isxc.alert.ui." //$NON-NLS-1$
                    + "AlertActionWizard_SMSEmailActionConfigPage_ContextId"); //$NON-NLS-1$
            setHelpAvailable(true);

        }
        else if(alertAction.getActionClassId().
                equals("nbAlertActCls_nbSendFTPAlert")) { //$NON-NLS-1$

            setTitle(Messages.ftpPostActionDisplayLabel);
            setMessage(Messages.configureSingleFtpPost);
            actionComp = new FtpPostActionComposite(comp, SWT.NONE,
                    curActionClass);
            actionComp.setBotList(botList);
            PlatformUI.getWorkbench().getHelpSystem()
                    .setHelp(parent, "com.obmenix.isxc.alert.ui." //$NON-NLS-1$
                    + "AlertActionWizard_FtpPostActionConfigPage_ContextId"); //$NON-NLS-1$
            setHelpAvailable(true);

        }
        else if(alertAction.getActionClassId().
                equals("nbAlertActCls_nbSendHTTP")) { //$NON-NLS-1$

            setTitle(Messages.httpPostActionDisplayLabel);
            setMessage(Messages.configureSingleHttpPost);
            actionComp = new HttpPostActionComposite(comp, SWT.NONE,
                    curActionClass);
            actionComp.setBotList(botList);
            PlatformUI.getWorkbench().getHelpSystem()
                    .setHelp(parent, "com.obmenix.isxc.alert.ui." //$NON-NLS-1$
                    + "AlertActionWizard_HttpPostActionConfigPage_ContextId"); //$NON-NLS-1$
            setHelpAvailable(true);

        }
        else if(alertAction.getActionClassId().
                equals("nbAlertActCls_nbSetSwitchOut")) { //$NON-NLS-1$

            setTitle(Messages.switchOutputStateDisplayLabel);
            setMessage(Messages.configureSingleSetSwitchOutput);
            actionComp =
                    new SetSwitchOutputStateComposite(comp, SWT.NONE,
                    curActionClass, botList);
            PlatformUI.getWorkbench().getHelpSystem()
                    .setHelp(parent, "com.obmenix.isxc.alert.ui." //$NON-NLS-1$
                    + "AlertActionWizard_SetSwitchOutputStateConfigPage_ContextId"); //$NON-NLS-1$
            setHelpAvailable(true);

        }
        else if(alertAction.getActionClassId().
                equals("nbAlertActCls_nbSendSNMPV1Trap")) { //$NON-NLS-1$

            setTitle(Messages.snmpV1ActionDisplayLabel);
            setMessage(Messages.configureSingleSNMPV1Trap);
            actionComp = new SnmpV1ActionComposite(comp, SWT.NONE,
                    curActionClass, botList);
            PlatformUI.getWorkbench().getHelpSystem()
                    .setHelp(parent, "com.obmenix.isxc.alert.ui." //$NON-NLS-1$
                    + "AlertActionWizard_SnmpV1ActionConfigPage_ContextId"); //$NON-NLS-1$
            setHelpAvailable(true);

        }
        else if(alertAction.getActionClassId().
                equals("nbAlertActCls_nbSendSNMPV3Inform")) { //$NON-NLS-1$

            setTitle(Messages.snmpV3ActionDisplayLabel);
            setMessage(Messages.configureSingleSNMPV3Inform);
            actionComp = new SnmpV3ActionComposite(comp, SWT.NONE,
                    curActionClass, botList);
            PlatformUI.getWorkbench().getHelpSystem()
                    .setHelp(parent, "com.obmenix.isxc.alert.ui." //$NON-NLS-1$
                    + "AlertActionWizard_SnmpV3ActionConfigPage_ContextId"); //$NON-NLS-1$
            setHelpAvailable(true);

        }
        else if(alertAction.getActionClassId().
                equals("nbAlertActCls_nbActButtonOut")) { //$NON-NLS-1$

            setTitle(Messages.activateOutputButtonDisplayLabel);
            setMessage(Messages.configureSingleActivateOutputButton);
            actionComp = new ActivateOutputButtonComposite(comp, SWT.NONE,
                    curActionClass, botList);
            PlatformUI.getWorkbench().getHelpSystem()
                    .setHelp(parent, "com.obmenix.isxc.alert.ui." //$NON-NLS-1$
                    + "AlertActionWizard_ActivateOutputButtonConfigPage_ContextId"); //$NON-NLS-1$
            setHelpAvailable(true);

        }
        else if(alertAction.getActionClassId().
                equals("nbAlertActCls_nbSendWirelessSMS")) { //$NON-NLS-1$

            setTitle(Messages.wirelessSMSDisplayLabel);
            setMessage(Messages.configureSingleWirelessSMS);
            actionComp = new WirelessSMSActionComposite(comp, SWT.NONE,
                    curActionClass, botList);
            PlatformUI.getWorkbench().getHelpSystem()
                    .setHelp(parent, "com.obmenix.isxc.alert.ui." //$NON-NLS-1$
                    + "AlertActionWizard_WirelessSMSActionConfigPage_ContextId"); //$NON-NLS-1$
            setHelpAvailable(true);

        }

        // This runs only when one of the branches matched. The name is shown read-only, and
        // populateFields then copies the action's current values into the controls.
        if(actionComp != null) {
            actionComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
                    true));
            actionComp.setNameEditable(false);
            actionComp.populateFields(alertAction);
        }

        return comp;
    }

    @Override
    protected void okPressed() {
        // Copies the edited values from the composite into alertAction before saving; with no
        // composite, the action is saved as it was.
        if(actionComp != null) {
            actionComp.configureActionParams(alertAction);
        }
        
        // saveAlertActions takes a list of bot/action pairs; here the list always holds exactly
        // one pair, made of this dialog's bot and action.
        List<Pair<Bot, NbAlertAction>> botActionPairList =
                new ArrayList<Pair<Bot, NbAlertAction>>();
        botActionPairList.add(new Pair<Bot, NbAlertAction>(bot, alertAction));
        actionsModel.saveAlertActions(botActionPairList);
        
        // The dialog closes with the OK code only after the save call returns.
        super.okPressed();
    }
}
