package com.obmenix.isxc.firmwareupdate.model;

import com.obmenix.updateRetrieval.UpdateRetrievalStatus;

/** <P> Interface to notify a client that the update retrieval status has changed.</P
 * 
**/
public interface IUpdateRetrievalListener
{
  /**
   * Notifies listeners of retrieval status updates.
   * 
   * @param status The current progress of the UpdateRetrievalStatus.
   * @param updatesAvailable  If UpdatesAvailable is true, list of available 
   *  firmware updates is expected for later retrieval.
   */
  void updateRetrievalStatusNotification (UpdateRetrievalStatus status, boolean updatesAvailable);
}
