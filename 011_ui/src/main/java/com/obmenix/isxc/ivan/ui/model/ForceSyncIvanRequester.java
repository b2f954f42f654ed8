/*
 * Asks the server on the host in ServerConnectionData to force a resynchronisation, then reads a
 * single Boolean reply into succeeded.
 */
package com.obmenix.isxc.ivan.ui.model;

import com.obmenix.isxc.login.ServerConnectionData;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;

public class ForceSyncIvanRequester extends AbstractXmlServerRequester {

	/**
	 * Stays false until handleXmlResult reads a reply, so a request that never gets one reports
	 * false.
	 */
	private boolean succeeded;
	
	/**
	 * Default constructor 
	 */
    public ForceSyncIvanRequester() {
		super (ServerConnectionData.getInstance().getHost(), 
				"/nbc/compress/ivan/forceResync");
	}
	
    /**
     * Read the data in the form of an XML object stream and take the
     * force sync result from it.
     * 
     * 
     * @param inputStream
     *            XML object input stream.
     */
    protected void handleXmlResult(ObjectInputStream inputStream) throws ClassNotFoundException, IOException
    {
        // The reply must be a non-null Boolean; anything else fails the cast or the unboxing.
        succeeded = ((Boolean) inputStream.readObject()).booleanValue();
    }
    
    /**
     * Returns the succeeded
     */
    public boolean getSucceeded() {
        return succeeded;
    }
}
