/*
 * Runs a three-page JFace wizard that edits one alert profile of a selected device.
 * handlePageChanging passes the selected bot's profiles to the list page, then the chosen profile
 * and bot to the profile page. Finish is possible only after that hand-off and while the profile
 * page reports itself complete. performFinish saves the page's new profile for the selected bot
 * through IAlertProfilesService, and pageChanged sets help and focus per page.
 */
package com.obmenix.isxc.alert.ui.wizards;

import com.obmenix.isxc.alert.model.IAlertProfilesService;
import com.obmenix.isxc.alert.ui.Messages;
import com.obmenix.isxc.alert.ui.wizards.pages.profiles.AlertProfileListPage;
import com.obmenix.isxc.alert.ui.wizards.pages.profiles.AlertProfilePage;
import com.obmenix.isxc.alert.ui.wizards.pages.profiles.BotSelectionPage;
import com.netbotz.parser.variable.NbAlertProfile;

import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

/**
 * Wizard for editing Alert Profiles.
 */

public class AlertProfileWizard extends Wizard implements IPageChangingListener, IPageChangedListener {

	/**
	 * Fetched once from the workbench at construction and used only by performFinish.
	 */
	private final IAlertProfilesService profileService;
	/**
	 * Set true when moving to the profile page and false on any other page change.
	 */
	private boolean canFinish;
	private Composite pageContainer;
	private BotSelectionPage botpage;
	private AlertProfileListPage alertprofilelistpage;
	private AlertProfilePage alertprofilepage;
	
	/**
	 * Constructor.
	 */
	public AlertProfileWizard() {
		super();
		profileService = (IAlertProfilesService) PlatformUI.getWorkbench().getService(IAlertProfilesService.class);
	}

	@Override
	public void createPageControls(Composite pageContainer) {
		this.pageContainer = pageContainer;
		
		super.createPageControls(pageContainer);
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer, "com.obmenix.isxc.alert.ui.AlertProfileWizard_BotSelectionPage_ContextId");
		setHelpAvailable(true);
	}
	
	@Override
	public void addPages() {
		// The pages are also kept in fields so that canFinish can ask the profile page directly.
		botpage = new BotSelectionPage();
		alertprofilelistpage = new AlertProfileListPage();
		alertprofilepage = new AlertProfilePage();
		addPage(botpage);
		addPage(alertprofilelistpage);
		addPage(alertprofilepage);
		super.addPages();
		
		setWindowTitle(Messages.alertProfileWizardTitle);
	}

	@Override
	public boolean canFinish() {		
		// Both the navigation flag and the profile page's own completeness must hold.
		return canFinish && alertprofilepage.isPageComplete();
	}
	
	/**
	 * Sets whether the wizard is ready to perform the Finish operation.
	 *
	 * @param canFinish
	 *            true if the wizard is ready to finish, else false
	 */
	public void setDoneConfiging(boolean canFinish) {
		this.canFinish = canFinish;
	}

	@Override
	public IWizardPage getStartingPage()
	{
		return this.getPage("botSelectionPage");
	}

	@Override
	public boolean performFinish() {
		// A null profile returns false, which keeps the wizard open; otherwise the profile is
		// saved against the currently selected bot and the wizard closes.
		NbAlertProfile profile = ((AlertProfilePage) this.getPage("alertProfileWizardPage")).getNewProfile();
		if (profile != null)
		{
			profileService.saveProfile(((BotSelectionPage) this.getPage("botSelectionPage")).getSelectedBot(), profile);
			return true;
		}
		return false;	
	}

	@Override
	public void handlePageChanging(PageChangingEvent event) {
		
		// The list page always gets a fresh copy of the profiles from the bot page on entry, so
		// choosing another bot and going forward again refreshes it.
		if (event.getTargetPage() instanceof AlertProfileListPage)
		{
			((AlertProfileListPage) this.getPage("alertProfileListDialog")).setProfiles(
					((BotSelectionPage) this.getPage("botSelectionPage")).getProfiles());
		}
		else if (event.getTargetPage() instanceof AlertProfilePage)
		{
			((AlertProfilePage) this.getPage("alertProfileWizardPage")).setProfile(
					((AlertProfileListPage) this.getPage("alertProfileListDialog")).getSelectedProfile());
			((AlertProfilePage) this.getPage("alertProfileWizardPage")).setBot(
					((BotSelectionPage) this.getPage("botSelectionPage")).getSelectedBot());
			
			// Reaching the profile page is the only step that allows Finish.
			setDoneConfiging(true);			
		}
		else
		{
			// Any other target, including going back to the bot page, disables Finish.
			setDoneConfiging(false);
		}
	}

	@Override
	public void pageChanged(PageChangedEvent event) {
		// Each branch points the container's help at the shown page's context id, turns help on
		// and focuses the page.
		if(event.getSelectedPage() instanceof BotSelectionPage) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(
					pageContainer, "com.obmenix.isxc.alert.ui.AlertProfileWizard_BotSelectionPage_ContextId");
			
			setHelpAvailable(true);
					
			((BotSelectionPage) event.getSelectedPage()).setInitialFocus();
		} 
		else if (event.getSelectedPage() instanceof AlertProfilePage)
		{
			PlatformUI.getWorkbench().getHelpSystem().setHelp(
					pageContainer, "com.obmenix.isxc.alert.ui.AlertProfileWizard_AlertProfilePage_ContextId");
			
			setHelpAvailable(true);
					
			((AlertProfilePage) event.getSelectedPage()).setInitialFocus();
		} 
		else if (event.getSelectedPage() instanceof AlertProfileListPage)
		{
			PlatformUI.getWorkbench().getHelpSystem().setHelp(
					pageContainer, "com.obmenix.isxc.alert.ui.AlertProfileWizard_AlertProfileListPage_ContextId");
			
			setHelpAvailable(true);
					
			((AlertProfileListPage) event.getSelectedPage()).setInitialFocus();
		} 
	}
}
