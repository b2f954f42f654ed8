/*
 * Fetches the Ivan registration status from the server on the host in ServerConnectionData and
 * holds it for getRegistrationStatus. IvanService asks for it only when registration data is
 * cached; otherwise it builds a NOT_REGISTERED status itself.
 */
package com.obmenix.isxc.ivan.ui.model;

import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.varlib.model.ivan.IvanRegistrationStatus;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;

public class GetIvanStatusRequester extends AbstractXmlServerRequester {

	/**
	 * Null until handleXmlResult stores the deserialised reply.
	 */
	private IvanRegistrationStatus _ivanRegistrationStatus;

	/**
	 * Default constructor 
	 */
    public GetIvanStatusRequester() 
	{
		super (ServerConnectionData.getInstance().getHost(), 
			   "/nbc/compress/ivan/getregistrationstatus");
	}
	
    /**
     * @return IvanRegistrationStatus
     */
    public IvanRegistrationStatus getRegistrationStatus() 
    {
        return _ivanRegistrationStatus;
    }
    /**
     * Read the data in the form of an XML object stream and create the
     * Ivan registration status object from it.
     * 
     * 
     * @param inputStream
     *                XML object input stream.
     */
    protected void handleXmlResult(ObjectInputStream inputStream)
    throws ClassNotFoundException, IOException
    {
        // A reply of another type fails the cast with ClassCastException.
        _ivanRegistrationStatus = (IvanRegistrationStatus) inputStream.readObject();
    }
}
