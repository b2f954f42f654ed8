/*
 * Asks the server's rms test-event endpoint to run a test event, then reads back whether it worked
 * and an error message; this class adds no request parameters.
 */
package com.obmenix.isxc.ivan.ui.model;

import com.obmenix.isxc.login.ServerConnectionData;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;

public class TestEventRequester extends AbstractXmlServerRequester {
	
	/**
	 * Both fields keep their defaults, false and null, until handleXmlResult reads a reply.
	 */
	private boolean succeeded;
	private String errorMsg;
	
	/**
	 * Default constructor 
	 * 
	 */
    public TestEventRequester () 
	{
		super (ServerConnectionData.getInstance().getHost(), 
				"/nbc/compress/rms/testEvent");
	}
	
    /**
     * Read the data in the form of an XML object stream and take the
     * test event result from it.
     * 
     * 
     * @param inputStream
     *            XML object input stream.
     */
    protected void handleXmlResult(ObjectInputStream inputStream) throws ClassNotFoundException, IOException
    {
    	// The reply is a two-element array, a Boolean then a String. For example, {FALSE, message}
    	// leaves succeeded false and sets errorMsg to that message.
    	Object[] result = (Object[]) inputStream.readObject();
    	succeeded = ((Boolean)result[0]).booleanValue();
        errorMsg = (String)result[1];
    }
    
    /**
     * Returns the succeeded
     */
    public boolean getSucceeded() {
        return succeeded;
    }
    /**
     * Returns the errorMsg
     */
    public String getErrorMsg() {
        return errorMsg;
    }
}
