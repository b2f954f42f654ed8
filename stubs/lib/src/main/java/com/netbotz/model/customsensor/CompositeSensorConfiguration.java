/* Replacement for the outside model library: written from its callers in this project. */
package com.netbotz.model.customsensor;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/**
 * A composite (virtual) sensor as configured: the sensors whose values it combines, how it combines
 * them, its label, the sensor type and units of its value. The server keeps its value in a sensor of
 * its own (the custom sensor) on a device of its own (the custom sensor's parent). Two
 * configurations are equal when their custom sensor ids are.
 */
public class CompositeSensorConfiguration implements Serializable {

	private static final long			serialVersionUID	= 1L;

	private String						customSensorId;
	private String						customSensorParentId;
	private String						label;
	private LinkedHashSet<String>		sensorIds;
	private final String				sensorType;
	private final CompositeSensorType	compositeSensorType;
	private final String				sensorUnits;

	/**
	 * A configuration the server has not created yet: without custom sensor and parent.
	 * 
	 * @param sensorType the class path of the sensor type
	 * @param sensorUnits the id of the units of the value
	 */
	public CompositeSensorConfiguration(String label, Collection<String> sensorIds, String sensorType,
			CompositeSensorType compositeSensorType, String sensorUnits) {
		this.label = label;
		this.sensorIds = new LinkedHashSet<String>(sensorIds);
		this.sensorType = sensorType;
		this.compositeSensorType = compositeSensorType;
		this.sensorUnits = sensorUnits;
	}

	public String getCustomSensorId() {
		return customSensorId;
	}

	public void setCustomSensorId(String customSensorId) {
		this.customSensorId = customSensorId;
	}

	/**
	 * @return the id of the device that holds the custom sensor
	 */
	public String getCustomSensorParentId() {
		return customSensorParentId;
	}

	public void setCustomSensorParentId(String customSensorParentId) {
		this.customSensorParentId = customSensorParentId;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * @return the ids of the sensors combined (live set)
	 */
	public Set<String> getSensorIds() {
		return sensorIds;
	}

	public void setSensorIds(Set<String> sensorIds) {
		this.sensorIds = new LinkedHashSet<String>(sensorIds);
	}

	/**
	 * @return the class path of the sensor type
	 */
	public String getSensorType() {
		return sensorType;
	}

	public CompositeSensorType getCompositeSensorType() {
		return compositeSensorType;
	}

	/**
	 * @return the id of the units of the value
	 */
	public String getSensorUnits() {
		return sensorUnits;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CompositeSensorConfiguration
				&& Objects.equals(customSensorId, ((CompositeSensorConfiguration) obj).customSensorId);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(customSensorId);
	}
}
