package com.obmenix.isxc.firmwareupdate.model;

import com.obmenix.firmwareUpdate.UpdateProgress;

/** <P> Interface to notify a client that an update has progressed.</P
 * 
**/
public interface IUpdateProgressListener
{
  /**
   * Notifies listeners of updates in progress
   * 
   * @param progress
   * The current progress for update events.
   */
  public void updateProgressNotification(UpdateProgress progress);
}
