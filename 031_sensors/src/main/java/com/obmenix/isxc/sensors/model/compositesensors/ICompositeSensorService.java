/*
 * Model service for the server's composite sensors. It starts with the other startup services.
 * Change requests here only go to the server. The cached configurations and the listener calls
 * change only once the server's event arrives, so a caller sees no change right after a create,
 * update or delete returns.
 */
package com.obmenix.isxc.sensors.model.compositesensors;

import java.util.Collection;
import java.util.Set;

import com.netbotz.model.customsensor.CompositeSensorConfiguration;
import com.netbotz.model.customsensor.CompositeSensorType;
import com.obmenix.isxc.sensors.model.sensors.SensorTypeFilter.IFilter;
import com.obmenix.isxc.services.IStartupService;

/**
 * The composite (virtual) sensors of the server, kept current from its events. The server creates,
 * changes and deletes them when asked, and computes their values; the changes come back as events.
 */
public interface ICompositeSensorService extends IStartupService {

	/**
	 * Adding the same listener twice is ignored in the shown implementation, so it is called once
	 * per change.
	 */
	void addCompositeSensorListener(ICompositeSensorListener listener);

	void removeCompositeSensorListener(ICompositeSensorListener listener);

	/**
	 * Asks the server to create a composite sensor of those sensors in the device group.
	 * 
	 * @param filter the type of the sensors
	 * @param unitsId the units of the value
	 */
	void createCompositeSensor(Set<String> sensorIds, String label, CompositeSensorType type, IFilter filter,
			String unitsId, String groupId);

	/**
	 * Asks the server to take the configuration's label and sensors.
	 */
	void updateCompositeSensor(CompositeSensorConfiguration configuration);

	/**
	 * Sends only the deletion request; the listener is told compositeSensorRemoved once the server
	 * announces it.
	 */
	void deleteCompositeSensor(CompositeSensorConfiguration configuration);

	/**
	 * Returns a snapshot list in the cache's order, so callers can iterate it while events keep
	 * changing the cache.
	 */
	Collection<CompositeSensorConfiguration> getCompositeSensors();

	/**
	 * @return the name of the way of combining, for display
	 */
	String getCompositeTypeName(CompositeSensorType type);

	/**
	 * @return the configuration whose own (custom) sensor has that id, null when none has
	 */
	CompositeSensorConfiguration getConfigBySensorId(String sensorId);

	/**
	 * @param configuration the configuration to be named, null for a new one
	 * @return whether no other composite sensor has that label (ignoring case and surrounding blanks)
	 */
	boolean isNameUnique(CompositeSensorConfiguration configuration, String label);

	/**
	 * @return whether the composite sensor of that id combines the other sensor, directly or through
	 *         the composite sensors it combines
	 */
	boolean isSensorContainedInSensor(String sensorId, String containedSensorId);
}
