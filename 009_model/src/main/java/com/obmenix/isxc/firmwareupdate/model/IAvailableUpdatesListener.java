package com.obmenix.isxc.firmwareupdate.model;

import com.obmenix.firmwareUpdate.catalog.UpdateDefinition;
import com.obmenix.varlib.model.devices.Device;

import java.util.List;
import java.util.Map;

/** <P> Interface to notify a client that a new set of updates are available.</P
 * 
**/
public interface IAvailableUpdatesListener
{
  /**
   * Notifies listeners of new firmware updates
   * 
   * @param updates
   * The map of firmware updates.
   */
  public void availableUpdatesNotification(Map <UpdateDefinition, List <Device>> updates);
}
