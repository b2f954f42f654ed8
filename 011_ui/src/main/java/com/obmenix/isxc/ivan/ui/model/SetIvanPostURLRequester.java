/*
 * Sends a new Ivan post URL to the server and reads back a success flag and an error message ID.
 * decorateHttpHints encodes the URL as the XML postUrl parameter. IvanService.setIvanPostURL
 * reports only isSuccess, while getSucceeded and getErrorMsgID keep the server's verdict.
 */
package com.obmenix.isxc.ivan.ui.model;

import com.obmenix.isxc.login.ServerConnectionData;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;

public class SetIvanPostURLRequester extends AbstractXmlServerRequester {

	private final String ivanPostURL;
	
	private boolean succeeded;
	private String errorMsgID;

	/**
	 * Default constructor 
	 * 
	 * @param ivanPostURL_
	 */
    public SetIvanPostURLRequester(String ivanPostURL_) 
	{
		super (ServerConnectionData.getInstance().getHost(), 
				"/nbc/compress/ivan/setPostUrl");
		ivanPostURL = ivanPostURL_;
	}
	
    protected HttpHints decorateHttpHints(HttpHints httpHints_) throws IOException
    {
    		httpHints_.addParameter("postUrl", objectToXml(ivanPostURL));
        return httpHints_;
    }
	
    /**
     * Read the data in the form of an XML object stream and take the
     * set post URL result from it.
     * 
     * 
     * @param inputStream
     *            XML object input stream.
     */
    protected void handleXmlResult(ObjectInputStream inputStream) throws ClassNotFoundException, IOException
    {
    	// Expects an array with a Boolean at index 0 and a String at index 1. For example, {TRUE,
    	// null} gives succeeded true and no message ID, and a shorter array throws
    	// ArrayIndexOutOfBoundsException.
    	Object[] result = (Object[]) inputStream.readObject();
    	succeeded = ((Boolean) result[0]).booleanValue();
        errorMsgID = (String) result[1];
    }
    
    /**
     * Returns the succeeded
     */
    public boolean getSucceeded() {
        return succeeded;
    }
    /**
     * Returns the errorMsgID
     */
    public String getErrorMsgID() {
        return errorMsgID;
    }
}
