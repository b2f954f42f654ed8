/*
 * Details page for the environmental temperature report; it contributes no report parameters of
 * its own.
 */
package com.obmenix.isxc.cannedreports.isxcentral.internal.envtemperature;

import com.obmenix.isxc.cannedreports.reports.AbstractReportDetailsPage;

import java.util.Collections;
import java.util.Map;

/**
 * Environmental temperature details page.
 * 
 */
public class EnvTemperatureDetailsPage extends AbstractReportDetailsPage
{

    public EnvTemperatureDetailsPage()
    {
    }

    @Override
    public Map<String, Object> getParameters()
    {
        // The map is empty and immutable, so callers cannot add entries to it.
        return Collections.emptyMap();
    }

}
