/*
 * Model service for the sensors of the server's devices and their latest values. It starts with
 * the other startup services and is kept current from server events. Sensors are looked up by id,
 * by device id, or by type class path, where a sensor's type filter decides before its own class
 * path. The getSensorIds forms return new collections that callers may change.
 * loadSensorsDirectRequest refreshes the cache from the server for a set of devices, and the
 * direct methods of the device sensor service rely on it.
 */
package com.obmenix.isxc.sensors.model.sensors;

import java.util.Collection;
import java.util.List;

import com.obmenix.isxc.device.model.device.IUnitsService;
import com.obmenix.isxc.sensors.model.sensors.SensorTypeFilter.IFilter;
import com.obmenix.isxc.services.IStartupService;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.sensors.Sensor;

/**
 * The sensors of the server's devices with their current values, kept current from its events. A
 * sensor is of a type (class path) when its type filter has that class path, or, having no filter,
 * when its own class path is that one.
 */
public interface ISensorService extends IStartupService {

	/**
	 * Listeners hear of added, updated and removed sensors, on whatever thread brought the change.
	 */
	void addListener(ISensorServiceListener listener);

	/**
	 * Stops the callbacks to that listener.
	 */
	void removeListener(ISensorServiceListener listener);

	/**
	 * @return the id of the device the sensor belongs to, null for an unknown sensor
	 */
	String getDeviceId(String sensorId);

	/**
	 * @return the sensor, null for an unknown one
	 */
	Sensor getSensor(String sensorId);

	/**
	 * @return the sensor when it belongs to that device, else null
	 */
	Sensor getSensor(String sensorId, String deviceId);

	/**
	 * @param numericOnly true for the number sensors alone
	 * @return the ids of the devices' sensors of that type (a new collection)
	 */
	Collection<String> getSensorIds(Collection<String> deviceIds, String classPath, boolean numericOnly);

	/**
	 * @param numericOnly true for the number sensors alone
	 * @return the ids of the device's sensors of that type (a new collection)
	 */
	Collection<String> getSensorIds(String deviceId, String classPath, boolean numericOnly);

	/**
	 * @param numericOnly true for the number sensors alone
	 * @return the ids of the device's sensors (a new collection)
	 */
	Collection<String> getSensorIds(String deviceId, boolean numericOnly);

	/**
	 * @return the type filter that sensors of that class path fall under, null for none
	 */
	IFilter getSensorTypeFilterFromClasspath(String classPath);

	/**
	 * @return the sensors of the devices of those ids
	 */
	Collection<Sensor> getSensors(Collection<String> deviceIds);

	/**
	 * @return the sensors of the device
	 */
	Collection<Sensor> getSensors(Device device);

	/**
	 * @return the known sensors of those ids
	 */
	Collection<Sensor> getSensorsFromIds(Collection<String> sensorIds);

	/**
	 * @return the short label of the units the sensor is shown in, null for an unknown sensor
	 */
	String getUnits(String sensorId, IUnitsService unitsService);

	/**
	 * Whether the sensor of that id is a number sensor, the kind the numericOnly flags of
	 * getSensorIds keep.
	 */
	boolean isNumericSensor(String sensorId);

	/**
	 * @return whether the sensor is known
	 */
	boolean isSensorInfoAvailable(String sensorId);

	/**
	 * @return whether one of the devices has a sensor of that type
	 */
	boolean isSensorTypeSupported(Collection<Device> devices, String classPath);

	/**
	 * Asks the server for the devices' sensors as they are now and takes them in.
	 */
	void loadSensorsDirectRequest(List<Device> devices);
}
