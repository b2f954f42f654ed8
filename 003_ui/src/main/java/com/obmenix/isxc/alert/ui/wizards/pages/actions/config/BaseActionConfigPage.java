package com.obmenix.isxc.alert.ui.wizards.pages.actions.config;

import com.obmenix.isxc.alert.model.IAlertActionsService;
import com.obmenix.isxc.alert.ui.Messages;
import com.obmenix.isxc.alert.ui.composites.actions.BaseActionComposite;
import com.obmenix.isxc.alert.ui.wizards.pages.actions.AlertActionClassesPage;
import com.obmenix.isxc.alert.ui.wizards.pages.actions.SelectNewOrExistingActionPage;
import com.obmenix.isxc.widgetutils.ErrorMessagingWizardPage;
import com.obmenix.varlib.model.devices.Bot;
import com.netbotz.parser.datatype.BoolType;
import com.netbotz.parser.datatype.Int32Type;
import com.netbotz.parser.datatype.PasswordType;
import com.netbotz.parser.datatype.StringListType;
import com.netbotz.parser.datatype.StringType;
import com.netbotz.parser.variable.NbAlertAction;
import com.netbotz.parser.variable.NbAlertActionClass;
import com.netbotz.util.Pair;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Base action configuration page implementation.
 */
public abstract class BaseActionConfigPage extends ErrorMessagingWizardPage {

	/** The alert action class. */
	protected NbAlertActionClass alertActionClass;

	/** The list of devices. */
	protected List<Bot> botList;

	/** The bot alert action pair list to edit. */
	protected List<Pair<Bot, NbAlertAction>> botActionPairList;

	/** The alert actions service. */
	protected IAlertActionsService actionsService;

	/** The single alert action. */
	protected NbAlertAction baseAction;

	/** The display name for the action configuration page. */
	protected String displayName;

	/** The list of supported image formats for the configured devices. */
	protected List<String> imageFormats;

	/** Alert action. */
	protected NbAlertActionClass actionClass;

	/** The action control associated with the page. */
	protected BaseActionComposite actionComp;

	/** True whether actions have been saved yet. */
	private boolean savedActions = false;

	/**
	 * The base action configuration page implementation.
	 *
	 * @param pageName name of the action configuration page
	 */
	public BaseActionConfigPage(final String pageName) {
		// The subclass constructor body has not run yet, so abstract methods called below only see
		// constants.
		super(pageName);

		actionsService = (IAlertActionsService)
			PlatformUI.getWorkbench().getService(IAlertActionsService.class);

		// The action class matching this page is looked up once, at construction.
		final Set<NbAlertActionClass> actionClassSet =
				actionsService.getActionClasses();

		// Need to find the appropriate alert action class for this page
		for(final NbAlertActionClass curActionClass : actionClassSet) {
			// If several classes share the id, the last one wins. If none matches, actionClass
			// stays null and is passed to the composite as null.
			if(getActionClassId().equals(
					curActionClass.getId())) {
				this.actionClass = curActionClass;
			}
		}

	}

	/**
	 * Get the message for a single action configuration.
	 *
	 * @return single action configuration message
	 */
	protected abstract String getSingleConfigMessage();

	/**
	 * Get the message for a mass action configuration.
	 *
	 * @return mass action configuration message
	 */
	protected abstract String getMassConfigMessage();

	/**
	 * Get the Alert Action class ID associated with this page.
	 *
	 * @return the Alert Action class ID
	 */
	public abstract String getActionClassId();

	/**
	 * Creates the SWT control for the page.
	 *
	 * @param parent composite widget
	 */
	public abstract void createControl(final Composite parent);

	/**
	 * Establishes values for the standard alert action parameters.
	 *
	 * @param action alert action to update
	 */
	protected void configureActionParams(final NbAlertAction action) {
		// This delegates to actionComp, so createControl() must have run before it is called.
		actionComp.configureActionParams(action);
	}

	/**
	 * Populate the widget controls.
	 *
	 * @param action alert action to configure
	 */
	protected void populateFields(final NbAlertAction action) {
		actionComp.populateFields(action);
	}

	/**
	 * Get the name of the alert action.
	 *
	 * @return value of the alert action name field
	 */
	public String getActionName() {
		return actionComp.getActionName();
	}

	/**
	 * Set whether the alert action name field is editable.
	 *
	 * @param isConfigurable <b>True</b> whether the the field should be editable.
	 * <b>False</b> whether the field should be read-only.
	 */
	public void setActionNameConfigurable(final boolean isConfigurable) {
		actionComp.setNameEditable(isConfigurable);
	}

	/**
	 * Get the display name for the alert action configuration page.
	 *
	 * @return configuration page display name
	 */
	public String getDisplayName() {
		return this.displayName;
	}

	/**
	 * Notify if the action can be configured on a vBot or iBot.
	 *
	 * @return <b>True</b> whether the action can be used on a vBot.  Otherwise <b>false</b>.
	 */
	public boolean isConfigurableOnVBot() {
		return true;
	}

	/**
	 * Set the bot action pair list to manage.
	 *
	 * @param newBotActionPairList list of bot action pairs
	 */
	public void setBotActionPairList(final List<Pair<Bot, NbAlertAction>> newBotActionPairList) {

		// The list is stored as given. setValues() later edits and saves the actions it holds.
		botActionPairList = newBotActionPairList;

		final List<Bot> botz = new ArrayList<Bot>();
		for(final Pair<Bot, NbAlertAction> pair : newBotActionPairList) {
			botz.add(pair.first);
		}

		// Needs actionComp, so the page control must already be created.
		actionComp.setBotList(botz);

		// To get the alert action class
		alertActionClass =
			((AlertActionClassesPage) getWizard()
					.getPage("alertActionClassesPage")) //$NON-NLS-1$
					.getAlertActionClass();

		// Additionally set the image formats
		imageFormats = new ArrayList<String>();

		// On an empty list baseAction keeps its previous value and no fields are populated.
		if(!botActionPairList.isEmpty()) {

			// The first pair's action seeds the form. In a mass edit, its values are shown for all
			// devices.
			baseAction = botActionPairList.get(0).second;

			// Pull the image formats
			for(final Pair<Bot, NbAlertAction> pair : newBotActionPairList) {
				// Must run after alertActionClass is assigned above, because getImageFormats()
				// queries with it.
				getImageFormats(pair.first);
			}

			// Populate the fields
			this.populateFields(baseAction);
		}

		// Zero or one action counts as a single edit. Only then is the name editable, since one
		// name typed here would be applied to every action.
		if(botActionPairList.size() <= 1) {
			setActionNameConfigurable(true);
			setMessage(getSingleConfigMessage());
		}
		else {
			setActionNameConfigurable(false);
			setMessage(getMassConfigMessage());
		}

		// Add the action display label to the page title
		setTitle(NLS.bind(Messages.alertActionConfigPageTitle, new String[] {
			getDisplayLabel()
		}));
	}

	/**
	 * Set the list of devices to manage.
	 *
	 * @param newBotList list of devices to manage
	 */
	public void setBotList(final List<Bot> newBotList) {

		// This path configures new actions. setValues() uses it only when botActionPairList is
		// null.
		botList = newBotList;
		actionComp.setBotList(newBotList);

		// To get the alert action class
		alertActionClass =
			((AlertActionClassesPage) getWizard()
					.getPage("alertActionClassesPage")) //$NON-NLS-1$
					.getAlertActionClass();

		// Additionally set the image formats
		imageFormats = new ArrayList<String>();

		// Relies on alertActionClass, which is assigned just above.
		for(final Bot bot : newBotList) {
			getImageFormats(bot);
		}

		// An empty or one-device list is treated as a single configuration.
		if(newBotList.size() <= 1) {
			setMessage(getSingleConfigMessage());
		}
		else {
			setMessage(getMassConfigMessage());
		}

		// Add the action display label to the page title
		setTitle(NLS.bind(Messages.alertActionConfigPageTitle, new Object[] {
			getDisplayLabel()
		}));
	}

	/**
	 * Get the image formats for a bot.
	 *
	 * @param bot bot to get the formats for
	 */
	private void getImageFormats(final Bot bot) {
		// Builds a union of formats across all bots with no duplicates, in first-seen order. For
		// example, [jpg, png] then [png, gif] gives [jpg, png, gif].
		final List<String> imageFormatList =
			actionsService.getSupportedImageFormats(bot, alertActionClass);

		// Add the format if not already present
		for(final String format : imageFormatList) {
			if(!imageFormats.contains(format)) {
				imageFormats.add(format);
			}
		}
	}

	/**
	 * Establish the values for all of the configuration values.
	 */
	public void setValues() {

		// A null parent shell means the dialog is not tied to the wizard's shell.
		final ProgressMonitorDialog pmd = new ProgressMonitorDialog(null);

		try {
			// fork=true runs the work off the UI thread, and cancelable=false gives the user no
			// cancel button.
			pmd.run(true, false, new IRunnableWithProgress() {
				@Override
				public void run(final IProgressMonitor monitor) throws
				InvocationTargetException, InterruptedException {

					// If both lists are set, the existing pairs take precedence over botList.
					if(botActionPairList != null) {

						monitor.beginTask(Messages.savingAlertActions, IProgressMonitor.UNKNOWN);
						// configureActionParams() reads widget values, and SWT widgets may only be
						// touched on the UI thread. syncExec also finishes all edits before the
						// save below.
						Display.getDefault().syncExec(new Runnable() {
							@Override
							public void run() {
								// Apply the configured parameters to each existing action
								for(final Pair<Bot, NbAlertAction> botActionPair : botActionPairList) {

									// Get alert action
									final NbAlertAction action = botActionPair.second;
									configureActionParams(action);
								}
							}
						});

						// The save runs on the worker thread, outside syncExec, so the UI stays
						// responsive.
						actionsService.saveAlertActions(botActionPairList);
					}
					else if(botList != null) {

						monitor.beginTask(Messages.savingAlertActions, IProgressMonitor.UNKNOWN);
						final List<Pair<Bot, NbAlertAction>> botActionPairs =
							new ArrayList<Pair<Bot, NbAlertAction>>();

						Display.getDefault().syncExec(new Runnable() {
							@Override
							public void run() {
								// Create a new action for each bot
								for(final Bot bot : botList) {

									// One fresh action is created for each bot, so mass creation
									// yields independent objects.
									final NbAlertAction action =
										new NbAlertAction(alertActionClass);
									// Every new action gets this same fixed id before saving.
									action.setId("nbAlertAct_*"); //$NON-NLS-1$
									configureActionParams(action);

									botActionPairs.add(
										new Pair<Bot, NbAlertAction>(bot, action));
								}
							}
						});

						actionsService.saveAlertActions(botActionPairs);
					}

					monitor.done();
				}
			});
		}
		catch(final Exception e) {
			// A failed save is shown, and Back stays enabled.
			MessageDialog.openError(Display.getDefault().getActiveShell(), getTitle(), messageOf(e));
			return;
		}

		// This is set once the save has run. From then on, getPreviousPage() returns null so
		// Back is disabled.
		savedActions = true;
	}

	/**
	 * Set an alert action's string parameter value.
	 *
	 * @param action alert action to update
	 * @param paramName name of the parameter
	 * @param stringValue string value of the parameter
	 * @param totalParams the number of alert action parameters
	 */
	public void setStringParameter(final NbAlertAction action, final String paramName,
			final String stringValue, final int totalParams) {

		// An existing parameter is updated in place. Otherwise a new one is added at index
		// totalParams.
		final NbAlertAction.Parameter parameter = action.getParameter(paramName);

		if(parameter != null) {
			parameter.getSetting().setStringValue(stringValue);
		}
		else {
			action.addParameter(totalParams, null, paramName, new StringType(stringValue));
		}
	}

	/**
	 * Set an alert action's string list parameter value.
	 *
	 * @param action alert action to update
	 * @param paramName name of the parameter
	 * @param stringValue string value of the parameter
	 * @param totalParams the number of alert action parameters
	 */
	public void setStringListParameter(final NbAlertAction action, final String paramName,
			final String stringValue, final int totalParams) {

		final NbAlertAction.Parameter parameter = action.getParameter(paramName);

		if(parameter != null) {
			// Assumes the existing setting is a StringListType. Any other type throws
			// ClassCastException.
			final StringListType stringList = (StringListType) parameter.getSetting();
			// Clearing first makes the new value replace the old entries rather than append to
			// them.
			stringList.clear();
			// Splits on commas without trimming. "a, b" gives "a" and " b", "" gives one empty
			// entry, and "a,," gives just "a", because trailing empties are dropped.
			final String[] strings = stringValue.split(","); //$NON-NLS-1$
			for(int i = 0; i < strings.length; i++) {
				stringList.add(new StringType(strings[i]));
			}
		}
		else {
			final StringListType stringList = new StringListType();
			final String[] strings = stringValue.split(","); //$NON-NLS-1$
			for(int i = 0; i < strings.length; i++) {
				stringList.add(new StringType(strings[i]));
			}

			action.addParameter(totalParams, null, paramName, stringList);
		}
	}

	/**
	 * Set an alert action's boolean parameter value.
	 *
	 * @param action alert action to update
	 * @param paramName name of the parameter
	 * @param boolValue boolean value of the parameter
	 * @param totalParams the number of alert action parameters
	 */
	public void setBoolParameter(final NbAlertAction action, final String paramName,
			final boolean boolValue, final int totalParams) {
		final NbAlertAction.Parameter parameter = action.getParameter(paramName);

		if(parameter != null) {
			((BoolType) parameter.getSetting()).setValue(boolValue);
		}
		else {
			action.addParameter(totalParams, null, paramName, new BoolType(boolValue));
		}
	}

	/**
	 * Set an alert action's integer parameter value.
	 *
	 * @param action alert action to update
	 * @param paramName name of the parameter
	 * @param intValue integer value of the parameter
	 * @param totalParams the number of alert action parameters
	 */
	public void setIntParameter(final NbAlertAction action, final String paramName,
			final int intValue, final int totalParams) {
		final NbAlertAction.Parameter parameter = action.getParameter(paramName);

		if(parameter != null) {
			((Int32Type) parameter.getSetting()).setValue(intValue);
		}
		else {
			action.addParameter(totalParams, null, paramName, new Int32Type(intValue));
		}
	}

	/**
	 * Set an alert action's password parameter value.
	 *
	 * @param action alert action to update
	 * @param paramName name of the parameter
	 * @param pwordValue password value of the parameter
	 * @param totalParams the number of alert action parameters
	 */
	public void setPasswordParameter(final NbAlertAction action, final String paramName,
			final String pwordValue, final int totalParams) {
		final NbAlertAction.Parameter parameter = action.getParameter(paramName);

		// pwordValue must not be null, because toCharArray() is called on it in both branches.
		if(parameter != null) {
			((PasswordType) parameter.getSetting()).setValue(pwordValue.toCharArray());
		}
		else {
			action.addParameter(totalParams, null, paramName, new PasswordType(pwordValue.toCharArray()));
		}
	}

	/**
	 * Get the next wizard page.
	 *
	 * @return {@inheritDoc}
	 */
	@Override
	public IWizardPage getNextPage() {
		// The next page is always the test page, whether the actions are new or existing.
		final IWizardPage page = getWizard().getPage("testExistingActionsPage"); //$NON-NLS-1$

		return page;
	}

	/**
	 * Get the previous wizard page.
	 *
	 * @return {@inheritDoc}
	 */
	@Override
	public IWizardPage getPreviousPage() {
		// When creating new actions, Back leads to the device selection page.
		IWizardPage page = getWizard().getPage("alertActionDevicesPage"); //$NON-NLS-1$

		// Returning null disables Back, so saved actions cannot be edited through earlier pages.
		if(savedActions) {
			// Clear this out so you can't go back anymore
			page = null;
		}
		else {
			// When editing existing actions, Back returns to the page where they were chosen.
			if (!((SelectNewOrExistingActionPage) getWizard().getPage(
					"selectNewOrExistingActionPage")).isCreateNewAction()) { //$NON-NLS-1$
				page = getWizard().getPage("selectExistingActionsPage"); //$NON-NLS-1$
			}
		}
		return page;
	}

	/**
	 * Get the display label for the alert action.
	 *
	 * @return alert action display label
	 */
	public abstract String getDisplayLabel();

}
