/*
 * Details page for the UPS runtime report that asks for no report parameters and returns an empty
 * map.
 */
package com.obmenix.isxc.cannedreports.isxcentral.internal.upsruntime;

import com.obmenix.isxc.cannedreports.reports.AbstractReportDetailsPage;

import java.util.Collections;
import java.util.Map;

public class UPSRuntimeDetailsPage extends AbstractReportDetailsPage
{
    @Override
    public Map<String, Object> getParameters()
    {
        return Collections.emptyMap();
    }
}
