/*
 * Fetches the Ivan registration data from the server on the host in ServerConnectionData.
 * IvanService caches the result when isSuccess reports the request worked, and uses its presence
 * to decide whether registration status is fetched.
 */
package com.obmenix.isxc.ivan.ui.model;

import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.varlib.model.ivan.IvanRegistrationData;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;

public class GetIvanRegRequester extends AbstractXmlServerRequester {

    /**
     * Null until handleXmlResult runs, so the getter returns null for a request that has not
     * completed.
     */
    private IvanRegistrationData _rmsRegistrationData;

	/**
	 * Default constructor 
	 */
    public GetIvanRegRequester() 
	{
		super (ServerConnectionData.getInstance().getHost(), 
			   "/nbc/compress/ivan/getregistration");
	}
	
    /**
     * @return IvanRegistrationData
     */
    public IvanRegistrationData getIvanRegistrationData() 
    {
        return _rmsRegistrationData;
    }
    /**
     * Read the data in the form of an XML object stream and create the
     * Ivan registration data object from it.
     * 
     * 
     * @param inputStream
     *                XML object input stream.
     */
    protected void handleXmlResult(ObjectInputStream inputStream)
    throws ClassNotFoundException, IOException
    {
        _rmsRegistrationData = (IvanRegistrationData) inputStream.readObject();
    }
}
