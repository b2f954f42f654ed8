/*
 * Receives each device's outcome in a configuration run together with the run's progress after it,
 * and its arguments match the fields of MassCfgResultEvent.
 */
package com.obmenix.isxc.massconfig;

import com.obmenix.varlib.model.devices.Device;

/**
 * Told how a configuration being applied goes on a device.
 */
public interface MassCfgObserver {

	void massCfgUpdate(Device device, MassCfgResult result, MassCfgProgress progress);
}
