/*
 * Caches firmware update state from the server and passes each change on to four listener lists.
 * loadModel fetches retrieval status, update progress and per-device status through blocking
 * requesters, then subscribes to the event channel. The private handleEventChannel overloads, one
 * per event type, replace or amend those caches and then notify the matching listeners. Getters
 * return the cached values. The refresh and upload methods, and getUpdateProgress(true), run a
 * requester on demand. Available updates start empty and are filled only by
 * refreshAvailableUpdates or by events, never by loadModel.
 */
package com.obmenix.isxc.firmwareupdate.model.internal;

import com.obmenix.firmwareUpdate.UpdateProgress;
import com.obmenix.firmwareUpdate.UpdateStatus;
import com.obmenix.firmwareUpdate.UpdateStatusEvent;
import com.obmenix.firmwareUpdate.UpdatesAvailableEvent;
import com.obmenix.firmwareUpdate.catalog.UpdateDefinition;
import com.obmenix.isxc.firmwareupdate.model.IAvailableUpdatesListener;
import com.obmenix.isxc.firmwareupdate.model.IFirmwareUpdateService;
import com.obmenix.isxc.firmwareupdate.model.IUpdateProgressListener;
import com.obmenix.isxc.firmwareupdate.model.IUpdateRetrievalListener;
import com.obmenix.isxc.firmwareupdate.model.IUpdateStatusListener;
import com.obmenix.isxc.firmwareupdate.model.Messages;
import com.obmenix.isxc.firmwareupdate.model.internal.requesters.CheckLocalUpdatesRequester;
import com.obmenix.isxc.firmwareupdate.model.internal.requesters.GetUpdateProgressRequester;
import com.obmenix.isxc.firmwareupdate.model.internal.requesters.GetUpdateStatusRequester;
import com.obmenix.isxc.firmwareupdate.model.internal.requesters.RetrieveUpdatesRequester;
import com.obmenix.isxc.firmwareupdate.model.internal.requesters.UpdateDevicesRequester;
import com.obmenix.isxc.firmwareupdate.model.internal.requesters.UpdateRetrievalStatusRequester;
import com.obmenix.isxc.firmwareupdate.model.internal.requesters.UploadFirmwareCatalogRequester;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.services.AbstractStartupService;
import com.obmenix.isxc.services.RequesterFailureException;
import com.obmenix.isxc.util.Host;
import com.obmenix.updateRetrieval.UpdateRetrievalEvent;
import com.obmenix.updateRetrieval.UpdateRetrievalStatus;
import com.obmenix.varlib.model.devices.Device;
import com.netbotz.event.EventChannel;
import com.netbotz.event.EventChannelListener;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IProgressMonitor;

public class FirmwareUpdateService extends AbstractStartupService implements IFirmwareUpdateService, EventChannelListener {

  /**
   * Copy-on-write lists iterate over a snapshot, so a listener may add or remove listeners during
   * a notification without a ConcurrentModificationException.
   */
  private final List<IAvailableUpdatesListener> availableListeners     = new CopyOnWriteArrayList<IAvailableUpdatesListener>();
  private final List<IUpdateProgressListener>   progressListeners      = new CopyOnWriteArrayList<IUpdateProgressListener>();
  private final List<IUpdateRetrievalListener>  retrievalListeners     = new CopyOnWriteArrayList<IUpdateRetrievalListener>();
  private final List<IUpdateStatusListener>     statusListeners        = new CopyOnWriteArrayList<IUpdateStatusListener>();

  /**
   * Starts empty and is replaced as a whole rather than edited, so a map already handed out is not
   * changed by a later refresh or event.
   */
  private Map<UpdateDefinition, List<Device>>   availableUpdates       = new HashMap<UpdateDefinition, List<Device>>();
  /**
   * Null until loadUpdateStatus succeeds; getUpdateStatus and the status event handler both need
   * it to be set first. Keyed by device, so a later status for the same device replaces the
   * earlier one.
   */
  private Map<Device, UpdateStatus>             updateStatusMap;
  /**
   * Null until loaded or until the first status event; it is compared with each incoming progress
   * to decide whether progress listeners are notified.
   */
  private UpdateProgress                        updateProgress;
  /**
   * Null until loadModel loads it, then overwritten by each retrieval event.
   */
  private UpdateRetrievalStatus                 retrievalStatus;
  private boolean                               showPopups = true;

  /**
   * Load available updates from the Switchboard.
   * 
   * @return Device updates map, empty if the request failed.
   */
  protected Map<UpdateDefinition, List<Device>> loadAvailableUpdates() {
    // Unlike the other load methods, a failure here does not throw; it yields an empty map, so
    // callers cannot tell a failed request from having no updates.
    Map<UpdateDefinition, List<Device>> result = null;
    CheckLocalUpdatesRequester req = new CheckLocalUpdatesRequester(ServerConnectionData.getInstance().getHost());
    req.run();
    if (req.isSuccess()) {
      result = req.getUpdateDeviceMap();
    } else {
      // The empty map is immutable, so callers must not add to what this returns.
      result = Collections.emptyMap();
    }
    return result;
  }

  /**
   * Load update progress.
   * 
   * @return the current update progress.
   * @throws RequesterFailureException if the request failed.
   */
  protected UpdateProgress loadUpdateProgress() throws RequesterFailureException {
    UpdateProgress progress = null;
    GetUpdateProgressRequester req = new GetUpdateProgressRequester(ServerConnectionData.getInstance().getHost());
    req.run();
    if (req.isSuccess()) {
      progress = req.getUpdateProgress();
    } else {
      // Throwing, rather than returning null, lets loadModel stop at the first failed load.
      throw new RequesterFailureException("GetUpdateProgressRequester", req.getURLReturnCode());
    }
    return progress;
  }

  /**
   * Load retrieval status.
   * 
   * @return the current retrieval status.
   * @throws RequesterFailureException if the request failed.
   */
  protected UpdateRetrievalStatus loadRetrievalStatus() throws RequesterFailureException {
    UpdateRetrievalStatus status = null;
    UpdateRetrievalStatusRequester req = new UpdateRetrievalStatusRequester(ServerConnectionData.getInstance().getHost());
    req.run();
    if (req.isSuccess()) {
      status = req.getRetrievalStatus();
    } else {
      throw new RequesterFailureException("UpdateRetrievalStatusRequester", req.getURLReturnCode());
    }
    return status;
  }

  /**
   * Load update status.
   * 
   * @return the update status entries keyed by device.
   * @throws RequesterFailureException if the request failed.
   */
  protected Map<Device, UpdateStatus> loadUpdateStatus() throws RequesterFailureException {
    Map<Device, UpdateStatus> updateStatus = new HashMap<Device, UpdateStatus>();
    GetUpdateStatusRequester req = new GetUpdateStatusRequester(ServerConnectionData.getInstance().getHost());
    req.run();
    if (req.isSuccess()) {
      for (UpdateStatus status : req.getUpdateStatus()) {
        // If two entries name the same device, the later one wins.
        updateStatus.put(status.getDevice(), status);
      }
      // Also stores the map in the cache field, so the assignment in loadModel writes the same
      // object a second time.
      updateStatusMap = updateStatus;
    } else {
      throw new RequesterFailureException("GetUpdateStatusRequester", req.getURLReturnCode());
    }
    return updateStatus;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.obmenix.isxc.firmwareupdate.model.IFirmwareUpdateService#updateDeviceFirmare(java.util.Map)
   */
  public boolean updateDeviceFirmare(Map<UpdateDefinition, List<String>> updateList) {
    // The host is looked up on each call, so the current server connection is used; no cache is
    // changed here.
    final Host host = ServerConnectionData.getInstance().getHost();
    final UpdateDevicesRequester req = new UpdateDevicesRequester(host, updateList);
    req.run();
    return req.isSuccess();
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.obmenix.isxc.firmwareupdate.model.IFirmwareUpdateService#retrieveFirmwareUpdates()
   */
  public boolean retrieveFirmwareUpdates() {
    // The result reports only whether the request succeeded; the retrieval outcome itself is not
    // returned.
    final RetrieveUpdatesRequester req = new RetrieveUpdatesRequester(ServerConnectionData.getInstance().getHost());
    req.run();
    return req.isSuccess();
  }

  @Override
  public boolean uploadCatalogFile(File catalogFile, IProgressMonitor monitor, String message) {
    final UploadFirmwareCatalogRequester req = new UploadFirmwareCatalogRequester(ServerConnectionData.getInstance().getHost(), catalogFile, monitor, message);
    req.run();
    final boolean successful = req.isSuccess();
    if (successful) {
      // Notify all interested listeners.
      final Map<UpdateDefinition, List<Device>> availableUpdates = Collections.unmodifiableMap(loadAvailableUpdates());
      for (IAvailableUpdatesListener listener : availableListeners) {
        listener.availableUpdatesNotification(availableUpdates);
      }
    }
    return successful;
  }

  public void refreshAvailableUpdates() {
    // Replaces the cached reference. A failed load leaves an empty map here rather than keeping
    // the previous one.
    availableUpdates = loadAvailableUpdates();
  }
  
  public Map<UpdateDefinition, List<Device>> getAvailableUpdates() {
    // Returns the cached map itself, not a copy.
    return availableUpdates;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.obmenix.isxc.firmwareupdate.model.IFirmwareUpdateService#getUpdateProgress
   * (boolean)
   */
  public UpdateProgress getUpdateProgress(boolean refresh) {
    // A failed refresh is swallowed and the cached value is returned, which may still be null.
    if (refresh) {
      /* If exception refreshing cache, return cached version */
      try {
        updateProgress = loadUpdateProgress();
      } catch (Exception e) {
      }
    }
    return updateProgress;
  }

  public UpdateRetrievalStatus getRetrievalStatus() {
    // Null until loadModel has run or a retrieval event has arrived.
    return retrievalStatus;
  }

  /**
   * Requires updateStatusMap to be set by a successful loadModel, since the copy constructor
   * cannot copy a null map.
   */
  public Map<Device, UpdateStatus> getUpdateStatus() {
    // Return a copy so we can edit the model through event channel, and not
    // confuse clients who have already retrieved the set.
    return new HashMap<Device, UpdateStatus>(updateStatusMap);
  }

  /**
   * Handle an Update Status Event
   * @param event 
   * 		The update status event received.
   */
  private void handleEventChannel(UpdateStatusEvent event) {
    /* Reset model cache if events starting new round of updates. */
    if (updateProgress != null && updateProgress.isComplete() && event.getProgress().isComplete() == false) {
      // A new round begins when the cached progress was complete but the event's progress is not.
      // For example, with the last round complete and this event at incomplete progress, the old
      // device entries are dropped before the new ones are added.
      updateStatusMap.clear();
    }
    for (UpdateStatus status : event.getStatus()) {
      // Each device keeps only its newest status.
      updateStatusMap.put(status.getDevice(), status);
    }
    /* Notify listeners of event */
    for (IUpdateStatusListener listener : statusListeners) {
      // Listeners receive just this event's statuses; the merged map is available through
      // getUpdateStatus.
      listener.updateStatusNotification(event.getStatus());
    }
    /* Notify listeners of progress */
    if (updateProgress == null || !updateProgress.equals(event.getProgress())) {
      // The first event always notifies, because the cache is null; after that, progress listeners
      // are notified only when the event's progress is not equal to the cached one.
      updateProgress = event.getProgress();
      for (IUpdateProgressListener listener : progressListeners) {
        listener.updateProgressNotification(updateProgress);
      }
    }
  }

  /**
   * Handler for UpdatesAvailable events
   * @param event
   * 		UpdatesAvailableEvent
   */
  private void handleEventChannel(UpdatesAvailableEvent event) {
    /* Update cache */
    availableUpdates = event.getFirmwareUpdates();
    /* Notify listeners of updates */
    final Map<UpdateDefinition, List<Device>> updateMap = Collections.unmodifiableMap(availableUpdates);
    // The event's map becomes the cache, and listeners get a read-only view of that same map.
    for (IAvailableUpdatesListener listener : availableListeners) {
      listener.availableUpdatesNotification(updateMap);
    }
  }

  /**
   * Handler for UpdateRetrievalStatus events
   * @param event
   * 		UpdateRetrievalEvent
   */
  private void handleEventChannel(UpdateRetrievalEvent event) {
    /* If retrieval complete and no server updates on server, clear update cache */
    final boolean nothingOnServer = UpdateRetrievalStatus.CHECK_COMPLETE.equals(event.getStatus()) && !event.areUpdatesAvailable();

    // A finished check that found nothing empties the cache, and available-update listeners are
    // notified before retrieval listeners. Here they receive the new map directly, without a
    // read-only wrapper.
    if (nothingOnServer) {
      availableUpdates = new HashMap<UpdateDefinition, List<Device>>();
      for (IAvailableUpdatesListener listener : availableListeners) {
        listener.availableUpdatesNotification(availableUpdates);
      }
    }

    /* Update cache */
    retrievalStatus = event.getStatus();

    /* Notify listeners */
    for (IUpdateRetrievalListener listener : retrievalListeners) {
      // The cache is set before this loop, so a listener that calls getRetrievalStatus sees the
      // new value.
      listener.updateRetrievalStatusNotification(retrievalStatus, event.areUpdatesAvailable());
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.obmenix.isxc.firmwareupdate.model.IFirmwareUpdateService#addAvailableUpdatesListener
   * (com.obmenix.isxc.firmwareupdate.model.IAvailableUpdatesListener)
   */
  public boolean addAvailableUpdatesListener(IAvailableUpdatesListener listener) {
    // The list accepts duplicates and add always returns true, so a listener added twice is
    // notified twice.
    return availableListeners.add(listener);
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.obmenix.isxc.firmwareupdate.model.IFirmwareUpdateService#addRetrievalStatusListener
   * (com.obmenix.isxc.firmwareupdate.model.IUpdateRetrievalListener)
   */
  public boolean addRetrievalStatusListener(IUpdateRetrievalListener listener) {
    return retrievalListeners.add(listener);
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.obmenix.isxc.firmwareupdate.model.IFirmwareUpdateService#addUpdateProgressListener
   * (com.obmenix.isxc.firmwareupdate.model.IUpdateProgressListener)
   */
  public boolean addUpdateProgressListener(IUpdateProgressListener listener) {
    return progressListeners.add(listener);
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.obmenix.isxc.firmwareupdate.model.IFirmwareUpdateService#addUpdateStatusListener
   * (com.obmenix.isxc.firmwareupdate.model.IUpdateStatusListener)
   */
  public boolean addUpdateStatusListener(IUpdateStatusListener listener) {
    return statusListeners.add(listener);
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.obmenix.isxc.firmwareupdate.model.IFirmwareUpdateService#removeAvailableUpdatesListener
   * (com.obmenix.isxc.firmwareupdate.model.IAvailableUpdatesListener)
   */
  public boolean removeAvailableUpdatesListener(IAvailableUpdatesListener listener) {
    // Removes one occurrence only, and returns false if the listener was not registered.
    return availableListeners.remove(listener);
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.obmenix.isxc.firmwareupdate.model.IFirmwareUpdateService#removeRetrievalStatusListener
   * (com.obmenix.isxc.firmwareupdate.model.IUpdateRetrievalListener)
   */
  public boolean removeRetrievalStatusListener(IUpdateRetrievalListener listener) {
    return retrievalListeners.remove(listener);
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.obmenix.isxc.firmwareupdate.model.IFirmwareUpdateService#removeUpdateProgressListener
   * (com.obmenix.isxc.firmwareupdate.model.IUpdateProgressListener)
   */
  public boolean removeUpdateProgressListener(IUpdateProgressListener listener) {
    return progressListeners.remove(listener);
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.obmenix.isxc.firmwareupdate.model.IFirmwareUpdateService#removeUpdateStatusListener
   * (com.obmenix.isxc.firmwareupdate.model.IUpdateStatusListener)
   */
  public boolean removeUpdateStatusListener(IUpdateStatusListener listener) {
    return statusListeners.remove(listener);
  }

  @Override
  public String getTaskMessage() {
    return Messages.modelStartUpMessage;
  }

  @Override
  public boolean loadModel() {
    // The loads run in order and the first failure skips the rest, including the subscription.
    // Fields assigned before the failure keep their new values, and false is returned.
    boolean result = true;
    try {
      retrievalStatus = loadRetrievalStatus();
      updateProgress = loadUpdateProgress();
      updateStatusMap = loadUpdateStatus();
      // Subscribing comes after the loads, so that status events find updateStatusMap already set.
      EventChannel.getInstance().subscribe(this, true);
    } catch (RequesterFailureException e) {
      result = false;
    }
    return result;
  }

  @Override
  public void unloadModel() {
    // Only stops event delivery; the cached values and registered listeners are kept.
    EventChannel.getInstance().unsubscribe(this);
  }

  public boolean getShowPopups() {
    return showPopups;
  }

  public void setShowPopups (boolean showPopups) {
    // Only stored here; this class never reads the flag itself.
    this.showPopups = showPopups;

  }
  /**
   * Default Constructor
   */
  public FirmwareUpdateService() {
    // Loads nothing; loadModel must succeed before the status getters and event handling can be
    // used.
    super();
  }
}
