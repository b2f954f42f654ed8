/*
 * Fetches the server's sensor units and indexes them by uid. handleXmlResult reads one collection
 * from the reply, and getUnits returns the map, which stays empty until then.
 */
package com.obmenix.isxc.reports.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.obmenix.varlib.model.sensors.Units;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class GetUnitsRequester extends AbstractXmlServerRequester
{
    private final Map<String, Units> unitMap = new HashMap<String, Units>();
    
    public GetUnitsRequester(Host host)
    {
        super(host, "/nbc/compress/sensor/units");
    }
    
    public Map<String, Units> getUnits()
    {
        return unitMap;
    }
    
    @SuppressWarnings("unchecked")
    protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException
    {
        Collection<Units> units = (Collection<Units>)input.readObject();
        
        // Units are keyed by getUid, so a later unit with the same uid replaces an earlier one; a
        // null collection throws NullPointerException here.
        for(Units unit: units){
            unitMap.put(unit.getUid(), unit);
        }

    }
}
