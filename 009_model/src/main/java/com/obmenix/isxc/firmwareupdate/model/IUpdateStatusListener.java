package com.obmenix.isxc.firmwareupdate.model;

import com.obmenix.firmwareUpdate.UpdateStatus;

/** <P> Interface to notify a client that a set of updates are in progress.</P
 * 
**/
public interface IUpdateStatusListener
{
  /**
   * Notifies listeners of updates in progress
   * 
   * @param status
   * The current status for update events.
   */
  public void updateStatusNotification(Iterable <UpdateStatus> status);
}
