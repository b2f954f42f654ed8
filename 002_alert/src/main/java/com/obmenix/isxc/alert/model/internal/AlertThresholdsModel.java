/*
 * Caches alert-threshold data: policy classes fetched from the server at load time, plus per-bot
 * sensors, monitored sensors, units and policy-block writes obtained through mass-config requests.
 * loadModel must run first, after the device service, because it resolves deviceService and
 * creates the maps and the known-classpath list that the other methods use. Each bot request goes
 * through runRequester, which wraps it in a mass-config payload sent to the server and increments
 * loadingModelData; feedbackReceived fills the shared fields from the reply and decrements the
 * counter. Request methods then wait, by polling that counter or, for policy classes, on a latch,
 * and return whatever the fields hold, so a late reply yields partial or null results.
 */
package com.obmenix.isxc.alert.model.internal;

import com.obmenix.isxc.alert.model.IAlertThresholdsService;
import com.obmenix.isxc.alert.model.Messages;
import com.obmenix.isxc.alert.model.internal.requesters.GetPolicyClassesRequester;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.logging.Logger;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.sensors.model.sensors.IDeviceSensorService;
import com.obmenix.isxc.services.AbstractStartupService;
import com.obmenix.isxc.services.IStartupService;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.Pod;
import com.obmenix.varlib.model.sensors.Sensor;
import com.netbotz.parser.VariableSet;
import com.netbotz.parser.variable.NbPolicyBlock;
import com.netbotz.parser.variable.NbPolicyClass;
import com.netbotz.parser.variable.NbUnits;
import com.netbotz.parser.variable.Variable;
import com.netbotz.parser.variable.sensor.NbSensor;
import com.netbotz.request.DeleteRequester;
import com.netbotz.request.IFeedbackListener;
import com.netbotz.request.MassConfigRequester;
import com.netbotz.request.MassConfigSensorThreshRequester;
import com.netbotz.request.MassConfigSetRequester;
import com.netbotz.request.MassConfigWriteRequester;
import com.netbotz.request.NBCRequester;
import com.netbotz.request.PolicyBlockWriteRequester;
import com.netbotz.request.PolicyClassRequester;
import com.netbotz.request.Requester;
import com.netbotz.request.SensorListLiteRequester;
import com.netbotz.xfer.settings.MassConfigDataContainer;
import com.netbotz.xfer.settings.MassConfigPayload;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.ui.PlatformUI;

public class AlertThresholdsModel extends AbstractStartupService implements IFeedbackListener, IAlertThresholdsService {

	public final static String BASE_SENSOR_PATH = "/nbSensor";
	public final static String AIR_FLOW_THRESHOLD = "/nbAirFlowSensor";
	public final static String TEMP_THRESHOLD = "/nbTempSensor";
	public final static String HUMIDITY_THRESHOLD = "/nbHumidSensor";
	public final static String MOTION_SENSOR_THRESHOLD = "/nbMotionSensor";

	public static final String NBC_CONFIG_PROFILE = "nbc.config.profile";
	
	/**
	 * Filled by loadModel; the state set also grows from updatePolicyClasses replies filtered by
	 * EXTRA_STATE_CLASSES, and both getters hand out copies.
	 */
	private final Set<NbPolicyClass> numberPolicyClasses = new HashSet<NbPolicyClass>(); 
	private final Set<NbPolicyClass> statePolicyClasses = new HashSet<NbPolicyClass>(); 	
	
	private List<NbSensor> sensorList;
	/**
	 * Count of dispatched mass-config requests whose feedback has not yet arrived: incremented in
	 * runRequester, decremented once per feedbackReceived call, and polled by the waiting methods;
	 * zero means no reply is outstanding.
	 */
	private int loadingModelData = 0;
	private IDeviceService deviceService;
	/**
	 * Replaced at the start of each getMonitoredSensors call and null until the first one;
	 * feedback writes into whichever map is current.
	 */
	private Map<NbSensor, List<NbPolicyBlock>> monitoredSensors;
	/**
	 * Keyed by sensor GUID and filled from threshold replies; entries accumulate across calls.
	 */
	private Map<String, Map<String, NbUnits>> sensorUnits;
	private Map<String, String> policyBlockToBotMap;
	private Map<String, Device> nbSensorIdToDeviceMap;
	
	private ArrayList<String> knownThresholdList;
	
	/**
	 * Result slot for savePolicyBlock, reset to null before each write and set by feedback only
	 * when the write succeeded.
	 */
	private NbPolicyBlock savedPolicyBlock;

	/**
	 * Created anew in each updatePolicyClasses call and counted down by the PolicyClassRequester
	 * branch of feedbackReceived.
	 */
	private CountDownLatch cdl;

	private static final Set<String> EXTRA_STATE_CLASSES = new HashSet<String>();
	static {
		// Policy classes accepted as state classes when returned by a PolicyClassRequester
		EXTRA_STATE_CLASSES.add("nbPlcyCls_nbStateMatchDoorSequenceThresh");
		EXTRA_STATE_CLASSES.add("nbPlcyCls_nbStateMatchHandleSequenceThresh");
		// Time-based rules
		EXTRA_STATE_CLASSES.add("nbPlcyCls_nbStateMatchForTimeFromSensorThresh");
		EXTRA_STATE_CLASSES.add("nbPlcyCls_nbStateMatchForTimeFromSensorSwipeThresh");
		EXTRA_STATE_CLASSES.add("nbPlcyCls_nbStateMatchForTimeFromSensorKeyThresh");
		EXTRA_STATE_CLASSES.add("nbPlcyCls_nbStateMatchForTimeFromSensorRemoteThresh");
	}

	public String getTaskMessage() {
		return Messages.loadingThresholds;
	}
	
	/**
	 * Returns true only when a server is known and both policy-class fetches succeed; a failed
	 * numeric fetch skips the state fetch, and with no server both sets stay untouched. The
	 * monitored-sensor map is not created here but per call.
	 */
	public boolean loadModel() {
		boolean result = false;
		this.sensorList = new ArrayList<NbSensor>();
		Map<Class<IStartupService>, IStartupService> modelDependencies = getModelDependencies();
		deviceService = (IDeviceService)modelDependencies.get(IDeviceService.class);
		sensorUnits = new HashMap<String, Map<String, NbUnits>>();
		policyBlockToBotMap = new HashMap<String, String>();
		nbSensorIdToDeviceMap = new HashMap<String, Device>();
		
		// Rebuilt on each load; isKnownSensorType matches classpaths against these entries as
		// prefixes.
		knownThresholdList = new ArrayList<String>();
		knownThresholdList.add(BASE_SENSOR_PATH + "/nbNumSensor/nbAirflowSensor");
		knownThresholdList.add(BASE_SENSOR_PATH + "/nbNumSensor/nbAmpDetectSnr");
		knownThresholdList.add(BASE_SENSOR_PATH + "/nbNumSensor/nbAudioSensor");
		knownThresholdList.add(BASE_SENSOR_PATH + "/nbNumSensor/nbDewPointSensor");
		knownThresholdList.add(BASE_SENSOR_PATH + "/nbStateSensor/nbBoolSensor/nbDoorSensor");
		knownThresholdList.add(BASE_SENSOR_PATH + "/nbStateSensor/nbBoolSensor/nbDryContactSnr");
		knownThresholdList.add(BASE_SENSOR_PATH + "/nbNumSensor/nbHumidSensor");
		knownThresholdList.add(BASE_SENSOR_PATH + "/nbStateSensor/nbBoolSensor/nbCamMotSnr");
		knownThresholdList.add(BASE_SENSOR_PATH + "/nbNumSensor/nbAppPowerSensor");
		knownThresholdList.add(BASE_SENSOR_PATH + "/nbNumSensor/nbPowerSensor");
		knownThresholdList.add(BASE_SENSOR_PATH + "/nbNumSensor/nbTempSensor");
		knownThresholdList.add(BASE_SENSOR_PATH + "/nbNumSensor/nbVoltageSensor");
		knownThresholdList.add(BASE_SENSOR_PATH + "/nbStateSensor/nbSwitch/nbAlinkRALockSensor");
		knownThresholdList.add(BASE_SENSOR_PATH + "/nbStateSensor/nbBoolSensor/nbAlinkRAHandleSensor");

		if (deviceService.getServer() != null) {
			List<String> serverId = new ArrayList<String>();
			serverId.add(deviceService.getServer().getId());
			GetPolicyClassesRequester gpcr = new GetPolicyClassesRequester(ServerConnectionData.getInstance().getHost(), serverId, "nbNumSensor");
			gpcr.run();
			if (gpcr.isSuccess()) { 
				numberPolicyClasses.addAll(gpcr.getPolicyClasses());
				gpcr = new GetPolicyClassesRequester(ServerConnectionData.getInstance().getHost(), serverId, "nbStateSensor");
				gpcr.run();
				if (gpcr.isSuccess()) {
					statePolicyClasses.addAll(gpcr.getPolicyClasses());
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Names IDeviceService as the dependency, so loadModel can take it from getModelDependencies.
	 */
	public List<Class> loadAfter() {
		List<Class> classList = new ArrayList<Class>();
		classList.add(IDeviceService.class);
		return classList;
	}
	
	public void unloadModel() {
		return;
	}

	/**
	 * Resets sensorList, then asks the bot for the sensors of each Pod whose bot id matches,
	 * identified by enclosure var id. Feedback appends each NbSensor to the field; the loop polls
	 * the counter once a second for at most 20 tries (about 20 s), ignores interrupts, and returns
	 * the field, which may be partial or empty after a timeout.
	 */
	@Override
	public List<NbSensor> getSensors(Bot bot) {
		sensorList = new ArrayList<NbSensor>();
		Collection<Device> devices = deviceService.getDeviceMap().values();
		SensorListLiteRequester sllr = new SensorListLiteRequester(bot.getHost());
		for (Device device : devices) {
			if (device instanceof Pod && device.getBotId().equals(bot.getId())) {
				sllr.addEnclosure(((Pod)device).getVarId());
			}
		}
		runRequester(bot, sllr);
		// wait for max of 20sec
		int count = 0;
		while (loadingModelData != 0 && count < 20) {
			try {
				count++;
				Thread.sleep(1000);
			} catch (InterruptedException ie) {}
		}
		return sensorList;
	}
	
	/**
	 * Delegates to the workbench IDeviceSensorService and also records each sensor's owning
	 * device, looked up by its pod id in the device map, so getDeviceForSensorId can answer later;
	 * a pod missing from the map stores null. The local list shadows the field, which this
	 * overload leaves alone.
	 */
	@Override
	public Collection<Sensor> getSensors(List<Device> deviceList) {
		IDeviceSensorService sensorService = 
				(IDeviceSensorService) PlatformUI.getWorkbench()
                .getService(IDeviceSensorService.class);
		Collection<Sensor> sensorList = sensorService.getSensors(deviceList);
		if( sensorList != null )
		{
			Iterator<Sensor> iter = sensorList.iterator();
			while ( iter.hasNext() )
			{
				Sensor sensor  = iter.next();
				String nbSensorId = sensor.getId();
				nbSensorIdToDeviceMap.put(nbSensorId, deviceService.getDeviceMap().get(sensor.getPodId()));
			}
		}
		return sensorList; 
	}
	
	@Override
	public List<String> getKnownSensorClasspaths() {
		return knownThresholdList;
	}

	/**
	 * Polls up to 20 times at 200 ms, about 4 s. Returns the written block only when the feedback
	 * reports success; on failure or timeout it returns null.
	 */
	@Override
	public NbPolicyBlock savePolicyBlock(NbPolicyBlock policyBlock, Bot bot) {
		PolicyBlockWriteRequester pbwr = new PolicyBlockWriteRequester(bot.getHost(), policyBlock);
		savedPolicyBlock = null;
		runRequester(bot, pbwr);
		// wait for max of 4sec
		int count = 0;
		while (loadingModelData != 0 && count < 20) {
			try {
				count++;
				Thread.sleep(200);
			} catch (InterruptedException ie) {}
		}
		return savedPolicyBlock;
	}

	/**
	 * Uses the same 4 s bounded wait but reports nothing, so the caller cannot tell success from a
	 * timeout.
	 */
	@Override
	public void deletePolicyBlock(NbPolicyBlock policyBlock, Bot bot) {
		DeleteRequester deleteReq = new DeleteRequester(bot.getHost(),policyBlock);
		runRequester(bot, deleteReq);
		// wait for max of 4sec
		int count = 0;
		while (loadingModelData != 0 && count < 20) {
			try {
				count++;
				Thread.sleep(200);
			} catch (InterruptedException ie) {}
		}
	}
	
	/**
	 * Copies the cached set; the order follows HashSet iteration and is not stable.
	 */
	@Override
	public List<NbPolicyClass> getNumericPolicyClasses() {
		return new ArrayList<NbPolicyClass>(numberPolicyClasses);
	}
	
	@Override
	public List<NbPolicyClass> getStatePolicyClasses() {
		return new ArrayList<NbPolicyClass>(statePolicyClasses);
	}
	
	/**
	 * The map is replaced before the request, so each call returns only the sensors from its own
	 * reply; the feedback branch keys the reply's policy blocks by its NbSensor and records units
	 * and block-to-bot ownership along the way. The wait is the same 4 s bound as savePolicyBlock.
	 */
	@Override
	public Map<NbSensor, List<NbPolicyBlock>> getMonitoredSensors(Bot bot, String sensorId, NbPolicyClass policyClass) {
		monitoredSensors = new HashMap<NbSensor, List<NbPolicyBlock>>();
		MassConfigSensorThreshRequester mcstr = 
			new MassConfigSensorThreshRequester(
					bot.getHost(), 
					policyClass, 
					sensorId, 
					0, 
					false);
		runRequester(bot, mcstr);
		// wait for max of 4sec
		int count = 0;
		while (loadingModelData != 0 && count < 20) {
			try {
				count++;
				Thread.sleep(200);
			} catch (InterruptedException ie) {}
		}
		return monitoredSensors;
	}
	
	/**
	 * Null when loadModel has not run or no threshold reply has yet carried that GUID.
	 */
	@Override
	public Map<String, NbUnits> getSensorUnits(String sensorGuid) {
		Map<String, NbUnits> units = null;
		if (sensorUnits != null) {
			units = sensorUnits.get(sensorGuid);
		}
		return units;
	}
	
	/**
	 * Filled from threshold replies; null for block ids not seen in any getMonitoredSensors reply.
	 */
	public String getBotIdForPolicyBlock(String policyBlockId) {
		return policyBlockToBotMap.get(policyBlockId);
	}
	
	@Override
	public Device getDeviceForSensorId(String sensorId) {
		return nbSensorIdToDeviceMap.get(sensorId);
	}
	
	/**
	 * Only MassConfigSetRequester (sent as a read, "getMassConfigSettings") and
	 * MassConfigWriteRequester (sent as a write, "doMassConfig") are dispatched; any other
	 * requester is dropped without touching the counter, so the caller's wait ends at once.
	 */
	private void runRequester(Bot bot, Requester requester) {
		MassConfigDataContainer dataContainer = null;
		String massConfigString = "";
		if (requester instanceof MassConfigSetRequester) {
			dataContainer = 
				new MassConfigDataContainer(bot.getHost(), (MassConfigSetRequester)requester, null, NBC_CONFIG_PROFILE);
			massConfigString = "getMassConfigSettings";
		} else if (requester instanceof MassConfigWriteRequester) {
			dataContainer = 
				new MassConfigDataContainer(bot.getHost(), (MassConfigWriteRequester)requester, null, NBC_CONFIG_PROFILE);
			massConfigString = "doMassConfig";
		}
		if (dataContainer != null) {
			dataContainer.setRequestStatus((short)1);
			dataContainer.setBotId(bot.getId());
			dataContainer.setPodId(bot.getId());
			MassConfigPayload configPayload = new MassConfigPayload(dataContainer);
			// The payload goes to the server host, not to the bot, with this model registered as
			// the feedback listener.
			MassConfigRequester mcr = new MassConfigRequester(ServerConnectionData.getInstance().getHost(), configPayload, massConfigString, this);
			// Incremented before run, so the counter is already nonzero should the reply come back
			// while run is still executing.
			loadingModelData++;
			mcr.run();
		}
	}

	/**
	 * Dispatches on the read requester carried in the container, then on its write requester;
	 * events that are not containers only decrement the counter. Each call decrements
	 * loadingModelData once, which is what releases the polling waits.
	 */
	@SuppressWarnings("unchecked")
	public void feedbackReceived(NBCRequester source, Object event) {
		if (event instanceof MassConfigDataContainer) {
			MassConfigSetRequester setRequester = ((MassConfigDataContainer)event).getReadRequester();
			if (setRequester instanceof SensorListLiteRequester) {
				VariableSet vars = setRequester.getVariableSet();
				for (int index = 0; index < vars.getVariableSize(); index ++) {
					Variable variable = vars.getVariable(index);
					if (variable instanceof NbSensor) {
						sensorList.add((NbSensor)variable);
					}
				}
			}
			else if (setRequester instanceof PolicyClassRequester) {
				VariableSet vars = setRequester.getVariableSet();
				for (int index = 0; index < vars.getVariableSize(); index ++) {
					Variable variable = vars.getVariable(index);
					if (variable instanceof NbPolicyClass) {
						NbPolicyClass p = (NbPolicyClass)variable;
						// Only the listed ids are added; other classes in the reply are ignored.
						if (EXTRA_STATE_CLASSES.contains(p.getId())) {
							statePolicyClasses.add(p);
						}
					}
				}
				// Releases updatePolicyClasses, after the set has been updated, so the waiter sees
				// the new classes.
				cdl.countDown();
			}
			else if (setRequester instanceof MassConfigSensorThreshRequester) {
				MassConfigSensorThreshRequester req = (MassConfigSensorThreshRequester)setRequester;
				VariableSet vars = req.getVariableSet();
				List<NbPolicyBlock> policyBlockList = new ArrayList<NbPolicyBlock>();
				NbSensor sensor = null;
				// All NbPolicyBlock variables are collected and mapped to the replying bot's id;
				// if several NbSensor variables appear, the last one becomes the key. For example,
				// a reply of [sensor S, block B1, block B2] stores S mapped to [B1, B2].
				for (int index = 0; index < vars.getVariableSize(); index ++) {
					Variable variable = vars.getVariable(index);
					if (variable instanceof NbPolicyBlock) {
						policyBlockList.add((NbPolicyBlock)variable);
						policyBlockToBotMap.put(variable.getId(), req.getHost().getBotId());
					}
					else if (variable instanceof NbSensor) {
						sensor = (NbSensor)variable;
					}
				}
				// Without a sensor, the blocks still enter policyBlockToBotMap, but nothing is
				// added to monitoredSensors or the units map.
				if (sensor != null) {
					monitoredSensors.put(sensor, policyBlockList);
					sensorUnits.put(sensor.getGuid(), req.getUnits());
				}
			}
			else if (((MassConfigDataContainer)event).getWriteRequester() instanceof PolicyBlockWriteRequester) {
				PolicyBlockWriteRequester policyBlockRequester  = (PolicyBlockWriteRequester)((MassConfigDataContainer)event).getWriteRequester();
				if (policyBlockRequester.isSuccess()) {
					savedPolicyBlock = policyBlockRequester.getPolicyBlock();
				} 
			}			
		}
		// Placed outside the container check, so each feedback call settles one dispatched
		// request.
		loadingModelData--;
	}
	
	/**
	 * Prefix match, so a path below a known entry counts: "/nbSensor/nbNumSensor/nbTempSensor/x"
	 * matches the temperature entry. A string that merely starts with an entry, such as one ending
	 * in "nbTempSensorX", matches too.
	 */
	@Override
	public boolean isKnownSensorType(String sensorClasspath) {
		boolean isKnown = false;
		for (String knownType : knownThresholdList) {
			if (sensorClasspath.startsWith(knownType)) {
				isKnown = true;
				break;
			}
		}
		return isKnown;
	}
	
	/**
	 * The device's parent is looked up and cast to Bot, so a parent that is not a Bot throws
	 * ClassCastException. The await result is ignored: a timeout returns silently with the state
	 * set unchanged, and an interrupt is logged and also returns.
	 */
	@Override
	public void updatePolicyClasses(Device device) {
		String botid = device.getParentId();    //parent of the sensor should be bot.
		Bot bot=(Bot) deviceService.getDevice(botid);
		// The latch must exist before the request runs, because the feedback counts it down. The
		// await is bounded at 4 s, like the other waits, so a missing reply does not block forever.
		cdl = new CountDownLatch(1);
		PolicyClassRequester pcr = new PolicyClassRequester(bot.getHost());
		runRequester(bot, pcr);
		
		try {
			cdl.await(4, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Logger.getInstance().logError(null, e);
		}
	}
}
