/* Replacement for the outside firmware update library: written from its callers in this project. */
package com.obmenix.firmwareUpdate;

import java.util.List;
import java.util.Map;

import com.netbotz.xfer.events.ServerEvent;
import com.obmenix.firmwareUpdate.catalog.UpdateDefinition;
import com.obmenix.varlib.model.devices.Device;

/**
 * The server's firmware updates changed: each update with the devices it is for.
 */
public class UpdatesAvailableEvent extends ServerEvent {

	private static final long							serialVersionUID	= 1L;

	private final Map<UpdateDefinition, List<Device>>	firmwareUpdates;

	public UpdatesAvailableEvent(Map<UpdateDefinition, List<Device>> firmwareUpdates) {
		this.firmwareUpdates = firmwareUpdates;
	}

	public Map<UpdateDefinition, List<Device>> getFirmwareUpdates() {
		return firmwareUpdates;
	}
}
