/*
 * Asks the server's sensor maxpoints path for a single integer and keeps it; getMaxPoints returns
 * 0 until handleXmlResult has read the reply.
 */
package com.obmenix.isxc.reports.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;

public class GetSensorDataMaxPointsRequester extends AbstractXmlServerRequester
{
    private int maxPoints;
    
    public GetSensorDataMaxPointsRequester(Host host)
    {
        super(host, "/nbc/compress/sensor/maxpoints");
    }
    
    public int getMaxPoints()
    {
        return maxPoints;
    }
    
    protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException
    {
        // The object read is cast to Integer and unboxed, so a null reply throws
        // NullPointerException.
        maxPoints = (Integer)input.readObject();        
    }
}
