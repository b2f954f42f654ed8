/*
 * A ServerEvent that carries one device's outcome in a configuration run along with the run's
 * progress. All three fields are set once in the constructor and only read afterwards, and they
 * match the arguments of MassCfgObserver.massCfgUpdate.
 */
package com.obmenix.isxc.massconfig;

import com.netbotz.xfer.events.ServerEvent;
import com.obmenix.varlib.model.devices.Device;

/**
 * The server tells how applying a configuration went on a device, with the run's progress.
 */
public class MassCfgResultEvent extends ServerEvent {

	private static final long		serialVersionUID	= 1L;

	private final Device			device;
	private final MassCfgResult		result;
	private final MassCfgProgress	progress;

	public MassCfgResultEvent(Device device, MassCfgResult result, MassCfgProgress progress) {
		this.device = device;
		this.result = result;
		this.progress = progress;
	}

	public Device getDevice() {
		return device;
	}

	public MassCfgResult getResult() {
		return result;
	}

	public MassCfgProgress getProgress() {
		return progress;
	}
}
