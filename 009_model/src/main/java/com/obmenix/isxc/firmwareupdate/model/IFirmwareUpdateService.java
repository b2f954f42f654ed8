package com.obmenix.isxc.firmwareupdate.model;

import com.obmenix.firmwareUpdate.UpdateProgress;
import com.obmenix.firmwareUpdate.UpdateStatus;
import com.obmenix.firmwareUpdate.catalog.UpdateDefinition;
import com.obmenix.updateRetrieval.UpdateRetrievalStatus;
import com.obmenix.varlib.model.devices.Device;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Client-side model of the server's firmware update state. Available updates, progress, retrieval
 * status and per-device status are cached: they are loaded when the connection starts and then
 * kept current from event channel events. The getters return the cache and do not contact the
 * server. Only refreshAvailableUpdates, getUpdateProgress(true), retrieveFirmwareUpdates,
 * updateDeviceFirmare and uploadCatalogFile send requests. These request methods signal failure
 * through their boolean result, or by returning the old cache, rather than by throwing, so callers
 * must check. Progress and retrieval status may be null until the server has reported them.
 * Listeners are called synchronously from the event handlers, in registration order. The add
 * methods return the collection's result, so adding the same listener twice registers it twice and
 * it is then notified twice. A catalog upload also notifies available-updates listeners, not only
 * server events.
 */
public interface IFirmwareUpdateService
{

	/*
	 * Accessors for caches. Service instantiates cache on Server connection,
	 * then keeps it updated via eventChannel. Error messages for these
	 * functions should be handled by the calling view, since they are directly
	 * referencing a cache and shouldn't change (or fail) once a connection has
	 * been made.
	 * 
	 */

	/**
	 * Reloads the cached list of available updates from the server.
	 */
	public void refreshAvailableUpdates();

	/**
	 * Gets the available firmware updates.
	 * 
	 * @return Map of available firmware updates and the devices they update.
	 */
	public Map<UpdateDefinition, List<Device>> getAvailableUpdates();

	/**
	 * Gets the progress of firmware updates.
	 * 
	 * @param refresh
	 *                If true, get latest update progress from server. Otherwise
	 *                return cached model version. Refresh is typically
	 *                unnecessary, since EventChannel updates are sufficient.
	 * @return Firmware update progress. May be null if no progress events have
	 *         been received.
	 */
	public UpdateProgress getUpdateProgress(boolean refresh);

	/**
	 * Gets current firmware updates retrieval status.
	 * 
	 * @return Enumeration value representing current retrieval status. May be
	 *         null if no events sent from server before WebX session began.
	 */
	public UpdateRetrievalStatus getRetrievalStatus();

	/**
	 * Check for available updates on the APC Update Server.
	 * 
	 * @return True if successfully started, false if the command failed.
	 */
	public boolean retrieveFirmwareUpdates();

	/**
	 * Gets firmware update status for all devices that have been updated at
	 * least once since the start of this Web X session. Status is updated by
	 * events received via EventChannel.
	 * 
	 * @return Collection of device update status entries contained in a map,
	 *         keyed by devices. Multiple entries for same device will overwrite
	 *         each other.
	 */
	public Map<Device, UpdateStatus> getUpdateStatus();

	/**
	 * Request a firmware update on one or more devices.
	 * 
	 * @param updateList
	 * A map of UpdateDefinitions to lists of devices to be updated.
	 * @return true if successful, false otherwise.
	 */
	public boolean updateDeviceFirmare(Map<UpdateDefinition, List<String>> updateList);

	/**
	 * Uploads a device firmware catalog file to the server. On success the
	 * available updates listeners are notified with the reloaded updates.
	 * 
	 * @param catalogFile The catalog file to upload.
	 * @param progressMonitor The progress monitor for the upload.
	 * @param statusMessage the status message, used for I18N.
	 * @return true if successful, false otherwise.
	 */
	public boolean uploadCatalogFile(File catalogFile, IProgressMonitor progressMonitor, String statusMessage);

	/**
	 * Add listener on the availability of new firmware updates.
	 * 
	 * @param listener
	 * 		Listener to add.
	 * @return True if listener was added successfully, false otherwise.
	 */
	public boolean addAvailableUpdatesListener(IAvailableUpdatesListener listener);

	/**
	 * Remove listener on the availability of new firmware updates.
	 * 
	 * @param listener
	 * 		Listener to remove.
	 * @return True if listener was removed successfully, false otherwise.
	 */
	public boolean removeAvailableUpdatesListener(IAvailableUpdatesListener listener);

	/**
	 * Add listener for device update progress status.
	 * 
	 * @param listener
	 * 		Listener to add.
	 * @return True if listener was added successfully, false otherwise.
	 */
	public boolean addUpdateProgressListener(IUpdateProgressListener listener);

	/**
	 * Remove listener for device update progress status.
	 * 
	 * @param listener
	 * 		Listener to remove.
	 * @return True if listener was removed successfully, false otherwise.
	 */
	public boolean removeUpdateProgressListener(IUpdateProgressListener listener);

	/**
	 * Add listener for the UpdateRetrievalStatus events.
	 * 
	 * @param listener
	 * 		Listener to add.
	 * @return True if listener was added successfully, false otherwise.
	 */
	public boolean addRetrievalStatusListener(IUpdateRetrievalListener listener);

	/**
	 * Remove listener for the UpdateRetrievalStatus events.
	 * 
	 * @param listener
	 * 		Listener to remove.
	 * @return True if listener was removed successfully, false otherwise.
	 */
	public boolean removeRetrievalStatusListener(IUpdateRetrievalListener listener);

	/**
	 * Add listener for device update status events.
	 * 
	 * @param listener
	 * 		Listener to add.
	 * @return True if listener was added successfully, false otherwise.
	 */
	public boolean addUpdateStatusListener(IUpdateStatusListener listener);

	/**
	 * Remove listener for device update status events.
	 * 
	 * @param listener
	 * 		Listener to remove.
	 * @return True if listener was removed successfully, false otherwise.
	 */
	public boolean removeUpdateStatusListener(IUpdateStatusListener listener);
	
	/**
	 * Retrieves the current status of the show pop up value.  Defaults to true.
	 * 
	 * @return true if popups should be shown, false otherwise
	 */
	public boolean getShowPopups();
	
	/**
	 * Sets whether notification WILL (true) or will NOT (false) popup.
	 * 
	 * @param showPopups boolean to determine whether to show popups.
	 */
	public void setShowPopups(boolean showPopups);
}
