/*
 * Declares the workbench service the Ivan UI uses: getters for cached registration, status and
 * connection data, getLatestIvanInfo to reload them, and calls that change server state and return
 * success.
 */
package com.obmenix.isxc.ivan.ui.model;

import com.obmenix.varlib.model.ivan.IvanCommStatus;
import com.obmenix.varlib.model.ivan.IvanRegistrationData;
import com.obmenix.varlib.model.ivan.IvanRegistrationStatus;

public interface IIvanService {
	
	public IvanRegistrationData getRegistrationData();
	public IvanRegistrationStatus getRegistrationStatus();
	public IvanCommStatus getCommunicationStatus();
	public long getLastCommTime();
	public void getLatestIvanInfo();
	public boolean updateIvanRegistrationData(IvanRegistrationData ivanRegData);
	public boolean forceIvanSync();
	public boolean setIvanPostURL(String ivanPostURL);
}
