/*
 * A ServerEvent reporting one step in reading a device's configuration files. Its fields are set
 * once in the constructor and match the arguments of
 * MassCfgRetrievalObserver.massCfgRetrievalUpdate.
 */
package com.obmenix.isxc.massconfig;

import com.netbotz.xfer.events.ServerEvent;
import com.obmenix.isxc.fileTransferClient.FileTransferStatus;
import com.obmenix.varlib.model.devices.Device;

/**
 * The server tells how reading a device's configuration goes: its transfer status and the part
 * done, from 0 to 1.
 */
public class MassCfgRetrievalEvent extends ServerEvent {

	private static final long			serialVersionUID	= 1L;

	private final Device				device;
	private final FileTransferStatus	transferStatus;
	/**
	 * A fraction rather than a percentage: halfway is 0.5.
	 */
	private final float					progress;

	public MassCfgRetrievalEvent(Device device, FileTransferStatus transferStatus, float progress) {
		this.device = device;
		this.transferStatus = transferStatus;
		this.progress = progress;
	}

	public Device getDevice() {
		return device;
	}

	public FileTransferStatus getTransferStatus() {
		return transferStatus;
	}

	public float getProgress() {
		return progress;
	}
}
