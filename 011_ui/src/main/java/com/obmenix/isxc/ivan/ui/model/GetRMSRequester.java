/*
 * Fetches RMS registration data from the server on the host in ServerConnectionData and keeps the
 * deserialised RMSRegistrationData for getRMSRegistrationData. The caller runs the request first
 * and reads the getter afterwards; before that the field is null.
 */
package com.obmenix.isxc.ivan.ui.model;

import com.obmenix.isxc.login.ServerConnectionData;
import com.netbotz.model.rms.RMSRegistrationData;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;

public class GetRMSRequester extends AbstractXmlServerRequester {

    private RMSRegistrationData _rmsRegistrationData;

	/**
	 * Default constructor 
	 */
    public GetRMSRequester() 
	{
		super (ServerConnectionData.getInstance().getHost(), 
			   "/nbc/compress/rms/get");
	}
	
    /**
     * @return RMSRegistrationData
     */
    public RMSRegistrationData getRMSRegistrationData() 
    {
        return _rmsRegistrationData;
    }
    /**
     * Read the data in the form of an XML object stream and create the
     * RMS registration data object from it.
     * 
     * 
     * @param inputStream
     *                XML object input stream.
     */
    protected void handleXmlResult(ObjectInputStream inputStream) throws ClassNotFoundException, IOException
    {
        // The first object of the reply is cast to RMSRegistrationData, so a reply of another type
        // throws ClassCastException.
        _rmsRegistrationData = (RMSRegistrationData) inputStream.readObject();
    }
}
