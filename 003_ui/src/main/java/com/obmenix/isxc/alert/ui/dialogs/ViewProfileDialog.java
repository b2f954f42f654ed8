/*
 * Shows one alert profile for a Bot in an AlertProfileComposite with the name locked, and saves
 * whatever the composite returns when OK is pressed. The constructor only stores the profile and
 * bot and looks up the IAlertProfilesService from the workbench. createDialogArea builds the
 * composite and hands it the profile and bot. okPressed reads the edited profile back from that
 * composite, so it depends on createDialogArea having run first.
 */
package com.obmenix.isxc.alert.ui.dialogs;

import com.obmenix.isxc.alert.model.IAlertProfilesService;
import com.obmenix.isxc.alert.ui.Messages;
import com.obmenix.isxc.alert.ui.composites.AlertProfileComposite;
import com.obmenix.varlib.model.devices.Bot;
import com.netbotz.parser.variable.NbAlertProfile;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog that shows an alert profile and saves it on OK
 *
 */
public class ViewProfileDialog
extends TitleAreaDialog
{
	/*************************************************************
	 GLOBALS
	 *************************************************************/
	private final NbAlertProfile profile;
	private final Bot bot;
	private final IAlertProfilesService profileService;
	private AlertProfileComposite profileComp;

	/*************************************************************
	 METHODS
	 *************************************************************/
	/**
	 * Instantiates the ViewProfileDialog
	 */
	public ViewProfileDialog(final Shell parentShell, final NbAlertProfile profile, final Bot bot)
	{
		super(parentShell);
		// Keeps the parent shell's style bits and adds resizing and application modality, so the
		// dialog blocks input to every window of the application while it is open.
		setShellStyle(parentShell.getStyle() | SWT.RESIZE | SWT.APPLICATION_MODAL);

		// Looked up once here and reused by okPressed for the save.
		profileService = (IAlertProfilesService)PlatformUI.getWorkbench().getService(IAlertProfilesService.class);

		this.profile = profile;
		this.bot = bot;
	}

	/**
	 * sets the dialog title for the window manager
	 */
	@Override
	protected void configureShell(final Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(Messages.alertProfileDialogTitle);
	}

	/**
	 * Creates the dialog contents
	 */
	@Override
	protected Control createDialogArea(final Composite parent)
	{
		// Contextual Help
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.obmenix.isxc.alert.ui.ViewProfileDialogContextId");
		setHelpAvailable(true);

		setTitle(Messages.alertProfileDialogTitle);
		setMessage(Messages.alertProfileDialogMessage);

		// +---------------- comp ----------------+
		// |-------------- profileComp -------------|
		// +--------------------------------------+
		final Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout(1, false));
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// +------------ profileComp -------------+
		// | form...                               |
		// | form...                               |
		// | form...                               |
		// +---------------------------------------+
		profileComp = new AlertProfileComposite(comp, SWT.NONE);
		profileComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// profile and bot
		profileComp.setProfile(profile);
		profileComp.setBot(bot);

		// Only the profile's other fields can be changed, because the name cannot be edited in
		// this dialog.
		profileComp.setNameEditable(false);

		// The inner profile composite is returned as the dialog area, not its wrapper comp.
		return profileComp;
	}

	/**
	 * OK -> save profile
	 */
	@Override
	protected void okPressed()
	{
		final NbAlertProfile profile = profileComp.getNewProfile();
		// When the composite returns null, nothing is saved, but the dialog still closes with OK
		// below.
		if(profile != null)
		{
			profileService.saveProfile(bot, profile);
		}

		// Runs after the save, so the dialog closes with the OK return code once saveProfile has
		// returned.
		super.okPressed();
	}
}
