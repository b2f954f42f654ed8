package com.obmenix.isxc.alert.model;

import com.obmenix.isxc.services.IStartupService;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.sensors.Sensor;
import com.netbotz.parser.variable.NbPolicyBlock;
import com.netbotz.parser.variable.NbPolicyClass;
import com.netbotz.parser.variable.NbUnits;
import com.netbotz.parser.variable.sensor.NbSensor;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Services that provide methods to gather available thresholds and data on them, along with creating, modifying, and
 * deleting them.
 * 
 */
public interface IAlertThresholdsService extends IStartupService {

	/** Sensor classpath for numeric sensors ScatterPlot and HighLow. */
	String NUMERIC_TYPE = "/nbNumSensor";
	/** Sensor classpath for the state sensor and dry contact sensor. */
	String STATE_TYPE = "/nbStateSensor";

	/**
	 * Get list of available sensors from the given bot.
	 * 
	 * @param thresholdDevice
	 *            - device to gather sensors from
	 * @return - list of available sensors the device has
	 */
	List<NbSensor> getSensors(Bot thresholdDevice);

	/**
	 * Get the sensors that are available on the given list of devices. Sensors are renamed if there are sensors with
	 * the same name on different devices (this is denoted by the naming convention in the Sensor object's text field).
	 * 
	 * @param deviceList
	 *            - list of devices to collect sensors from.
	 * @return - list of Sensor objects for each sensor.
	 */
	Collection<Sensor> getSensors(List<Device> deviceList);

	/**
	 * Gathers the device associated with the sensor ID.
	 * 
	 * @param sensorId
	 *            - the sensor ID being looked up
	 * @return - the device associated with sensor ID
	 */
	Device getDeviceForSensorId(String sensorId);

	/**
	 * Map of sensor IDs to units associated with that sensor.
	 * 
	 * @param type
	 *            - the sensor type to return units for
	 * @return - the Map pairing sensor ID to units
	 */
	Map<String, NbUnits> getSensorUnits(String type);

	/**
	 * Writes the policy block supplied to the bot.
	 * 
	 * @param policyTwo
	 *            - the block to save.
	 * @param thresholdDevice
	 *            - the device the block is saved on.
	 * @return - the saved Policy Block
	 */
	NbPolicyBlock savePolicyBlock(NbPolicyBlock policyTwo, Bot thresholdDevice);

	/**
	 * Removes the policy block definition from the given device.
	 * 
	 * @param policyTwo
	 *            - block being removed
	 * @param thresholdDevice
	 *            - device with the block
	 */
	void deletePolicyBlock(NbPolicyBlock policyTwo, Bot thresholdDevice);

	/**
	 * Get the policy classes that are available for Numeric sensors.
	 * 
	 * @return - list of NbPolicyClass objects that correspond with the Numeric sensors
	 */
	List<NbPolicyClass> getNumericPolicyClasses();

	/**
	 * Get the policy classes that are available for State based sensors.
	 * 
	 * @return - list of NbPolicyClass objects that correspond with the State sensors
	 */
	List<NbPolicyClass> getStatePolicyClasses();

	/**
	 * Retrieves a map of sensors to pairings of the threshold policy blocks defined on them. Pairings of the sensor to a
	 * list of policy blocks with each {@link NbPolicyBlock} matching to the {@link NbPolicyClass}.
	 * 
	 * @param thresholdDevice
	 *            - Device being looked at
	 * @param sensorType
	 *            - sensor classpath to give the threshold map for
	 * @param thresholdType
	 *            - the types of blocks to return thresholds for
	 * @return - map of sensors to the policy blocks defined on them
	 */
	Map<NbSensor, List<NbPolicyBlock>> getMonitoredSensors(Bot thresholdDevice, String sensorType,
			NbPolicyClass thresholdType);

	/**
	 * Retrieves list of classpaths that we know about regarding thresholds.
	 * 
	 * @return - List of known sensor classpaths
	 */
	List<String> getKnownSensorClasspaths();

	/**
	 * Is the sensor classpath given one that we expected for threshold definitions?
	 * 
	 * @param sensorClasspath
	 *            - classpath of a sensor
	 * @return - true if it is a recognized classpath
	 */
	boolean isKnownSensorType(String sensorClasspath);

	/**
	 * Update the policy classes defined for any new sensor types found.
	 * 
	 * @param thresholdDevice
	 *            - the device to gather sensors from
	 */
	void updatePolicyClasses(Device thresholdDevice);
}
