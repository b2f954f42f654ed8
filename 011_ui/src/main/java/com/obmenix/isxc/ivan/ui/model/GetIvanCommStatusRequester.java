/*
 * Fetches the Ivan connection status from the server on the host in ServerConnectionData and keeps
 * the deserialised IvanCommStatus for getCommStatus. IvanService runs it and reads the result only
 * after isSuccess.
 */
package com.obmenix.isxc.ivan.ui.model;

import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.varlib.model.ivan.IvanCommStatus;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;

public class GetIvanCommStatusRequester extends AbstractXmlServerRequester {

	/**
	 * Null until handleXmlResult stores a reply, so calling getCommStatus before a completed run
	 * returns null.
	 */
	private IvanCommStatus _ivanCommStatus;

	/**
	 * Default constructor 
	 */
    public GetIvanCommStatusRequester() 
	{
		super (ServerConnectionData.getInstance().getHost(), 
			   "/nbc/compress/ivan/getConnectionStatus");
	}
	
    /**
     * @return IvanCommStatus
     */
    public IvanCommStatus getCommStatus() 
    {
        return _ivanCommStatus;
    }
    /**
     * Read the data in the form of an XML object stream and create the
     * Ivan communication status data object from it.
     * 
     * 
     * @param inputStream
     *                XML object input stream.
     */
    protected void handleXmlResult(ObjectInputStream inputStream)
    throws ClassNotFoundException, IOException
    {
        // The first object in the reply is cast straight to IvanCommStatus; a reply of another
        // type raises ClassCastException.
        _ivanCommStatus = (IvanCommStatus) inputStream.readObject();
    }
}
