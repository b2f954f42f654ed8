/*
 * Backs the humidity report's details page, which adds no report parameters: getParameters returns
 * an empty immutable map.
 */
package com.obmenix.isxc.cannedreports.isxcentral.internal.envHumidity;

import com.obmenix.isxc.cannedreports.reports.AbstractReportDetailsPage;

import java.util.Collections;
import java.util.Map;

public class EnvHumidityDetailsPage extends AbstractReportDetailsPage
{
    @Override
    public Map<String, Object> getParameters()
    {
        return Collections.emptyMap();
    }

}
