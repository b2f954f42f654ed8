/*
 * Provides the shared dialog for configuring one or more sensor thresholds, where each threshold
 * is a sensor paired with its policy block. Callers pass the pairs in through
 * setExistingThresholds before the dialog opens. createDialogArea then builds a header and three
 * tabs, prefilling every common control from the first pair, while subclasses add their own value
 * controls and checks. On OK the name, the subclass data and the schedule are validated in that
 * order. The widget values are copied out on the UI thread, then written into every policy block
 * in a background progress dialog, and each block is saved to the bot that owns its sensor. The
 * areAllThreshSameBot and profiles fields are set while the basic tab is built and are read later
 * by the advanced tab and by the save.
 */
package com.obmenix.isxc.alert.ui.dialogs.thresholds.configpages;

import com.obmenix.isxc.alert.model.IAlertProfilesService;
import com.obmenix.isxc.alert.model.IAlertThresholdsService;
import com.obmenix.isxc.alert.ui.Messages;
import com.obmenix.isxc.alert.ui.composites.actions.AdvSchedulingButton;
import com.obmenix.isxc.alert.ui.dialogs.ViewProfileDialog;
import com.obmenix.isxc.alert.ui.sorters.BotNameLabelSorter;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.device.camera.ICameraService;
import com.obmenix.isxc.widgetutils.WidgetUtils;
import com.obmenix.isxc.widgetutils.sorters.AbstractInvertableViewerSorter;
import com.obmenix.isxc.widgetutils.sorters.TableSortSelectionListener;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.sensors.Sensor;
import com.netbotz.parser.datatype.BoolType;
import com.netbotz.parser.datatype.Int32Type;
import com.netbotz.parser.datatype.StringType;
import com.netbotz.parser.variable.NbAlertProfile;
import com.netbotz.parser.variable.NbPolicyBlock;
import com.netbotz.parser.variable.NbPolicyBlock.Parameter;
import com.netbotz.parser.variable.NbUnits;
import com.netbotz.parser.variable.sensor.NbSensor;
import com.netbotz.surveillance.model.SurveillanceCamera;
import com.netbotz.util.Pair;

import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

/**
 * Subclasses supply the title, the type-specific value controls, a data check and the writing of
 * type-specific parameters. The base class handles the name, enabled flag, severity, profile,
 * return-to-normal settings, schedule, cameras, user URL and description, and the email list.
 */
public abstract class BaseThresholdConfigPageDialog extends TitleAreaDialog {
	
	/**
	 * Appended after a default profile's display label in the profile combo, so it is really a
	 * suffix. Both the save and the view-profile button recognise it at the end of the selected
	 * text.
	 */
	private static final String DEFAULT_PROFILE_PREFIX = "*";		//$NON-NLS-1$
	/**
	 * A policy block with this id is treated as new. Its name field is filled from
	 * getDefaultThresholdName, and it does not lock the name when several thresholds are edited
	 * together.
	 */
	private static final String DEFAULT_THRESHOLD_ID = "nbPlcyBlk_*";	//$NON-NLS-1$
	
	/**
	 * Parameter keys that are read from and written to the policy blocks. Where a key is missing,
	 * the save adds it, and where it exists, the save updates its typed setting in place.
	 */
	private static final String USER_RESP_DESC = "user_resp_desc"; //$NON-NLS-1$
	private static final String USER_URL = "user_url"; //$NON-NLS-1$
	private static final String CAMERAS = "cameras"; //$NON-NLS-1$
	private static final String PROFILE = "profile"; //$NON-NLS-1$
	private static final String SEV = "sev"; //$NON-NLS-1$
	private static final String ENABLED = "enabled"; //$NON-NLS-1$
	private static final String NOTIFY = "notify";	//$NON-NLS-1$
	private static final String MANUAL_RTN = "manual_rtn"; //$NON-NLS-1$
	private static final String RTNDELAY = "rtndelay"; //$NON-NLS-1$
	private static final String SCHEDULE = "sched"; //$NON-NLS-1$
	
	private static final String COLON = ": "; //$NON-NLS-1$
	private static final String EMPTY = ""; //$NON-NLS-1$
	
	//the existing policy block for the thresholds; this will be used to preload the dialog and save to afterwards	
	protected List<Pair<NbSensor, NbPolicyBlock>> existingThresholds;	//this could be a list of new thresholds to be configured OR a list of existing thresholds to edit
	protected List<Sensor> sensorList;
	
	protected IAlertThresholdsService thresholdsService;
	protected IAlertProfilesService profilesService;
	protected IDeviceService deviceService;
					
	/**
	 * Shows emailAddressList. The add and remove buttons change the list and then refresh this
	 * viewer, while the save reads back the viewer's table items.
	 */
	protected TableViewer emailAddressViewer;
	protected List<String> emailAddressList;
	
	protected Spinner rtnSpinner;
	protected Button rtnRequiresInput;
	
	/**
	 * Filled while the advanced tab is built, at the same time as cameraButtonList, with one entry
	 * per camera on the shared bot. The save links a checked button to its camera by matching the
	 * label text, not by position.
	 */
	protected List<SurveillanceCamera> cameraList;
	protected List<Button> cameraButtonList;
	
	private Text userURLText;
	private Text userDescrText;
	
	private Text thresholdNameText;
	private Button enabledButton;
	private Combo severityCombo;
	private Combo profileCombo;
	/**
	 * Created only when a first policy block exists, so it stays null when the dialog is opened
	 * without thresholds.
	 */
	private AdvSchedulingButton advSchedulingButton;
	
	/**
	 * Set in createBasicTab and then read by createAdvancedTabCommon and okPressed. It is true
	 * when every pair whose sensor resolves to a device has the same bot id as the first pair.
	 * When there is no first sensor, or no threshold list, it keeps its default of false.
	 */
	private boolean areAllThreshSameBot;
	/**
	 * The profiles of the first threshold's bot, loaded while the basic tab is built. The profile
	 * combo's labels come from this set, and the save turns the selected label back into a profile
	 * id through it.
	 */
	private Set<NbAlertProfile> profiles;
	
	
	/**
	 * The parent shell's style is reused with RESIZE and APPLICATION_MODAL added. The three
	 * services come from the workbench here, and the camera service is fetched later, when the
	 * cameras are listed.
	 */
	public BaseThresholdConfigPageDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(parentShell.getStyle() | SWT.RESIZE | SWT.APPLICATION_MODAL);
		
		//acquire the services we need for this page
		thresholdsService = (IAlertThresholdsService) PlatformUI.getWorkbench().getService(IAlertThresholdsService.class);
		profilesService = (IAlertProfilesService)PlatformUI.getWorkbench().getService(IAlertProfilesService.class);
		deviceService = (IDeviceService) PlatformUI.getWorkbench().getService(IDeviceService.class);
		cameraList = new ArrayList<SurveillanceCamera>();
		cameraButtonList = new ArrayList<Button>();
	}
	
		
	/**
	 * Called first while the basic tab is built, so the subclass controls sit above the enabled
	 * checkbox and the severity row.
	 */
	abstract void createConfigurableValuesControls(Composite parent);
	/**
	 * Called once for each policy block during the save, on the UI thread through syncExec so the
	 * subclass can read its widgets. It runs before the common parameters are written.
	 */
	abstract void addThreshSpecifigSettings(NbPolicyBlock policyBlock);
	/**
	 * Called first in createDialogArea, before any control exists.
	 */
	abstract void setTitleAndMessage();
	/**
	 * Checked in okPressed after the name and before the schedule. A false result stops the save
	 * and keeps the dialog open.
	 */
	abstract boolean isDataValid();	
	
	/**
	 * This must be set before the dialog is opened, because every prefill and the bot checks read
	 * the list while the controls are built. The save writes into the NbPolicyBlock objects of
	 * this same list.
	 */
	public void setExistingThresholds(List<Pair<NbSensor, NbPolicyBlock>> existingThresholds) {
		this.existingThresholds = existingThresholds;
	}
	
	public void setSensorsToConfig(List<Sensor> sensorList) {
		this.sensorList = sensorList;
	}
	
	/**
	 * The progress service runs a forked runnable, but all widget creation is sent back to the
	 * display thread with syncExec, because SWT widgets can only be created on that thread. The
	 * header is built before the tabs. The controls exist once run returns, so the composite is
	 * returned fully filled.
	 */
	@Override
	protected Control createDialogArea(final Composite parent) {
		setTitleAndMessage();
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, 
				"com.obmenix.isxc.alert.ui.BaseThresholdConfigPageDialogContextId"); //$NON-NLS-1$
		setHelpAvailable(true);
		
		final Composite dialogArea = new Composite(parent, SWT.NONE);
		dialogArea.setLayout(new GridLayout(1, false));		
		dialogArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
				
		IProgressService progress = PlatformUI.getWorkbench().getProgressService();
		
		try {
			// The first argument forks the runnable onto a separate thread, and the second makes
			// it not cancelable. The task length is UNKNOWN, so the monitor shows indeterminate
			// progress.
			progress.run(true, false, new IRunnableWithProgress(){
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					monitor.beginTask(Messages.loadingThresholdData, IProgressMonitor.UNKNOWN);
					
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							//general threshold config controls
							createBasicSensorControls(dialogArea);
														
							//advanced settings
							createTabbedArea(dialogArea);			
						}
					});
					
					monitor.done();
				}
			});
		} catch(Exception e){
		}
					
		WidgetUtils.addTabHighlighting(parent);	
		
		return dialogArea;
	}	
	

	 /**
	  * Saving only happens when all three checks pass and there is at least one threshold. With an
	  * empty or null list the dialog closes without writing anything. If the save throws, an error
	  * is shown and the dialog stays open.
	  */
	 @Override
	protected void okPressed() {
		if(isNameValid() && isDataValid() && isAdvancedScheduleValid()) {			
			if(existingThresholds != null && !existingThresholds.isEmpty()) {
				// Every widget value is copied into a final local here, on the UI thread, because
				// the save loop runs on a forked thread where SWT widgets cannot be read. The only
				// exception is the subclass settings, which go through syncExec. The name's
				// editable flag records whether the name may be written, since it is locked for
				// mixed multi-threshold edits.
				final boolean isEditable = thresholdNameText.getEditable();
				final String thresholdName = thresholdNameText.getText();
				final String emailAddresses = getEmailAddrs();
				final int returnToNormalDelay = rtnSpinner.getSelection();
				final boolean requiresInput = rtnRequiresInput.getSelection();
				final boolean isEnabled = enabledButton.getSelection();
				final int severity = severityCombo.getSelectionIndex();
				final String selectedProfName = profileCombo.getText();
				
				// For each checked camera button, every camera whose label equals the button text
				// adds its uid followed by a space. For example, checking two cameras with uids c1
				// and c2 builds the text "c1 c2 ".
				boolean atLeast = false;
				final StringBuilder cameraStringList = new StringBuilder();
				for(Button cameraButton: cameraButtonList) {
					if(cameraButton.getSelection()) {
						for(SurveillanceCamera camera: cameraList) { 
							if(camera.getLabel().equals(cameraButton.getText())) {
								cameraStringList.append(camera.getUid() + " ");	//$NON-NLS-1$
								atLeast = true;
							}
						}
					}
				}
				// A final copy of the flag so that the anonymous runnable can capture it.
				final boolean atLeastOneCamera = atLeast;
				final String schedule = advSchedulingButton.getSchedule();
				final String userUrl = userURLText.getText();
				final String userDescription = userDescrText.getText();
				
				// The runnable is forked and cancelable. Progress counts one unit per threshold,
				// so the bar advances once for each pair saved.
				ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell());
				try{
					dialog.run(true, true, new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor)
								throws InvocationTargetException, InterruptedException {
							monitor.beginTask(Messages.settingThresholds, existingThresholds.size());
													
							for(Pair<NbSensor, NbPolicyBlock> pair: existingThresholds) {
								// The same policy block objects held in existingThresholds are
								// changed in place and then saved.
								final NbPolicyBlock policyBlock = (NbPolicyBlock)pair.second;
								
								Display.getDefault().syncExec(new Runnable(){
									public void run() {
										addThreshSpecifigSettings(policyBlock);
									}
								});
								
								// The name is written only when the field is editable. When
								// several thresholds are locked together, each one keeps its own
								// label.
								if(isEditable) {
									policyBlock.setLabel(thresholdName);
									policyBlock.setDisplayLabel(thresholdName);
								}
								
								// Each common parameter follows the same pattern. If the block
								// already has the key, its setting is cast to the type shown and
								// updated in place; otherwise a new parameter of that type is
								// added with the captured value.
								Parameter param = policyBlock.getParameter(NOTIFY);
								if(param != null) {
									((StringType)param.getSetting()).setValue(emailAddresses);
								} else {
									policyBlock.addParameter(NOTIFY, new StringType(emailAddresses));
								}
								
								//rtn delay
								param = policyBlock.getParameter(RTNDELAY);
								if(param != null) {
									((Int32Type)param.getSetting()).setValue(returnToNormalDelay);
								} else {
									policyBlock.addParameter(RTNDELAY, new Int32Type(returnToNormalDelay));
								}
																
								//manual rtn
								param = policyBlock.getParameter(MANUAL_RTN);
								if(param != null) {
									((BoolType)param.getSetting()).setValue(requiresInput);
								} else {
									policyBlock.addParameter(MANUAL_RTN, new BoolType(requiresInput));
								}
								
								//enabled or not	
								param = policyBlock.getParameter(ENABLED);
								if(param != null) {
									((BoolType)param.getSetting()).setValue(isEnabled);
								} else {
									policyBlock.addParameter(ENABLED, new BoolType(isEnabled));
								}
								
								//severity
								param = policyBlock.getParameter(SEV);
								// The severity combo's selection index is stored as is. The order
								// is info 0, warning 1, error 2, critical 3, failure 4, and the
								// prefill reads the same index back.
								if(param != null) {
									((Int32Type)param.getSetting()).setValue(severity);
								} else {
									policyBlock.addParameter(SEV, new Int32Type(severity));
								}
																																			
								//Profile
								if(areAllThreshSameBot) {
									String selectedProfileId = null;
									final String selectedProfileName = selectedProfName;
									// Compares the combo text with each profile's label, both
									// plain and with the suffix appended. For example, "Main*"
									// matches a default profile labelled "Main". The last match in
									// the set decides the id.
									for(NbAlertProfile profile: profiles) {
										if(profile.getDisplayLabel().equals(selectedProfileName)) {
											selectedProfileId = profile.getId();
										} else if(profile.getDisplayLabel().concat(DEFAULT_PROFILE_PREFIX).equals(selectedProfileName)) {
											selectedProfileId = profile.getId();
										}
									}
									
									param = policyBlock.getParameter(PROFILE);
									if(param != null && selectedProfileId != null) {
										((StringType)param.getSetting()).setValue(selectedProfileId);
									} else {
										policyBlock.addParameter(PROFILE, new StringType(selectedProfileId));
									}
									
									//cameras
									String cList = null;
									// Removes the single trailing space from the uid list, so "c1
									// c2 " becomes "c1 c2". With no camera checked the text stays
									// empty.
									if(atLeastOneCamera) {
										cList = cameraStringList.substring(0, cameraStringList.length() - 1);
									} else {
										cList = cameraStringList.toString();
									}
									param = policyBlock.getParameter(CAMERAS);
									if(param != null && cList != null) {
										((StringType)param.getSetting()).setValue(cList);
									} else {
										policyBlock.addParameter(CAMERAS, new StringType(cList));
									}
								}
								
								//schedule
								param = policyBlock.getParameter(SCHEDULE);
								if(param != null) {
									((StringType)param.getSetting()).setValue(schedule);
								} else {
									policyBlock.addParameter(SCHEDULE, new StringType(schedule));
								}
																
								//user url
								param = policyBlock.getParameter(USER_URL);
								if(param != null) {
									((StringType)param.getSetting()).setValue(userUrl);
								} else {
									policyBlock.addParameter(USER_URL, new StringType(userUrl));
								}
								
								//user description
								param = policyBlock.getParameter(USER_RESP_DESC);
								if(param != null) {
									((StringType)param.getSetting()).setValue(userDescription);
								} else {
									policyBlock.addParameter(USER_RESP_DESC, new StringType(userDescription));
								}
								
								
								//final property set for policy block
								NbSensor sensor = pair.first;
								// Stores the owning sensor's id in the block before it is saved.
								policyBlock.setSensorIdSlot(sensor.getId());
								
								// Finds the bot to save to. If the sensor's device is itself a
								// Bot, that device is used. If the device's bot id is the server's
								// id, the server is used. Otherwise the device map is looked up by
								// bot id. A device that cannot be found leaves bot null, and the
								// save is skipped.
								Bot bot;
								Device device = thresholdsService.getDeviceForSensorId(sensor.getGuid());
								if(device instanceof Bot) {
									bot = (Bot)device;
								} else if(device == null) {
									bot = null;
								} else if(deviceService.getServer().getId().equals(device.getBotId())){
									bot = (Bot)deviceService.getServer();
								} else {
									device = (Device)deviceService.getDeviceMap().get(device.getBotId());
									if(device != null) {
										bot = (Bot)device;
									} else {
										bot = null;
									}
								}
								
								// A block whose bot cannot be resolved is changed in memory but
								// not saved, and progress still advances for it.
								if(bot != null) {
									thresholdsService.savePolicyBlock(policyBlock, bot);
								}
								
								monitor.worked(1);
							}
							monitor.done();
						}		
					});
				} catch(InvocationTargetException | InterruptedException e1){
					// Shows the underlying cause when there is one, for example the exception
					// thrown inside savePolicyBlock, and otherwise the wrapping exception.
					// Returning here skips super.okPressed, so the dialog stays open.
					MessageDialog.openError(getShell(), Messages.errorSeverity, String.valueOf(e1.getCause() != null ? e1.getCause() : e1));
					return;
				}				
			}			
			
			// Reached when saving finished or there was nothing to save, as long as validation
			// passed. This closes the dialog.
			super.okPressed();
		}
	}
	
	/**
	 * Trims the text before comparing, so a name made only of spaces, such as "   ", is rejected
	 * like an empty one.
	 */
	protected boolean isNameValid() {		
		if(thresholdNameText.getText().trim().equals(EMPTY)) {
			MessageDialog.openError(
					Display.getDefault().getActiveShell(),
					Messages.blankThresholdNameErrorTitle,
					Messages.blankThresholdNameErrorMessage);	
			return false;
		}
		return true;
	}
		
	/**
	 * The schedule is checked only when the threshold is enabled and a non-empty schedule exists.
	 * It is rejected when NbPolicyBlock.isScheduled returns false for it. A disabled threshold, or
	 * a dialog without a scheduling button, always passes.
	 */
	private boolean isAdvancedScheduleValid(){
		if(enabledButton.getSelection() && advSchedulingButton != null && advSchedulingButton.getSchedule() != null &&
				!EMPTY.equals(advSchedulingButton.getSchedule())){
			if(!NbPolicyBlock.isScheduled(advSchedulingButton.getSchedule())){
				MessageDialog.openError(getShell(), Messages.errorSeverity, Messages.noScheduledTimeMessage);
				return false;
			}
			else{
				return true;
			}
		}
		else{
			return true;
		}	
	}
		
	/**
	 * Builds a two-column group of label and value pairs. It shows the sensor type, the current
	 * reading and the threshold name, all taken from the first pair.
	 */
	private void createBasicSensorControls(Composite parent) {
		Group basicData = new Group(parent, SWT.NONE);
		basicData.setLayout(new GridLayout(2, false));		
		basicData.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
			
		Label sensorTypeLabel = new Label(basicData, SWT.READ_ONLY);
		sensorTypeLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false, false));
		sensorTypeLabel.setText(Messages.sensorType);
		
		Label sensorTypeValue = new Label(basicData, SWT.READ_ONLY);
		sensorTypeValue.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false, false));
		
		// This is null when there are no thresholds, and then both values fall back to placeholder
		// texts.
		NbSensor sensor = getFirstNbSensor();
		
		if(sensor != null) {
			sensorTypeValue.setText(sensor.getLabel());
		} else {
			//this is a new sensor to be configured, so there is no sensor data for it yet
			sensorTypeValue.setText(Messages.defaultSensorName);
		}
		
		Label sensorCurrentValLabel = new Label(basicData, SWT.READ_ONLY);
		sensorCurrentValLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false, false));
		sensorCurrentValLabel.setText(Messages.sensorCurrentReading);
		
		Label sensorCurrentValValue = new Label(basicData, SWT.READ_ONLY);
		sensorCurrentValValue.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false, false));
		
		// The current reading is formatted with the units the thresholds service reports for this
		// sensor. A null or empty result shows the not-available text.
		if(sensor != null) {
			Map<String, NbUnits> unitsMap = thresholdsService.getSensorUnits(sensor.getGuid());
			String value = sensor.getDisplayValue(unitsMap);
			
			if(value == null || value.isEmpty()) {
				value = Messages.notAvailable;
			}
			
			sensorCurrentValValue.setText(value);
		} else {
			sensorCurrentValValue.setText(Messages.notAvailable);
		}
		
		sensorCurrentValValue.setData("name","currentvalue"); //$NON-NLS-1$ //$NON-NLS-2$
		
		Label thresholdNameLabel = new Label(basicData, SWT.READ_ONLY);
		thresholdNameLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false, false));
		thresholdNameLabel.setText(Messages.thresholdName + COLON);	
		
		thresholdNameText = new Text(basicData, SWT.BORDER);
		thresholdNameText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		thresholdNameText.setData("name", "thresholdname"); //$NON-NLS-1$ //$NON-NLS-2$
		
		// Three cases decide the starting name. A stored block keeps its display label, a block
		// with the new-threshold id gets the subclass default name, and no block at all gets the
		// default sensor name.
		NbPolicyBlock policyBlock = getFirstPolicyBlock();
		if(policyBlock != null && !policyBlock.getId().equals(DEFAULT_THRESHOLD_ID)) {
			thresholdNameText.setText(policyBlock.getDisplayLabel());
		} else if(policyBlock != null) {
			//this is a new policy block
			thresholdNameText.setText(getDefaultThresholdName());
		} else {
			//this is a new policy block and sensor to configure...thresh name will remain editable
			thresholdNameText.setText(Messages.defaultSensorName);
		}
		
		//if we are configuring multiple pre-existing poicy blocks, we disable this field
		if(existingThresholds != null &&  existingThresholds.size() > 1) { 		
			// The name is locked only if at least one of the several pairs is an existing block.
			// When all of them are new, the one typed name is applied to every block on save.
			boolean allNewThresholds = true;
			for(Pair<NbSensor, NbPolicyBlock> pair: existingThresholds) {
				if(!pair.second.getId().equals(DEFAULT_THRESHOLD_ID)) {
					allNewThresholds = false;
					break;
				}
			}
			
			if(!allNewThresholds) {
				// Making the field read-only also tells okPressed not to write labels, because
				// okPressed checks getEditable. The note below spans both grid columns.
				thresholdNameText.setEditable(false);
				final Label label = new Label(basicData, SWT.WRAP | SWT.READ_ONLY);
				GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
				gd.horizontalSpan = 2;
				label.setLayoutData(gd);
				label.setText(Messages.cantConfigNameForMultipleSensors);
			}
		}
	}
	
	public abstract String getDefaultThresholdName();
	
	/**
	 * The basic tab must be built before the advanced tab, because the basic tab computes
	 * areAllThreshSameBot, which decides whether the advanced tab lists cameras.
	 */
	private void createTabbedArea(Composite parent) {
		TabFolder tabFolder = new TabFolder(parent, SWT.NONE);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		createBasicTab(tabFolder);
		createAdvancedTab(tabFolder);
		createEmailTab(tabFolder);		
	}
	
	/**
	 * Builds the subclass value controls, the enabled checkbox, and the severity and profile rows.
	 * Along the way it sets areAllThreshSameBot and profiles for later use.
	 */
	private void createBasicTab(TabFolder tabFolder) {
		TabItem basicConfigTab = new TabItem(tabFolder, SWT.NONE);
		basicConfigTab.setText(Messages.basicGroupText);
		
		Composite tabComp = new Composite(tabFolder, SWT.NONE);
		tabComp.setLayout(new GridLayout(1, false));
		tabComp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));					
		tabComp.setData("name", "basictab"); //$NON-NLS-1$ //$NON-NLS-2$
		
		
		//subclass
		createConfigurableValuesControls(tabComp);	
				
		
		enabledButton = new Button(tabComp, SWT.CHECK);	
		enabledButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
		enabledButton.setText(Messages.enabled);	
		enabledButton.setData("name", "enabledbutton"); //$NON-NLS-1$ //$NON-NLS-2$
		
		// Without a first policy block the checkbox starts unchecked.
		final NbPolicyBlock policyBlock = getFirstPolicyBlock();
		if(policyBlock != null) {		
			enabledButton.setSelection(policyBlock.isEnabled());
		}
		
		Composite moreCrap = new Composite(tabComp, SWT.NONE);
		moreCrap.setLayout(new GridLayout(2, false));
		moreCrap.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
		
		Label severityLabel = new Label(moreCrap, SWT.READ_ONLY);
		severityLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		severityLabel.setText(Messages.severity);
		
		// The read-only combo makes the selection index the value that is saved. It starts at
		// index 2 and is replaced by the stored SEV value when there is one.
		severityCombo = new Combo(moreCrap, SWT.DROP_DOWN | SWT.READ_ONLY);
		severityCombo.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
				
		severityCombo.add(Messages.infoSeverity);
		severityCombo.add(Messages.warningSeverity);
		severityCombo.add(Messages.errorSeverity);
		severityCombo.add(Messages.criticalSeverity);
		severityCombo.add(Messages.failureSeverity);		
		severityCombo.select(2);	//default to error
		severityCombo.setData("name", "severity"); //$NON-NLS-1$ //$NON-NLS-2$
		
		Parameter parameter = null;
		if(policyBlock != null) {
			parameter = policyBlock.getParameter(SEV);
			if(parameter != null) {
				// The stored integer is used directly as an index. A value outside 0 to 4 leaves
				// the current selection, because SWT Combo.select ignores indices that are out of
				// range.
				severityCombo.select(((Int32Type)parameter.getSetting()).intValue());			
			}
		}
		

		NbSensor sensor = getFirstNbSensor();		
		// The profile row exists only when there is a threshold list and a first sensor. Outside
		// this branch profileCombo is never created.
		if(existingThresholds != null && sensor != null) {			
			areAllThreshSameBot = true;			
			Device device = thresholdsService.getDeviceForSensorId(sensor.getGuid());
			String botId = null;
			if(device != null)
				botId = device.getBotId();	
			// Pairs whose sensor has no device are skipped in the comparison. If the first
			// sensor's bot id is null, the flag stays true.
			if( botId != null) {
				for(Pair<NbSensor, NbPolicyBlock> pair: existingThresholds) {
					device = thresholdsService.getDeviceForSensorId(pair.first.getGuid());
					if(device != null && !device.getBotId().equals(botId)) {
						areAllThreshSameBot = false;
						break;	
					}
				}			
			}

			Label profileLabel = new Label(moreCrap, SWT.READ_ONLY);
			profileLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
			profileLabel.setText(Messages.alertProfile);
			
			profileCombo = new Combo(moreCrap, SWT.DROP_DOWN | SWT.READ_ONLY);
			profileCombo.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));	
			profileCombo.setData("name", "profilecombo"); //$NON-NLS-1$ //$NON-NLS-2$
			
			//Can't select a profile to change for multiple devices
			if(areAllThreshSameBot && sensor != null) {
				// Resolves the bot for the profile list in the same way as the save. A Bot device
				// is used directly. Otherwise the device map is checked by bot id, and then the
				// server id. If none of these applies, no profiles are loaded and no view button
				// is added.
				final Bot bot; 
				Object obj =  thresholdsService.getDeviceForSensorId(sensor.getGuid());
				if(obj != null) {
					Device tmpBot;
					if(!(obj instanceof Bot)) {					
						tmpBot = (Device)deviceService.getDeviceMap().get(((Device)obj).getBotId());
						if(tmpBot instanceof Bot) {
							obj = tmpBot;
						} else if(deviceService.getServer().getId().equals(((Device)obj).getBotId())) {
							obj = (Bot)deviceService.getServer();
						}
					}			
	 				
				}
				if(obj instanceof Bot) {
					bot = (Bot)obj;
					// The profile map is keyed by bot id. A bot with no entry leaves profiles null
					// and the combo empty.
					profiles = (Set<NbAlertProfile>)profilesService.loadAndGetProfileMap().get(bot.getId());
								
					String selectedProfile = EMPTY;
					Parameter profileParam = policyBlock.getParameter(PROFILE);
					if(profileParam != null) {
						selectedProfile = profileParam.getSetting().getStringValue();
					}
					
					// Default profiles are inserted at index 0 with the suffix. Other profiles are
					// appended, except the one with id nbCentralizedAlertProfile. The stored
					// profile id is turned into the same label form so that it can be found in the
					// combo.
					if(profiles != null) {
						String selectedLabel = null;
						for(NbAlertProfile profile: profiles) {
							if(profile.isDefault()) {
								profileCombo.add(profile.getDisplayLabel() + DEFAULT_PROFILE_PREFIX, 0);							
							} else if(!profile.getId().equals("nbCentralizedAlertProfile")) { //$NON-NLS-1$
								profileCombo.add(profile.getDisplayLabel());
							}
							
							if(profile.getId().equals(selectedProfile)) {
								selectedLabel = profile.isDefault() ? profile.getDisplayLabel() + DEFAULT_PROFILE_PREFIX : profile.getDisplayLabel();
							}
							
							// This runs on every pass once a match is found, so the combo is
							// re-selected by label as items are added. If the matched profile was
							// never added, indexOf returns -1, which Combo.select ignores.
							if(selectedLabel != null) {
								profileCombo.select(profileCombo.indexOf(selectedLabel));
							}
						}	
					}					
					
					// Opens a read-only view of the profile whose label matches the combo text
					// once the suffix is removed. For example, "Main*" shows the default profile
					// labelled "Main".
					Button viewProfileButton = new Button(moreCrap, SWT.PUSH);
					GridData gd = new GridData(SWT.END, SWT.CENTER, false, false);
					gd.horizontalSpan = 2;
					viewProfileButton.setLayoutData(gd);
					viewProfileButton.setText(Messages.viewProfile);
					viewProfileButton.setData("name", "profilebutton"); //$NON-NLS-1$ //$NON-NLS-2$
					
					viewProfileButton.addSelectionListener(new SelectionListener() { 
						public void widgetSelected(SelectionEvent e) {
							String selectedProfileName = profileCombo.getText();
							
							// Strips exactly one trailing character, the one-character suffix,
							// before the labels are compared.
							if(selectedProfileName.endsWith(DEFAULT_PROFILE_PREFIX)) {
								selectedProfileName = selectedProfileName.substring(0, selectedProfileName.length() - 1);
							
							}				
							for(NbAlertProfile profile: profiles) {
								if(profile.getDisplayLabel().equals(selectedProfileName)) {
									ViewProfileDialog profileDialog = new ViewProfileDialog(
											Display.getCurrent().getActiveShell(),
											profile,
											bot);
									profileDialog.open();
								}
							}
						}
						
						
						public void widgetDefaultSelected(SelectionEvent e) {}
					});
				}
							
				// If nothing is selected, index 0 is chosen, which holds the default profile when
				// one was listed.
				if(profileCombo.getSelectionIndex() == -1) {
					profileCombo.select(0);
				}
			} else {
				//this is for thresholds on multiple bots
				profileCombo.setEnabled(false);
				// When the thresholds span several bots the combo stays disabled and empty, and
				// the save does not write the profile or cameras.
				final Label profileNotEditable = new Label(moreCrap, SWT.WRAP | SWT.READ_ONLY);
				GridData gd = new GridData(SWT.CENTER, SWT.CENTER, false, false);
				gd.horizontalSpan = 2;
				gd.verticalSpan = 2;
				profileNotEditable.setLayoutData(gd);
				profileNotEditable.setText(Messages.cannotSelectProfileWithMultiBots);
			}
		} 
				
		basicConfigTab.setControl(tabComp);		
	}
	

	/**
	 * Builds the tab on a three-column grid, which the rows in createAdvancedTabCommon expect.
	 */
	protected void createAdvancedTab(TabFolder tabFolder) {
		TabItem advancedConfigTab = new TabItem(tabFolder, SWT.NONE);
		advancedConfigTab.setText(Messages.advancedGroupText);
		advancedConfigTab.setData("name", "advancedtab"); //$NON-NLS-1$ //$NON-NLS-2$
		
		Composite tabComp = new Composite(tabFolder, SWT.NONE);
		tabComp.setLayout(new GridLayout(3, false));
		tabComp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		
		createAdvancedTabCommon(tabComp);
		
		advancedConfigTab.setControl(tabComp);		
	}
	
	/**
	 * Lays out its rows across three columns. These are the return-to-normal delay with its range
	 * note, the manual return checkbox, the scheduling button, the camera checkboxes, the user URL
	 * and the description, each prefilled from the first policy block.
	 */
	protected void createAdvancedTabCommon(Composite tabComp) {	
		final Label returnToNormalDelayLabel = new Label(tabComp, SWT.READ_ONLY);
		returnToNormalDelayLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		returnToNormalDelayLabel.setText(Messages.returnToNormalDelay);			
		
		NbPolicyBlock policyBlock = getFirstPolicyBlock();
		rtnSpinner = new Spinner(tabComp, SWT.BORDER);
		rtnSpinner.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		// Sets the selection to 0, the minimum to 0, the maximum to 7200, no decimal digits, a
		// step of 1 and a page step of 60. A stored delay outside this range is clamped by the
		// Spinner.
		rtnSpinner.setValues(0, 0, 7200, 0, 1, 60);
		rtnSpinner.setData("name", "rtn"); //$NON-NLS-1$ //$NON-NLS-2$
		
		if(policyBlock != null) {
			Parameter rtnParam = policyBlock.getParameter(RTNDELAY);
			if(rtnParam != null) {
				rtnSpinner.setSelection(((Int32Type)rtnParam.getSetting()).getNumberValue().intValue());
			}
		}
		
		Label rtnRangeLabel = new Label(tabComp, SWT.READ_ONLY);
		rtnRangeLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		rtnRangeLabel.setText(Messages.timeBounds);
		
		// Leaves the first cell empty so that the checkbox composite below starts under the
		// spinner and spans the last two columns.
		Label blank = new Label(tabComp, SWT.READ_ONLY);
		blank.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		Composite c = new Composite(tabComp, SWT.NULL);
		c.setLayout(new GridLayout());
		c.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false, 2, 1));
		GridLayout gl = (GridLayout)c.getLayout();
		gl.marginWidth = 0;
		gl.numColumns = 2;				

		rtnRequiresInput = new Button(c, SWT.CHECK);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.horizontalSpan = 2;
		rtnRequiresInput.setLayoutData(gd);
		rtnRequiresInput.setText(Messages.returnToNormalRequiresInput);
		rtnRequiresInput.setData("name", "rtn_input"); //$NON-NLS-1$ //$NON-NLS-2$
		
		if(policyBlock != null) {
			Parameter manualRtnParam = policyBlock.getParameter(MANUAL_RTN);
			if(manualRtnParam != null) {
				rtnRequiresInput.setSelection(((BoolType)manualRtnParam.getSetting()).getValue());
			}
		}
		
		if(policyBlock != null){	
			
			// Spans all three columns. It is created only when a policy block exists, which is why
			// isAdvancedScheduleValid checks it for null.
			advSchedulingButton = new AdvSchedulingButton(tabComp, Messages.advancedThresholdSchedulingDialog);
			GridData gridData = new GridData(SWT.CENTER, SWT.CENTER, true, false);
			gridData.horizontalSpan = 3;
			advSchedulingButton.getButton().setLayoutData(gridData);
			advSchedulingButton.getButton().setText(Messages.advancedThresholdScheduling);
			
			Parameter parameter = policyBlock.getParameter(SCHEDULE);
			if(parameter != null) {
				final String schedule = parameter.getSetting().getStringValue();	
				advSchedulingButton.setSchedule(schedule);
			}
			else{

				// With no stored schedule, a default is built from seven groups of 24 '0'
				// characters joined by single spaces, and the trailing space is cut off. The
				// result is 7 times 24 characters plus 6 spaces, 174 characters in all.
				String[] week = new String[7];
				for(int i=0; i<7; i++){
					week[i]="000000000000000000000000"; //$NON-NLS-1$
				}
				
			    StringBuilder input = new StringBuilder();
			     
			    for(String s: week) {
			        input.append(s).append(" "); //$NON-NLS-1$
			    }
			    
			    String schedule = input.toString();
			    schedule = schedule.substring(0, schedule.length() - 1);	//remove last space
				advSchedulingButton.setSchedule(schedule);
			}	  
		}
			
		//“Cameras To Trigger“ Section
		Label camerasLabel = new Label(tabComp, SWT.READ_ONLY);
		camerasLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		camerasLabel.setText(Messages.camerasToTrigger);
		
		// Takes the two cells to the right of the camera label. It shows the not-available text
		// when no camera checkbox was added.
		Label blank2 = new Label(tabComp, SWT.READ_ONLY);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gd.horizontalSpan = 2;
		blank2.setLayoutData(gd);
		blank2.setData("name", "camerastotriggertext"); //$NON-NLS-1$ //$NON-NLS-2$
		
		boolean addedCameras = false;
		NbSensor sensor = getFirstNbSensor();
		// Camera checkboxes are listed only for existing thresholds that all share a bot. The bot
		// is looked up in the device map by the first sensor's bot id.
		if(existingThresholds != null && policyBlock != null && sensor != null) {			
			Device device = thresholdsService.getDeviceForSensorId(sensor.getGuid());
			if(device != null) {
				String botId = device.getBotId();	
				
				// The label is disabled for mixed-bot edits, and in that case no checkboxes follow
				// it.
				camerasLabel.setEnabled(areAllThreshSameBot);					
				if(areAllThreshSameBot) {
					
					String cameraStrings = null;
					Parameter cameraParam = policyBlock.getParameter(CAMERAS);
					if(cameraParam != null) {
						cameraStrings = ((StringType)cameraParam.getSetting()).getStringValue();
					}
					
					List<String> selectedCameraList = new ArrayList<String>();
					// The stored CAMERAS value is a list of uids separated by spaces. For example,
					// "c1 c2" pre-checks the cameras with uids c1 and c2.
					if(cameraStrings != null && !cameraStrings.isEmpty()) {
						String[]cameraIdArray = cameraStrings.split(" "); //$NON-NLS-1$
						for(int i = 0; i < cameraIdArray.length; i++) {
							selectedCameraList.add(cameraIdArray[i]);
						}
					}
					
					Bot bot = (Bot)deviceService.getDeviceMap().get(botId);			
					
					ICameraService cameraService = (ICameraService)PlatformUI.getWorkbench().getService(ICameraService.class);
					Collection<SurveillanceCamera> cameras = cameraService.getCameras();	
					
					// A camera is listed when its surveillance device's bot equals the bot found
					// above. Each listed camera adds an empty cell and then a checkbox spanning
					// two columns, which keeps the three-column grid aligned.
					for(SurveillanceCamera sCamera: cameras) {
						if(sCamera.getSurveillanceDevice().getBot().equals(bot)) {	
							addedCameras = true;
							
							cameraList.add(sCamera);
							
							Label blank3 = new Label(tabComp, SWT.READ_ONLY);
							blank3.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
							
							Button cameraButton = new Button(tabComp, SWT.CHECK);
							gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
							gd.horizontalSpan = 2;
							cameraButton.setLayoutData(gd);
							cameraButton.setText(sCamera.getLabel());
							cameraButton.setData("name", "camerastotrigger1"); //$NON-NLS-1$ //$NON-NLS-2$
							
							cameraButtonList.add(cameraButton);
							
							if(selectedCameraList.contains(sCamera.getUid())) {
								cameraButton.setSelection(true);
							}
						}
					}					
				} 
			}
		} 
		
		if(!addedCameras) {
			//we have no cameras associated w/this bot 
			blank2.setText(Messages.notAvailable);
		} 
		
		//user url
		Label userURL = new Label(tabComp, SWT.READ_ONLY);
		userURL.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		userURL.setText(Messages.userSpecifiedURL);
		
		// Both text fields take two columns after their label. The description also spans five
		// rows and can grow, so it fills the rest of the tab.
		userURLText = new Text(tabComp, SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.horizontalSpan = 2;
		userURLText.setLayoutData(gd);
		userURLText.setData("name", "userurl"); //$NON-NLS-1$ //$NON-NLS-2$
		
		//user description
		Label userDescr = new Label(tabComp, SWT.READ_ONLY);
		userDescr.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		userDescr.setText(Messages.userSpecifiedDescr);
		
		userDescrText = new Text(tabComp, SWT.WRAP | SWT.BORDER);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 2;
		gd.verticalSpan = 5;
		userDescrText.setLayoutData(gd);
		userDescrText.setData("name", "userdesription"); //$NON-NLS-1$ //$NON-NLS-2$
		
		// Without stored parameters both fields start empty.
		if(policyBlock != null) {
			Parameter userUrlParam = policyBlock.getParameter(USER_URL);
			if(userUrlParam != null) {
				userURLText.setText(userUrlParam.getSetting().getStringValue());
			}
			
			Parameter userRespParam = policyBlock.getParameter(USER_RESP_DESC);
			if(userRespParam != null) {
				userDescrText.setText(userRespParam.getSetting().getStringValue());
			}
		}		
	}

	
	private void createEmailTab(TabFolder tabFolder) {
		// Captured as a final local so the add button's listener can parent its error dialogs on
		// this shell.
		final Shell finalTabFolderShell = tabFolder.getShell();
		
		TabItem emailConfigTab = new TabItem(tabFolder, SWT.NONE);
		emailConfigTab.setText(Messages.emailTab);
		emailConfigTab.setData("name", "emailtab"); //$NON-NLS-1$ //$NON-NLS-2$
		
		Composite tabComp = new Composite(tabFolder, SWT.NONE);
		tabComp.setLayout(new GridLayout(1, false));
		tabComp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		
		Label threshSpecificLabel = new Label(tabComp, SWT.READ_ONLY);
		threshSpecificLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		threshSpecificLabel.setText(Messages.threshEmailAddrs);
		
		// Always starts as a list, so the viewer and the add and remove buttons work even when
		// there is no policy block or no NOTIFY parameter.
		emailAddressList = new ArrayList<String>();
		
		NbPolicyBlock policyBlock = getFirstPolicyBlock();
		if(policyBlock != null) {		
			Parameter emailParam = policyBlock.getParameter(NOTIFY);
			if(emailParam != null) {
				String emailString = emailParam.getSetting().getStringValue();
				// NOTIFY is stored as addresses separated by commas, and empty pieces are dropped.
				// For example, "a@x,,b@y" gives two entries, and an empty value gives none.
				String[] addresses = emailString.split(","); //$NON-NLS-1$
				
				emailAddressList = new ArrayList<String>();
				for(int j = 0; j < addresses.length; j++) {
					if(!addresses[j].isEmpty()) {
						emailAddressList.add(addresses[j]);
					}
				}
			}
		}
		
		emailAddressViewer = new TableViewer(tabComp, SWT.BORDER);
		emailAddressViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		emailAddressViewer.setContentProvider(new EmailContentProvider());
		emailAddressViewer.setInput(emailAddressList);
		emailAddressViewer.setData("name", "emailtext"); //$NON-NLS-1$ //$NON-NLS-2$
		// The columns are added after the input has been set, and a sorter is attached to the only
		// column.
		setupEmailColumns(emailAddressViewer);	
		
		Composite addRemoveAddressButtonsComp = new Composite(tabComp, SWT.NONE);
		addRemoveAddressButtonsComp.setLayout(new GridLayout(2, false));
		addRemoveAddressButtonsComp.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		
		Button addAddressButton = new Button(addRemoveAddressButtonsComp, SWT.PUSH);
		addAddressButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		addAddressButton.setText(Messages.addAddressText);
		addAddressButton.addSelectionListener(new SelectionListener() { 
			public void widgetSelected(SelectionEvent e) {
				openAddEmailDialog(finalTabFolderShell);
			}
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
					
		Button removeAddressButton = new Button(addRemoveAddressButtonsComp, SWT.PUSH);
		removeAddressButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		removeAddressButton.setText(Messages.removeAddressText);
		removeAddressButton.addSelectionListener(new SelectionListener() { 
			public void widgetSelected(SelectionEvent e) {
				// Removes the first selected address from the backing list by value, so only the
				// first equal entry is removed. An empty selection gives a null element, and
				// nothing is removed.
				if(emailAddressViewer.getSelection() instanceof IStructuredSelection) {
					emailAddressList.remove(
							(String)((IStructuredSelection)emailAddressViewer.getSelection()).getFirstElement());
					emailAddressViewer.refresh();
				}
			}
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		
		emailConfigTab.setControl(tabComp);		
	}
	
	/**
	 * Accepts the address only if it is not empty and passes WidgetUtils.checkEmail. An invalid
	 * entry shows an error and reopens the dialog by calling itself, so the loop ends only on a
	 * valid address or on cancel.
	 */
	private void openAddEmailDialog(Shell shell) {
		boolean validEmail = false;
		InputDialog getNewAddressDialog = new InputDialog(Display.getDefault().getActiveShell(), 
				Messages.addNewEmailAddressTitle,
				Messages.addNewEmailAddressMessage, null, null);
		
		if(getNewAddressDialog.open() == Window.OK) {
			if(getNewAddressDialog.getValue() != null && !getNewAddressDialog.getValue().isEmpty() && 
					WidgetUtils.checkEmail(getNewAddressDialog.getValue()))  {
				validEmail = true;
			} else {
				validEmail = false;
			}
			
			if(validEmail) {
				emailAddressList.add(getNewAddressDialog.getValue());
				emailAddressViewer.refresh();
			} else {
				MessageDialog.openError(shell, 
						Messages.invalidEmailDialogTitle,
						Messages.invalidEmailDialogMessage);	
				openAddEmailDialog(shell);
			}
		}
	}
	
	/**
	 * The arrays are parallel, so index i gives the label provider, title, width and sorter of one
	 * column. There is one column here, 300 pixels wide with an empty title, sorted first by its
	 * sorter in the SWT.DOWN direction.
	 */
	private void setupEmailColumns(TableViewer viewer) {
		ColumnLabelProvider[] clps = {
			new EmailAddressLabelProvider()
		};
		
		String[] titles = {
			EMPTY	
		};
		
		int[] widths = {
			300
		};
				
		AbstractInvertableViewerSorter[] sorters = {
			new BotNameLabelSorter()
		};
		
		for(int i = 0; i < clps.length; i++) {
			ColumnLabelProvider columnLabelProvider = clps[i];
			String title = titles[i];
			TableViewerColumn tvc = new TableViewerColumn(viewer, SWT.LEFT);
			tvc.setLabelProvider(columnLabelProvider);
			tvc.getColumn().setText(title);
			tvc.getColumn().setWidth(widths[i]);
			TableSortSelectionListener tssl = new TableSortSelectionListener(emailAddressViewer, tvc.getColumn(), sorters[i], SWT.DOWN, false);
			
			if(i == 0) {
				tssl.chooseColumnForSorting();
			}
		}
	}
	
	/**
	 * Turns the List input into a String array. Any other input returns null.
	 */
	private static class EmailContentProvider implements IStructuredContentProvider {
		
		@Override
		public Object[] getElements(Object inputElement) {
			if(inputElement instanceof List<?>) {
				return ((List<?>)inputElement).toArray(new String[((List<?>)inputElement).size()]);
			}
			return null;
		}
		@Override
		public void dispose() {}
		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}	
	}
	
	/**
	 * Shows a String element as it is, and shows any other element as an empty text.
	 */
	private static class EmailAddressLabelProvider extends ColumnLabelProvider {
		@Override
		public String getText(Object element) {
			String text = EMPTY;
			if(element instanceof String) {
				String item = (String)element;
				text = item;
			}
			return text;
		}
	}
	
		
	/**
	 * Turn the list of email addresses back into a single String
	 * 
	 * @return a comma separated String of email addresses 
	 */
	private String getEmailAddrs() {
		// Reads the table items, so the order is the viewer's sorted display order and not the
		// list order. For example, items a@x and b@y give "a@x,b@y", and no items give the empty
		// text.
		StringBuilder addresses = new StringBuilder();
		TableItem[] items = emailAddressViewer.getTable().getItems();
		for(int i = 0; i < items.length; i++) {
			if (items[i].getData() instanceof String) {
				addresses.append((String)items[i].getData());
				addresses.append(",");	//$NON-NLS-1$
			}
		}
		
		String addressString = addresses.toString();
		// Cuts the single trailing comma that the loop leaves after the last address.
		if(addressString.endsWith(",")) { //$NON-NLS-1$
			addressString = addressString.substring(0, addressString.length() - 1);
		}
		return addressString;
	}	
	
	/**
	 * Returns the sensor of the first pair, or null when the list is null or empty. The first pair
	 * alone decides the prefill and the bot lookups.
	 */
	protected NbSensor getFirstNbSensor() {
		NbSensor sensor = null;
		
		if(existingThresholds != null && !existingThresholds.isEmpty()) {
			Pair<NbSensor, NbPolicyBlock> firstItem = existingThresholds.get(0);
			sensor = firstItem.first;
		}
		
		return sensor;
	}
	
	/**
	 * Returns the policy block of the first pair, or null when the list is null or empty. Its
	 * parameters prefill every common control.
	 */
	protected NbPolicyBlock getFirstPolicyBlock() {
		NbPolicyBlock policyBlock = null;
		
		
		if(existingThresholds != null && !existingThresholds.isEmpty()) {
			Pair<NbSensor, NbPolicyBlock> firstItem = existingThresholds.get(0);
			policyBlock = firstItem.second;
		}
		
		return policyBlock;
	}

	/**
	 * The pattern a typed value must match: an optional sign, digits, an optional decimal mark of
	 * the default locale (the one NumberFormat parses with), then exactly decimalPlaces digits.
	 */
	static String valuePattern(int decimalPlaces) {
		// The separator comes from the default locale's DecimalFormat symbols, so it matches what
		// parseValue accepts. For example, it is '.' in an English locale and ',' in a German one.
		char decimalSeparator = ((DecimalFormat) NumberFormat.getNumberInstance()).getDecimalFormatSymbols().getDecimalSeparator();
		// With 2 decimal places and '.' the pattern is ^[-+]?\d*(?:\Q.\E)?\d{2}$. It accepts
		// "12.34", "-0.50" and "1234", since the decimal mark is optional, and it rejects "5" and
		// "1.5".
		return "^[-+]?\\d*(?:" + Pattern.quote(String.valueOf(decimalSeparator)) + ")?\\d{" + decimalPlaces + "}$";
	}

	/**
	 * Parses a typed value in the default locale. A leading plus sign, which the value pattern
	 * allows and the parser refuses, is skipped.
	 */
	static Number parseValue(String text) throws ParseException {
		// Removes only a single leading plus. For example, "+3.5" parses as 3.5 and "-2" as -2,
		// while an empty text throws ParseException.
		return NumberFormat.getNumberInstance().parse(text.replaceFirst("^\\+", ""));
	}

	/**
	 * Whether a duration typed as digits alone is above max, also when it is too large for an int.
	 */
	static boolean isAbove(String digits, int max) {
		// BigInteger compares texts of any length without int overflow. For example, "99999999999"
		// compared with 7200 gives true. The text must contain only digits, or the BigInteger
		// constructor throws NumberFormatException.
		return new BigInteger(digits).compareTo(BigInteger.valueOf(max)) > 0;
	}
}
