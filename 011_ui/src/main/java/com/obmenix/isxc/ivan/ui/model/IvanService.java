/*
 * Keeps a cache of registration data, registration status, communication status and last
 * communication time, filled by running requester objects one after another. The getters return
 * these cached values, which stay null, or 0 for the time, until a request succeeds. Update, sync
 * and post-URL commands each run one requester and return its success flag. At startup, loadModel
 * fills the cache.
 */
package com.obmenix.isxc.ivan.ui.model;

import com.obmenix.isxc.ivan.ui.Messages;
import com.obmenix.isxc.services.AbstractStartupService;
import com.obmenix.varlib.model.ivan.IvanCommStatus;
import com.obmenix.varlib.model.ivan.IvanMessage;
import com.obmenix.varlib.model.ivan.IvanRegistrationData;
import com.obmenix.varlib.model.ivan.IvanRegistrationStatus;

public class IvanService extends AbstractStartupService implements IIvanService {
	
	private IvanRegistrationData registrationData;
	private IvanRegistrationStatus registrationStatus;
	private IvanCommStatus communicationStatus;
	private long lastCommTime;
	
	public IvanCommStatus getCommunicationStatus() {
		return communicationStatus;
	}
	
	public IvanRegistrationData getRegistrationData() {
		return registrationData;
	}

	public IvanRegistrationStatus getRegistrationStatus() {
		return registrationStatus;
	}
	
	public long getLastCommTime() {
		return lastCommTime;
	}

	/**
	 * When a request fails, the previous cached value stays in place. Status is fetched only when
	 * registration data is known; otherwise it becomes NOT_REGISTERED with an empty message.
	 */
	public void getLatestIvanInfo() {
		GetIvanRegRequester ivanReqData = new GetIvanRegRequester();
		ivanReqData.run();
		if (ivanReqData.isSuccess()){
			registrationData = ivanReqData.getIvanRegistrationData();
		}
		// The registration data may come from an earlier call if this fetch failed, so status can
		// still be requested.
		if(registrationData != null){
			GetIvanStatusRequester ivanStatusData = new GetIvanStatusRequester();
			ivanStatusData.run();
			if (ivanStatusData.isSuccess()){
				registrationStatus = ivanStatusData.getRegistrationStatus();
			}
		} 
		else
			registrationStatus = new IvanRegistrationStatus(IvanRegistrationStatus.RegistrationStatus.NOT_REGISTERED,
						 	new IvanMessage(null, null, null));
		GetIvanCommStatusRequester ivanComms = new GetIvanCommStatusRequester();
		ivanComms.run();
		if (ivanComms.isSuccess())
			communicationStatus = ivanComms.getCommStatus();
		GetLastIvanCommsRequester lastComm = new GetLastIvanCommsRequester();
		lastComm.run();
		if (lastComm.isSuccess())
			lastCommTime = lastComm.getLastCommWithIvan();
		
	}
	
	public boolean updateIvanRegistrationData(
			IvanRegistrationData registrationData) {
		// The parameter hides the field, and the cache is not changed here; call getLatestIvanInfo
		// to see the new data.
		UpdateIvanRegRequester updateReq = new UpdateIvanRegRequester(registrationData);
		updateReq.run();
		return updateReq.getSucceeded();
	}

	public boolean forceIvanSync() {
		ForceSyncIvanRequester req = new ForceSyncIvanRequester();
		req.run();
		return req.getSucceeded();
	}

	public boolean setIvanPostURL(String ivanPostURL) {
		SetIvanPostURLRequester req = new SetIvanPostURLRequester(ivanPostURL);
		req.run();
		return req.getSucceeded();
	}
	
    /**
     * Always reports success; failed requests only show as stale or null fields.
     */
    public boolean loadModel() 
    {
    	getLatestIvanInfo();
        return true;
    }

    public String getTaskMessage() {
    	return Messages.loadingIvan;
    }
    
    public void unloadModel()
    {
    }


}
