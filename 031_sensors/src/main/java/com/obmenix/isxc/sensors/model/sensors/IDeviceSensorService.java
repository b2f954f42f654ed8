/*
 * Selects the sensors of given devices, optionally by sensor type or by sensor id. Plain methods
 * answer from the sensor service's cache. Direct methods first have the server read the devices'
 * sensors and then select from the refreshed cache, so they block on the server. Types match by
 * exact class path, with no prefix or filter matching.
 */
package com.obmenix.isxc.sensors.model.sensors;

import java.util.Collection;
import java.util.List;

import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.sensors.Sensor;
import com.obmenix.varlib.model.sensors.SensorType;

/**
 * The sensors of given devices, as the sensor service knows them or as the server reads them now
 * ("direct"). A sensor is of a sensor type when it has the type's class path.
 */
public interface IDeviceSensorService {

	/**
	 * Returns the sensor service's current sensors of that device.
	 */
	Collection<Sensor> getSensors(Device device);

	/**
	 * Returns the sensors of all those devices, as the sensor service collects them by device id.
	 */
	Collection<Sensor> getSensors(Collection<Device> devices);

	/**
	 * @return the devices' sensors of those types
	 */
	Collection<Sensor> getSensors(Collection<Device> devices, List<SensorType> types);

	/**
	 * @param onlyListed true for the listed sensors alone, false for all of the devices' sensors
	 */
	Collection<Sensor> getSensors(List<Device> devices, List<String> sensorIds, boolean onlyListed);

	/**
	 * @return the types of the devices' sensors, each once; a composite sensor's type is external
	 */
	Collection<SensorType> getSensorTypes(Collection<Device> devices);

	/**
	 * @return the devices' sensors of those types, as the server reads them now
	 */
	Collection<Sensor> getSensorsDirect(Collection<Device> devices, List<SensorType> types);

	/**
	 * @param types null for none
	 * @return the devices' sensors of those types or of those ids, as the server reads them now
	 */
	Collection<Sensor> getSensorsDirect(List<Device> devices, List<SensorType> types, Collection<String> sensorIds);

	/**
	 * @param onlyListed true for the listed sensors alone, false for all of the devices' sensors
	 * @return the sensors as the server reads them now
	 */
	Collection<Sensor> getSensorsDirect(List<Device> devices, List<String> sensorIds, boolean onlyListed);
}
