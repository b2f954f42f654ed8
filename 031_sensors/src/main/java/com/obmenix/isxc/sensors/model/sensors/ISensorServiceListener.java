/*
 * Callback for the sensor service: batches of sensors learned, changed (including new values) or
 * lost, possibly on a non-UI thread.
 */
package com.obmenix.isxc.sensors.model.sensors;

import java.util.Collection;

import com.obmenix.varlib.model.sensors.Sensor;

/**
 * Told of the sensors the sensor service learns of, sees change (their values too) and loses. Called
 * on the thread that brought the change, not necessarily the UI thread.
 */
public interface ISensorServiceListener {

	void sensorsAdded(Collection<Sensor> sensors);

	void sensorsUpdated(Collection<Sensor> sensors);

	void sensorsRemoved(Collection<Sensor> sensors);
}
