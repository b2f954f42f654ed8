/*
 * Receives each step of retrieving a device's configuration, where progress is the same 0-to-1
 * fraction that MassCfgRetrievalEvent carries.
 */
package com.obmenix.isxc.massconfig;

import com.obmenix.isxc.fileTransferClient.FileTransferStatus;
import com.obmenix.varlib.model.devices.Device;

/**
 * Told how the retrieval of a device's configuration files goes.
 */
public interface MassCfgRetrievalObserver {

	void massCfgRetrievalUpdate(Device device, FileTransferStatus status, float progress);
}
