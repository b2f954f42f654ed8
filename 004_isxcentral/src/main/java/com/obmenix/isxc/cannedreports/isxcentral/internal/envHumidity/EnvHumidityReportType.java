package com.obmenix.isxc.cannedreports.isxcentral.internal.envHumidity;

import com.obmenix.isxc.cannedreports.reports.AbstractBirtReportType;

/**
 * Ties the humidity report to reports/envHumidity.rptdesign in bundle
 * com.obmenix.isxc.cannedreports.isxcentral. Both are fixed strings, so moving the design means
 * editing them here.
 */
public class EnvHumidityReportType extends AbstractBirtReportType
{
    public static final String ID = "com.obmenix.isxc.cannedreports.isxcentral.EnvHumidityReportType";
    private static final String REPORT_DESIGN = "reports/envHumidity.rptdesign";
    private static final String BUNDLE_LOCATION = "com.obmenix.isxc.cannedreports.isxcentral";

    @Override
    public String getId()
    {
    	return ID;
    }

    @Override
    public String getReportDesign()
    {
    	return REPORT_DESIGN;
    }

    @Override
    public String getReportLocation()
    {
    	return BUNDLE_LOCATION;
    }

}
