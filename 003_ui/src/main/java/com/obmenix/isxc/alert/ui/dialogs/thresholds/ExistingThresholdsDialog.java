/*
 * Collects the sensors of the given devices whose classpath matches a sensor-type prefix, fetches
 * each one's existing policy blocks (thresholds), and shows them grouped by policy-class label in
 * a master/details form. createDialogArea calls initData, which runs updateSensors under the
 * workbench progress service. That fills sensorMap and allTypeSpecificSensors, and both are then
 * passed to a ThresholdTypesMasterDetailsBlock, so loading must finish before the block is built.
 * isCorrectSensorType decides which sensors take part. It uses the known-classpath list fetched in
 * the constructor to keep specific sensor types out of the two generic numeric and state
 * selections.
 */
package com.obmenix.isxc.alert.ui.dialogs.thresholds;

import com.obmenix.isxc.alert.model.IAlertThresholdsService;
import com.obmenix.isxc.alert.ui.Messages;
import com.obmenix.isxc.alert.ui.model.thresholds.policyclasses.eras.DoorForcedAccessPolicyClass;
import com.obmenix.isxc.alert.ui.model.thresholds.policyclasses.eras.HandleForcedAccessPolicyClass;
import com.obmenix.isxc.alert.ui.model.thresholds.policyclasses.eras.LockAccessPolicyClass;
import com.obmenix.isxc.alert.ui.model.thresholds.policyclasses.eras.LockCardAccessPolicyClass;
import com.obmenix.isxc.alert.ui.model.thresholds.policyclasses.eras.LockKeyAccessPolicyClass;
import com.obmenix.isxc.alert.ui.model.thresholds.policyclasses.eras.LockRemoteAccessPolicyClass;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.sensors.Sensor;
import com.netbotz.parser.variable.NbPolicyBlock;
import com.netbotz.parser.variable.NbPolicyClass;
import com.netbotz.parser.variable.sensor.NbSensor;
import com.netbotz.util.Pair;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.progress.IProgressService;

/**
 * Dialog that shows the existing thresholds of the given devices' sensors
 *
 */
public class ExistingThresholdsDialog
extends TitleAreaDialog
{
	/*************************************************************
	 GLOBALS
	 *************************************************************/
	//
	// key for the map is the display name of the returned policy block class name 
	//
	public static final String RANGE_THRESH_CLASSPATH = "nbPlcyCls_nbRangeThresh";
	/**
	 * Each of these constants is a policy class id that updateSensors compares against
	 * NbPolicyBlock.getPolicyClassId() through policyClasspathToDisplayLabelMap.
	 */
	public static final String MIN_VALUE_THRESH_CLASSPATH = "nbPlcyCls_nbMinThresh";
	public static final String MAX_VALUE_THRESH_CLASSPATH = "nbPlcyCls_nbMaxThresh";
	public static final String BELOW_TIME_THRESH_CLASSPATH = "nbPlcyCls_nbMinForTimeThresh";
	public static final String ABOVE_TIME_THRESH_CLASSPATH = "nbPlcyCls_nbMaxForTimeThresh";
	public static final String RATE_INCREASE_THRESH_CLASSPATH = "nbPlcyCls_nbIncRateThresh";
	public static final String RATE_DECREASE_THRESH_CLASSPATH = "nbPlcyCls_nbDecRateThresh";
	public static final String STATE_MATCH_THRESH_CLASSPATH = "nbPlcyCls_nbStateMatchThresh";
	public static final String STATE_MISMATCH_THRESH_CLASSPATH = "nbPlcyCls_nbStateMismatchThresh";
	public static final String STATE_FOR_TIME_THRESH_CLASSPATH = "nbPlcyCls_nbStateMatchForTimeThresh";
	public static final String MISMATCH_FOR_TIME_THRESH_CLASSPATH = "nbPlcyCls_nbStateMismatchForTimeThresh";
	/**
	 * These six ids are labelled with the NAME constants of the matching policy class types rather
	 * than with Messages strings.
	 */
	public static final String LOCK_ACCESS = "nbPlcyCls_nbStateMatchForTimeFromSensorThresh";
	public static final String LOCK_REMOTE_ACCESS = "nbPlcyCls_nbStateMatchForTimeFromSensorRemoteThresh";
	public static final String LOCK_KEY = "nbPlcyCls_nbStateMatchForTimeFromSensorKeyThresh";
	public static final String LOCK_SWIPE = "nbPlcyCls_nbStateMatchForTimeFromSensorSwipeThresh";
	public static final String DOOR_FORCED = "nbPlcyCls_nbStateMatchDoorSequenceThresh";
	public static final String HANDLE_FORCED = "nbPlcyCls_nbStateMatchHandleSequenceThresh";

	/**
	 * Classpath prefix a sensor must start with. The values "/nbSensor/nbNumSensor" and
	 * "/nbSensor/nbStateSensor" also switch on exclusion of known types.
	 */
	private final String thresholdSensorType;
	/**
	 * Only compared with "/nbNumSensor", to tell the details block whether the data is numeric.
	 */
	private final String thresholdDataType;
	private final String displayName;
	private final IAlertThresholdsService thresholdsService;
	private final IDeviceService deviceModel;
	/**
	 * Maps a display label to the (sensor, policy block) pairs of that policy class. A block whose
	 * class id has no label is stored under the null key, which HashMap accepts.
	 */
	private Map<String, List<Pair<NbSensor, NbPolicyBlock>>> sensorMap;
	private final Map<String, String> policyClasspathToDisplayLabelMap;
	private final List<Device> deviceList;
	private ManagedForm managedForm;
	private ThresholdTypesMasterDetailsBlock thresholdBlock;
	/**
	 * Classpath prefixes of sensor types that have their own threshold handling, fetched once from
	 * the thresholds service.
	 */
	private final List<String> knownThresholdList;
	/**
	 * Every NbSensor the service reported for a matching sensor, including those with no policy
	 * blocks.
	 */
	private final List<NbSensor> allTypeSpecificSensors;

	/*************************************************************
	 METHODS
	 *************************************************************/
	/**
	 * Instantiates the ExistingThresholdsDialog
	 * 
	 * @param parentShell parent shell
	 * @param deviceList list of devices to gather existing thresholds from
	 * @param thresholdSensorType the classpath prefix of the sensors to include
	 */
	public ExistingThresholdsDialog(final Shell parentShell, final List<Device> deviceList, final String thresholdSensorType, final String thresholdDataType, final String displayName) 
	{
		super(parentShell);
		setShellStyle(parentShell.getStyle() | SWT.RESIZE | SWT.APPLICATION_MODAL);

		this.deviceList = deviceList;
		this.thresholdSensorType = thresholdSensorType;
		this.thresholdDataType = thresholdDataType;
		this.displayName = displayName;

		thresholdsService = (IAlertThresholdsService)PlatformUI.getWorkbench().getService(IAlertThresholdsService.class);
		deviceModel = (IDeviceService)PlatformUI.getWorkbench().getService(IDeviceService.class);

		policyClasspathToDisplayLabelMap = new HashMap<String, String>();
		
		policyClasspathToDisplayLabelMap.put(RANGE_THRESH_CLASSPATH, Messages.rangeValueThreshold);
		policyClasspathToDisplayLabelMap.put(MIN_VALUE_THRESH_CLASSPATH, Messages.minValueThreshold);
		policyClasspathToDisplayLabelMap.put(MAX_VALUE_THRESH_CLASSPATH, Messages.maxValueThreshold);
		policyClasspathToDisplayLabelMap.put(BELOW_TIME_THRESH_CLASSPATH, Messages.belowForTimeThreshold);
		policyClasspathToDisplayLabelMap.put(ABOVE_TIME_THRESH_CLASSPATH, Messages.aboveForTimeThreshold);
		policyClasspathToDisplayLabelMap.put(RATE_INCREASE_THRESH_CLASSPATH, Messages.rateOfIncreaseThreshold);
		policyClasspathToDisplayLabelMap.put(RATE_DECREASE_THRESH_CLASSPATH, Messages.rateOfDecreaseThreshold);
		policyClasspathToDisplayLabelMap.put(STATE_MATCH_THRESH_CLASSPATH, Messages.alertStateThreshold);
		policyClasspathToDisplayLabelMap.put(STATE_MISMATCH_THRESH_CLASSPATH, Messages.stateMismatchThreshold);
		policyClasspathToDisplayLabelMap.put(STATE_FOR_TIME_THRESH_CLASSPATH, Messages.alertStateForTimeThreshold);
		policyClasspathToDisplayLabelMap.put(MISMATCH_FOR_TIME_THRESH_CLASSPATH, Messages.stateMismatchForTimeThreshold);
		policyClasspathToDisplayLabelMap.put(LOCK_ACCESS, LockAccessPolicyClass.NAME);
		policyClasspathToDisplayLabelMap.put(LOCK_REMOTE_ACCESS, LockRemoteAccessPolicyClass.NAME);
		policyClasspathToDisplayLabelMap.put(LOCK_KEY, LockKeyAccessPolicyClass.NAME);
		policyClasspathToDisplayLabelMap.put(LOCK_SWIPE, LockCardAccessPolicyClass.NAME);
		policyClasspathToDisplayLabelMap.put(DOOR_FORCED, DoorForcedAccessPolicyClass.NAME);
		policyClasspathToDisplayLabelMap.put(HANDLE_FORCED, HandleForcedAccessPolicyClass.NAME);	
		
		// Fetched once, so isCorrectSensorType does not query the service for each sensor.
		knownThresholdList = thresholdsService.getKnownSensorClasspaths();
		
		allTypeSpecificSensors = new ArrayList<NbSensor>();
	}

	/**
	 * sets the dialog title for the window manager
	 */
	@Override
	protected void configureShell(final Shell newShell) 
	{
		super.configureShell(newShell);

		// Substitutes displayName into the localized title pattern. The same text is used as the
		// title-area title in createDialogArea.
		newShell.setText(MessageFormat.format(Messages.selectThresholdsTitle, new String[] { displayName }));
	}

	/**
	 * Override method to set size/location of the shell
	 */
	@Override
	public void create()
	{
		super.create();

		// Replaces the size computed by super.create() with a fixed 725 by 600 pixels.
		getShell().setSize(725, 600);

		Point p = getShell().getLocation();
		// Shifts the shell 10 pixels right and 10 down from where super.create() placed it.
		getShell().setLocation(p.x + 10, p.y + 10);
	}

	/**
	 * Creates the dialog contents
	 */
	@Override
	protected Control createDialogArea(final Composite parent)
	{
		// Contextual Help
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.obmenix.isxc.alert.ui.ExistingThresholdsDialogContextId");
		setHelpAvailable(true);

		setTitle(MessageFormat.format(Messages.selectThresholdsTitle, new String[] { displayName }));
		setMessage(Messages.existingThresholdsDialogMessage);

		final FormToolkit toolkit = new FormToolkit(parent.getDisplay());

		// +---------------- comp -----------------+
		// |------------- comp.scrolledForm --------|
		// +---------------------------------------+
		final Composite content = new Composite(parent, SWT.NONE);
		content.setLayout(getLayout());
		content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// +----------- comp.scrolledForm -----------+
		// |----------- comp.scrolledForm.form ------|
		// +-----------------------------------------+
		final ScrolledForm scrolledForm = toolkit.createScrolledForm(content);
		scrolledForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Gives the form header the toolkit's heading decoration.
		toolkit.decorateFormHeading(scrolledForm.getForm());

		// Must run before the block is constructed, because initData assigns a new sensorMap and
		// fills allTypeSpecificSensors, which the block receives.
		initData();

		managedForm = new ManagedForm(toolkit, scrolledForm);
		// The boolean is true only when thresholdDataType equals "/nbNumSensor".
		thresholdBlock = new ThresholdTypesMasterDetailsBlock(sensorMap, allTypeSpecificSensors, thresholdDataType.equals("/nbNumSensor"), thresholdSensorType);
		thresholdBlock.createContent(managedForm);

		return content;
	}
	
	/**
	 * Initialize data.
	 * Loads the sensors and their existing thresholds under a progress dialog
	 */
	private void initData()
	{
		// A fresh map is created here, so updateSensors always starts grouping into an empty map.
		sensorMap = new HashMap<String, List<Pair<NbSensor, NbPolicyBlock>>>();
		final IProgressService progress = PlatformUI.getWorkbench().getProgressService();
		try 
		{
			// fork is true, so updateSensors runs off the UI thread, and cancelable is false. The
			// call returns only after the runnable has finished.
			progress.run(true, false, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException 
				{
					monitor.beginTask(Messages.loadingExistingThresholds, IProgressMonitor.UNKNOWN);
					updateSensors();
					monitor.done();
				}
			});
		} 
		catch (Exception e) {}
	}
	
	private void updateSensors()
	{
		Device bot = null;
		// When the service returns null, no sensors are collected and the form opens empty.
		Collection<Sensor> allSensors = thresholdsService.getSensors(deviceList);
		if(allSensors != null)
		{
			for(Sensor sensor : allSensors)
			{
				if(isCorrectSensorType(sensor))
				{
					//
					// get the bot
					//
					bot = (Device)deviceModel.getDeviceMap().get(sensor.getPodId());
					if(!(bot instanceof Bot)) bot = deviceModel.getParentBot(bot);
					//
					// get the sensor id. if it begins with the bot id, strip it off. otherwise, leave it as is
					//
					String sensorId = sensor.getId();
					// Turns a device-level id into the bot-relative id the service expects. For
					// example, bot id "B1" and sensor id "B1_S1" give "S1", while "S1" alone stays
					// unchanged.
					if(sensorId.startsWith(bot.getId())) sensorId = sensorId.replace(bot.getId() + "_", "");
					//
					// now get the thresholds for the sensor, passing in the first numeric policy class
					//
					Map<NbSensor, List<NbPolicyBlock>> monitoredSensorMap = thresholdsService.getMonitoredSensors((Bot)bot,  sensorId, (NbPolicyClass)thresholdsService.getNumericPolicyClasses().get(0));
					for(NbSensor currSensor : monitoredSensorMap.keySet())
					{
						// Each returned sensor is recorded before its blocks are examined, so
						// sensors without thresholds still reach the details block.
						allTypeSpecificSensors.add(currSensor);
						List<NbPolicyBlock> policyBlockList = monitoredSensorMap.get(currSensor);
						for(NbPolicyBlock nbPolicyBlock : policyBlockList)
						{
							// Groups by the block's display label. The list is created the first
							// time a label appears, and later blocks with the same label are
							// appended to it.
							List<Pair<NbSensor, NbPolicyBlock>> sensors = sensorMap.get(policyClasspathToDisplayLabelMap.get(nbPolicyBlock.getPolicyClassId()));
							if(sensors == null)
							{
								sensors = new ArrayList<Pair<NbSensor, NbPolicyBlock>>();
								sensorMap.put(policyClasspathToDisplayLabelMap.get(nbPolicyBlock.getPolicyClassId()), sensors);
							}
							sensors.add(new Pair<NbSensor, NbPolicyBlock>(currSensor, nbPolicyBlock));
						}
					}
				}
			}
		}
	}
	
	/**
	 * Determines if the sensor's classpath matches the threshold sensor type. For the generic
	 * numeric and state types, sensors of known threshold types are excluded.
	 * 
	 * @param sensor the sensor
	 * 
	 * @return true if the sensor matches, false otherwise
	 */
	private boolean isCorrectSensorType(final Sensor sensor)
	{
		// For example, with the type "/nbSensor/nbNumSensor", a sensor whose classpath starts with
		// any known type is rejected even though it also starts with the numeric prefix. Any other
		// sensor matches only if it starts with that prefix.
		boolean doesSensorMatch = false;
		if(thresholdSensorType.equals("/nbSensor/nbNumSensor") || thresholdSensorType.equals("/nbSensor/nbStateSensor"))
		{
			boolean foundKnownType = false;
			//
			// loop through the known sensor types and exclude them
			//
			for(String knownType : knownThresholdList)
			{
				// The first known prefix that matches ends the loop and rejects the sensor.
				if(sensor.getClassPath().startsWith(knownType))
				{
					doesSensorMatch = false;
					foundKnownType = true;
					break;
				}
			}
			//
			// if no one excluded us, determine if the classpath of this sensor starts with the passed type and 
			// if it does, add it in. 
			//
			if(!foundKnownType) doesSensorMatch =  sensor.getClassPath().startsWith(thresholdSensorType);
		}
		//
		// for non num or state sensors, determine if the classpath of this sensor starts with the passed type and 
		// if it does, add it in.
		//
		else doesSensorMatch =  sensor.getClassPath().startsWith(thresholdSensorType);

		// For types other than the two generic ones, the result is a plain prefix test and the
		// known list is never consulted.
		return doesSensorMatch;
	}
}
