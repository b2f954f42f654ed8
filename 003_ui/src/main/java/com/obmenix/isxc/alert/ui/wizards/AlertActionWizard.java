/*
 * Runs a multi-page JFace wizard that creates or edits alert actions on a set of devices. addPages
 * registers five navigation pages, then builds one configuration page per action type on the UI
 * thread under a progress dialog and keeps them in configPages. Before each page switch,
 * handlePageChanging copies choices from earlier pages into the target page and can veto the
 * switch: the chosen action class goes to the devices page, and bot/action pairs go to the
 * selection, config and test pages. getConfigPage picks the config page whose action-class id
 * matches the class chosen on the classes page. Finish depends only on the areWeDoneConfiging
 * flag, and pageChanged swaps the help context and focus for the page shown.
 */
package com.obmenix.isxc.alert.ui.wizards;

import com.obmenix.isxc.alert.model.IAlertActionsService;
import com.obmenix.isxc.alert.ui.Messages;
import com.obmenix.isxc.alert.ui.dialogs.ActionWizardFinishedDialog;
import com.obmenix.isxc.alert.ui.wizards.pages.actions.AlertActionClassesPage;
import com.obmenix.isxc.alert.ui.wizards.pages.actions.AlertActionDevicesPage;
import com.obmenix.isxc.alert.ui.wizards.pages.actions.SelectExistingActionsPage;
import com.obmenix.isxc.alert.ui.wizards.pages.actions.SelectNewOrExistingActionPage;
import com.obmenix.isxc.alert.ui.wizards.pages.actions.TestExistingActionsPage;
import com.obmenix.isxc.alert.ui.wizards.pages.actions.config.ActivateOutputButtonConfigPage;
import com.obmenix.isxc.alert.ui.wizards.pages.actions.config.BaseActionConfigPage;
import com.obmenix.isxc.alert.ui.wizards.pages.actions.config.EmailActionConfigPage;
import com.obmenix.isxc.alert.ui.wizards.pages.actions.config.FtpPostActionConfigPage;
import com.obmenix.isxc.alert.ui.wizards.pages.actions.config.HttpPostActionConfigPage;
import com.obmenix.isxc.alert.ui.wizards.pages.actions.config.SMSEmailActionConfigPage;
import com.obmenix.isxc.alert.ui.wizards.pages.actions.config.SetSwitchOutputStateConfigPage;
import com.obmenix.isxc.alert.ui.wizards.pages.actions.config.SnmpV1ActionConfigPage;
import com.obmenix.isxc.alert.ui.wizards.pages.actions.config.SnmpV3ActionConfigPage;
import com.obmenix.isxc.alert.ui.wizards.pages.actions.config.WirelessSMSActionConfigPage;
import com.obmenix.varlib.model.devices.Bot;
import com.netbotz.parser.variable.NbAlertAction;
import com.netbotz.parser.variable.NbAlertActionClass;
import com.netbotz.util.Pair;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

/**
 * Responsible for controlling the workflow of editing an Action
 */
public class AlertActionWizard extends Wizard implements IPageChangingListener, IPageChangedListener {

	/**
	 * Filled by createConfigPages in the order the pages are built; null until then. getConfigPage
	 * and isConfigableAlertAction search it from the start by action class id, so the first match
	 * wins.
	 */
	List<BaseActionConfigPage> configPages;
    /**
     * Set true only in the TestExistingActionsPage branch of handlePageChanging, after the pairs
     * for the test page are built. Every other branch except the veto path resets it to false, and
     * canFinish returns it unchanged.
     */
    private boolean areWeDoneConfiging;
    /**
     * Supplied from outside through setCancelButton and may never be set, so each use checks for
     * null.
     */
    private Button cancelButton;
    /**
     * Kept so that pageChanged can attach a different help context id to the same container for
     * each page.
     */
    private Composite pageContainer;
    
    @Override
	public void createPageControls(Composite pageContainer) {
		// The superclass creates the controls of every added page first, and help is attached to
		// the container afterwards.
		super.createPageControls(pageContainer);
		
		this.pageContainer = pageContainer;
		
		// This help id belongs to the classes page, which getStartingPage returns, so help is
		// right before any page change arrives.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer, "com.obmenix.isxc.alert.ui.AlertActionWizard_AlertActionClassesPage_ContextId");
		setHelpAvailable(true);
	}
	
	@Override
	public void addPages() {
		// Wizard's default next/previous order follows this add order unless the pages override
		// it.
		addPage(new AlertActionClassesPage());
		addPage(new SelectExistingActionsPage());
		addPage(new AlertActionDevicesPage());
		addPage(new SelectNewOrExistingActionPage());
		addPage(new TestExistingActionsPage());

		// Config pages are added after the five fixed pages, so they sit at the end of the page
		// list.
		createConfigPages();
		
		setWindowTitle(Messages.alertActionWizardTitle);
	}
	
	private void createConfigPages() {
		// Runs the page construction with a progress dialog instead of blocking silently while the
		// heavier config pages are built.
		IProgressService progress = PlatformUI.getWorkbench().getProgressService();
		
		try {
			// fork=true runs the runnable off the UI thread and cancelable=false hides cancel.
			// Page construction and addPage therefore go through syncExec below.
			progress.run(true, false, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor)
						throws InvocationTargetException, InterruptedException {
					monitor.beginTask(Messages.initializingActionWizard, 7);
					// Created inside the runnable before any syncExec adds to it. The UI-thread
					// runnables below share it through the enclosing instance.
					configPages = new ArrayList<BaseActionConfigPage>();

					// syncExec makes the worker wait until the UI thread has built and added each
					// page. Pages therefore land in configPages and in the wizard in exactly this
					// order.
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							BaseActionConfigPage configPage = new EmailActionConfigPage();
							configPages.add(configPage);
							addPage(configPage);
						}
					});
					monitor.worked(1);
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							BaseActionConfigPage configPage = new SMSEmailActionConfigPage();
							configPages.add(configPage);
							addPage(configPage);
						}
					});
					monitor.worked(1);
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							BaseActionConfigPage configPage = new HttpPostActionConfigPage();
							configPages.add(configPage);
							addPage(configPage);						
						}
					});
					monitor.worked(1);
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							BaseActionConfigPage configPage = new FtpPostActionConfigPage();
							configPages.add(configPage);
							addPage(configPage);
						}
					});
					monitor.worked(1);
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							BaseActionConfigPage configPage = new SnmpV1ActionConfigPage();
							configPages.add(configPage);
							addPage(configPage);
						}
					});
					monitor.worked(1);
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							BaseActionConfigPage configPage = new SnmpV3ActionConfigPage();
							configPages.add(configPage);
							addPage(configPage);						
						}
					});	
					monitor.worked(1);
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							BaseActionConfigPage configPage = new SetSwitchOutputStateConfigPage();
							configPages.add(configPage);
							addPage(configPage);						
						}
					});	
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							BaseActionConfigPage configPage = new ActivateOutputButtonConfigPage();
							configPages.add(configPage);
							addPage(configPage);						
						}
					});					
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							BaseActionConfigPage configPage = new WirelessSMSActionConfigPage();
							configPages.add(configPage);
							addPage(configPage);
						}
					});
					
					// Closes the progress task after all config pages are added.
					monitor.done();
				}
			});
		} catch (Exception e) {

		}
	}
	
	/**
	 * Ignores page completeness; only the flag decides whether Finish is enabled.
	 */
	public boolean canFinish() {
		return areWeDoneConfiging;
	}
	
	public void setDoneConfiging(boolean isConfigingDone) {
		areWeDoneConfiging = isConfigingDone;
	}
	
	/**
	 * Looks up the classes page by its name and reads the chosen class on every call, so a new
	 * choice there changes the result. Returns the first config page whose action-class id equals
	 * that class id, or null when none matches.
	 */
	public BaseActionConfigPage getConfigPage() {
		AlertActionClassesPage actionClassesPage = (AlertActionClassesPage) this.getPage("alertActionClassesPage");
		
		NbAlertActionClass actionClass = actionClassesPage.getAlertActionClass();
		
		for (BaseActionConfigPage configPage : configPages) {
	 		if (configPage.getActionClassId().equals(actionClass.getId())) {
				
	 			return configPage;
			}
		}
		
		return null;
	}
	
	public List<BaseActionConfigPage> getConfigPages() {
		return configPages;
	}

	/**
	 * Uses the same id match as getConfigPage but for a given class; stops at the first match and
	 * returns false when configPages has no page for that id.
	 */
	public boolean isConfigableAlertAction(NbAlertActionClass alertActionClass) {
		boolean isConfigable = false;
		
		for (BaseActionConfigPage configPage : configPages) {
	 		if (configPage.getActionClassId().equals(alertActionClass.getId())) {
	 			isConfigable = true;
	 			break;
			}
		}
		
		return isConfigable;
	}
	
	public IWizardPage getStartingPage() {
		return this.getPage("alertActionClassesPage");
	}
	
	/**
	 * Opens the completion dialog on the active workbench window's shell, does no other work here,
	 * and returns true so the wizard closes.
	 */
	public boolean performFinish() {
		ActionWizardFinishedDialog actionsFinishedDialog = 
			new ActionWizardFinishedDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		
		// Non-blocking, so open returns at once and the wizard can close while the dialog stays
		// up.
		actionsFinishedDialog.setBlockOnOpen(false);
		actionsFinishedDialog.open();
		
		return true;
	}
	
	/**
	 * Called before the wizard moves to a new page. Each branch tests the target page's type and
	 * pushes the state that page needs, and setting event.doit to false keeps the current page.
	 */
	@Override
	public void handlePageChanging(PageChangingEvent event) {
		
		if (event.getTargetPage() instanceof SelectExistingActionsPage) {
			// Finish is disabled again, and the existing-action page receives the bot/action pairs
			// gathered on the devices page.
			setDoneConfiging(false);
			
			((SelectExistingActionsPage) this.getPage("selectExistingActionsPage")).setBotActionPairList(
					((AlertActionDevicesPage) this.getPage("alertActionDevicesPage")).getBotActionPairList());
		} 
		else if (event.getTargetPage() instanceof AlertActionDevicesPage) {
			// The devices page learns the chosen action class before it refreshes.
			setDoneConfiging(false);
			
			((AlertActionDevicesPage) event.getTargetPage()).setActionClass(((AlertActionClassesPage) this.
					getPage("alertActionClassesPage")).getAlertActionClass());
			
			// updatePage gets the new-versus-existing choice, and its result decides whether
			// navigation goes ahead.
			event.doit = ((AlertActionDevicesPage) event.getTargetPage()).updatePage(
				((SelectNewOrExistingActionPage) this.getPage("selectNewOrExistingActionPage")).isCreateNewAction());
		} 
		else if (event.getTargetPage() instanceof TestExistingActionsPage) {
			// A null or empty action name stops the move to the test page; the else branch below
			// shows the warning.
			if (getConfigPage().getActionName() != null && !getConfigPage().getActionName().isEmpty()) {
				if (cancelButton != null) {
					// Cancel is disabled while the test page is entered; the blank-name path below
					// turns it back on.
					cancelButton.setEnabled(false);
				}
				
				List<Bot> bots = null;
				
				// In new-action mode the bots come straight from the devices page. Otherwise each
				// bot in the existing pairs is taken once, e.g. pairs (A,x), (A,y), (B,z) give [A,
				// B].
				if (((SelectNewOrExistingActionPage) this.getPage("selectNewOrExistingActionPage")).isCreateNewAction()) {
					bots = ((AlertActionDevicesPage) this.getPage("alertActionDevicesPage")).getBotList();
				} else {
					List<Pair<Bot, NbAlertAction>> tempBotActionPairList = 
						((SelectExistingActionsPage) this.getPage("selectExistingActionsPage")).getBotActionPairList();
					
					bots = new ArrayList<Bot>();
					
					for (Pair<Bot, NbAlertAction> pair : tempBotActionPairList) {
						if (!bots.contains(pair.first)) {
							bots.add(pair.first);
						}
					}
				}
								
				// Runs after the name check and before the name is read again for the service
				// lookup.
				getConfigPage().setValues();
				
				String actionName = getConfigPage().getActionName();
				
				IAlertActionsService actionService = (IAlertActionsService) 
					PlatformUI.getWorkbench().getService(IAlertActionsService.class);

				List<Pair<Bot, NbAlertAction>> botActionPairList = 
					new ArrayList<Pair<Bot, NbAlertAction>>();
				
				// For each bot, asks the service for its actions of the chosen class and keeps
				// those whose display label equals the action name exactly. A bot with two
				// matching actions adds two pairs.
				for (Bot bot : bots) {
					List<NbAlertAction> actionList = actionService.getActionsForBot(bot, 
							((AlertActionClassesPage) this.getPage("alertActionClassesPage")).getAlertActionClass()); 
					
					for (NbAlertAction nbAlertAction : actionList) {
						if (nbAlertAction.getDisplayLabel().equals(actionName)) {
							botActionPairList.add(new Pair<Bot, NbAlertAction>(bot, nbAlertAction));
						}
					}
				}
				
				((TestExistingActionsPage) this.getPage("testExistingActionsPage")).setBotActionPairList(botActionPairList);

				// The only place the flag becomes true, so Finish can only be enabled after this
				// lookup has filled the test page.
				setDoneConfiging(true);
			} else {
				// Vetoes the switch and explains why.
				event.doit = false;
				MessageDialog.openWarning(Display.getDefault().getActiveShell(), 
						Messages.noblankActionNameTitle, Messages.blankActionNameMessage);
				if (cancelButton != null) {
					cancelButton.setEnabled(true);
				}
			}

		} 
		else if (event.getTargetPage() instanceof BaseActionConfigPage && 
					((SelectNewOrExistingActionPage) this.getPage("selectNewOrExistingActionPage")).isCreateNewAction()) {
			// A true flag here means the test-page branch set it last. The config page then gets
			// the pairs matching the action name; otherwise it gets only the plain bot list from
			// the devices page.
			if (canFinish()) {
				String actionName = getConfigPage().getActionName();
				
				IAlertActionsService actionService = (IAlertActionsService) 
					PlatformUI.getWorkbench().getService(IAlertActionsService.class);
				
				List<Pair<Bot, NbAlertAction>> botActionPairList = 
					new ArrayList<Pair<Bot, NbAlertAction>>();

				for (Bot bot : ((AlertActionDevicesPage) this.getPage("alertActionDevicesPage")).getBotList()) {
					List<NbAlertAction> actionList = actionService.getActionsForBot(bot, 
							((AlertActionClassesPage) this.getPage("alertActionClassesPage")).getAlertActionClass()); 
					
					for (NbAlertAction nbAlertAction : actionList) {
						if (nbAlertAction.getDisplayLabel().equals(actionName)) {
							botActionPairList.add(new Pair<Bot, NbAlertAction>(bot, nbAlertAction));
						}
					}
				}
				
				getConfigPage().setBotActionPairList(botActionPairList);
			} else {
				getConfigPage().setBotList(
						((AlertActionDevicesPage) this.getPage("alertActionDevicesPage")).getBotList());
			}
			
			// Finish stays off while a config page is shown.
			setDoneConfiging(false);
		}
		else if (event.getTargetPage() instanceof BaseActionConfigPage && 
				!((SelectNewOrExistingActionPage) this.getPage("selectNewOrExistingActionPage")).isCreateNewAction()) {
			// In existing-action mode the config page edits the pairs chosen on the
			// existing-actions page.
			setDoneConfiging(false);
			
			getConfigPage().setBotActionPairList(
					((SelectExistingActionsPage) this.getPage("selectExistingActionsPage")).getBotActionPairList());			
		}
	}
	
	/**
	 * Lets the owning dialog hand over its cancel button so handlePageChanging can enable or
	 * disable it.
	 */
	public void setCancelButton(Button cancelButton) {
		this.cancelButton = cancelButton;
	}

	/**
	 * Called after a page is shown. Each branch points the container's help at that page's context
	 * id, turns help on and moves focus into the page. A page type not listed keeps the previous
	 * help id.
	 */
	@Override
	public void pageChanged(PageChangedEvent event) {
		if (event.getSelectedPage() instanceof AlertActionClassesPage) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(
					pageContainer, "com.obmenix.isxc.alert.ui.AlertActionWizard_AlertActionClassesPage_ContextId");
					
			setHelpAvailable(true);
			
			((AlertActionClassesPage) event.getSelectedPage()).setInitialFocus();	
		} else if (event.getSelectedPage() instanceof AlertActionDevicesPage) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(
					pageContainer, "com.obmenix.isxc.alert.ui.AlertActionWizard_AlertActionDevicesPage_ContextId");
				
			setHelpAvailable(true);
				
			((AlertActionDevicesPage) event.getSelectedPage()).setInitialFocus();
		} else if (event.getSelectedPage() instanceof SelectExistingActionsPage) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(
					pageContainer, "com.obmenix.isxc.alert.ui.AlertActionWizard_SelectExistingActionsPage_ContextId");
				
			setHelpAvailable(true);
				
			((SelectExistingActionsPage) event.getSelectedPage()).setInitialFocus();
		} else if (event.getSelectedPage() instanceof SelectNewOrExistingActionPage) { 
			PlatformUI.getWorkbench().getHelpSystem().setHelp(
					pageContainer, "com.obmenix.isxc.alert.ui.AlertActionWizard_SelectNewOrExistingActionPage_ContextId");
			
			setHelpAvailable(true);
			
			((SelectNewOrExistingActionPage) event.getSelectedPage()).setInitialFocus();
		} else if (event.getSelectedPage() instanceof TestExistingActionsPage) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(
				pageContainer, "com.obmenix.isxc.alert.ui.AlertActionWizard_TestExistingActionsPage_ContextId");
			
			setHelpAvailable(true);
			
			((TestExistingActionsPage) event.getSelectedPage()).setInitialFocus();
		} else if (event.getSelectedPage() instanceof EmailActionConfigPage) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(
					pageContainer, "com.obmenix.isxc.alert.ui.AlertActionWizard_EmailActionConfigPage_ContextId");

			setHelpAvailable(true);
			
			((EmailActionConfigPage) event.getSelectedPage()).setInitialFocus();
		} else if (event.getSelectedPage() instanceof ActivateOutputButtonConfigPage) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(
					pageContainer, "com.obmenix.isxc.alert.ui.AlertActionWizard_ActivateOutputButtonConfigPage_ContextId");

			setHelpAvailable(true);
			
			((ActivateOutputButtonConfigPage) event.getSelectedPage()).setInitialFocus();
		} else if (event.getSelectedPage() instanceof SnmpV1ActionConfigPage) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(
					pageContainer, "com.obmenix.isxc.alert.ui.AlertActionWizard_SnmpV1ActionConfigPage_ContextId");

			setHelpAvailable(true);
			
			((SnmpV1ActionConfigPage) event.getSelectedPage()).setInitialFocus();
		} else if (event.getSelectedPage() instanceof SnmpV3ActionConfigPage) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(
					pageContainer, "com.obmenix.isxc.alert.ui.AlertActionWizard_SnmpV3ActionConfigPage_ContextId");

			setHelpAvailable(true);
			
			((SnmpV3ActionConfigPage) event.getSelectedPage()).setInitialFocus();
		} else if (event.getSelectedPage() instanceof SMSEmailActionConfigPage) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(
					pageContainer, "com.obmenix.isxc.alert.ui.AlertActionWizard_SMSEmailActionConfigPage_ContextId");

			setHelpAvailable(true);
			
			((SMSEmailActionConfigPage) event.getSelectedPage()).setInitialFocus();
		} else if (event.getSelectedPage() instanceof HttpPostActionConfigPage) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(
					pageContainer, "com.obmenix.isxc.alert.ui.AlertActionWizard_HttpPostActionConfigPage_ContextId");

			setHelpAvailable(true);
			
			((HttpPostActionConfigPage) event.getSelectedPage()).setInitialFocus();
		} else if (event.getSelectedPage() instanceof FtpPostActionConfigPage) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(
					pageContainer, "com.obmenix.isxc.alert.ui.AlertActionWizard_FtpPostActionConfigPage_ContextId");

			setHelpAvailable(true);
			
			((FtpPostActionConfigPage) event.getSelectedPage()).setInitialFocus();
		} else if (event.getSelectedPage() instanceof WirelessSMSActionConfigPage) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(
					pageContainer, "com.obmenix.isxc.alert.ui.AlertActionWizard_WirelessSMSActionConfigPage_ContextId");

			setHelpAvailable(true);
			
			((WirelessSMSActionConfigPage) event.getSelectedPage()).setInitialFocus();
		} else if (event.getSelectedPage() instanceof SetSwitchOutputStateConfigPage) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(
					pageContainer, "com.obmenix.isxc.alert.ui.AlertActionWizard_SetSwitchOutputStateConfigPage_ContextId");

			setHelpAvailable(true);
			
			((SetSwitchOutputStateConfigPage) event.getSelectedPage()).setInitialFocus();
		}		
	}
}
