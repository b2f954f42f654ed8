/* Replacement for the outside event library: written from its callers in this project. */
package com.netbotz.model.sensors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import com.netbotz.xfer.events.ServerEvent;
import com.obmenix.varlib.model.sensors.Sensor;

/**
 * Sensors of the server were added or changed (each with its current value), or removed.
 */
public class SensorEvent extends ServerEvent {

	private static final long			serialVersionUID	= 1L;

	private final ArrayList<Sensor>		updatedSensors;
	private final ArrayList<Sensor>		deletedSensors;

	public SensorEvent(Collection<? extends Sensor> updatedSensors, Collection<? extends Sensor> deletedSensors) {
		this.updatedSensors = new ArrayList<Sensor>(updatedSensors);
		this.deletedSensors = new ArrayList<Sensor>(deletedSensors);
	}

	/**
	 * @return the sensors added or changed, as they are now
	 */
	public Collection<Sensor> getUpdatedSensors() {
		return updatedSensors;
	}

	public Collection<Sensor> getDeletedSensors() {
		return deletedSensors;
	}

	/**
	 * @return the ids of the devices whose sensors the event names, each once
	 */
	public Iterable<String> getDeviceIds() {
		Set<String> deviceIds = new LinkedHashSet<String>();
		for (Sensor sensor : updatedSensors) {
			deviceIds.add(sensor.getPodId());
		}
		for (Sensor sensor : deletedSensors) {
			deviceIds.add(sensor.getPodId());
		}
		return deviceIds;
	}
}
