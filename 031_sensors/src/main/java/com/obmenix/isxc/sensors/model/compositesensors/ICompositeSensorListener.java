/*
 * Callback for the composite sensor service, called once for each configuration it adds, replaces
 * or drops after a server event; widget code must switch threads itself.
 */
package com.obmenix.isxc.sensors.model.compositesensors;

import com.netbotz.model.customsensor.CompositeSensorConfiguration;

/**
 * Told of the composite sensors the server creates, changes and deletes. Called on the thread that
 * brought the change, not necessarily the UI thread.
 */
public interface ICompositeSensorListener {

	void compositeSensorCreated(CompositeSensorConfiguration configuration);

	void compositeSensorUpdated(CompositeSensorConfiguration configuration);

	void compositeSensorRemoved(CompositeSensorConfiguration configuration);
}
