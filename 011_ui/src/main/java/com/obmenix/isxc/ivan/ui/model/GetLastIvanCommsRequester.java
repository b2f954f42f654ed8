/*
 * Fetches the time of the last post to Ivan from the server and exposes it as a primitive long
 * through getLastCommWithIvan. IvanService copies it into lastCommTime only after a successful
 * run.
 */
package com.obmenix.isxc.ivan.ui.model;

import com.obmenix.isxc.login.ServerConnectionData;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;

public class GetLastIvanCommsRequester extends AbstractXmlServerRequester {

	/**
	 * Zero until handleXmlResult reads a reply.
	 */
	private long _lastPostToIvan;

	/**
	 * Default constructor 
	 */
    public GetLastIvanCommsRequester() 
	{
		super (ServerConnectionData.getInstance().getHost(), 
				"/nbc/compress/ivan/getlastposttime");
	}
	
    /**
     * @return long
     */
    public long getLastCommWithIvan() 
    {
        return _lastPostToIvan;
    }
    /**
     * Read the data in the form of an XML object stream and take the
     * last post to Ivan time from it.
     * 
     * 
     * @param inputStream
     *                XML object input stream.
     */
    protected void handleXmlResult(ObjectInputStream inputStream) throws ClassNotFoundException, IOException
    {
    	// The reply must be a non-null Long; a null reply fails the unboxing with
    	// NullPointerException.
    	_lastPostToIvan = ((Long) inputStream.readObject()).longValue();
    }
}
