/*
 * Names the environmental temperature report type by its fixed id and gives the report framework
 * the design file and bundle name to use for it.
 */
package com.obmenix.isxc.cannedreports.isxcentral.internal.envtemperature;

import com.obmenix.isxc.cannedreports.reports.AbstractBirtReportType;

public class EnvTemperatureReportType extends AbstractBirtReportType
{

    public static final String ID = "com.obmenix.isxc.cannedreports.isxcentral.EnvTemperatureReportType";

    /**
     * Returned by getReportDesign, alongside the bundle name that getReportLocation returns.
     */
    private static final String REPORT_DESIGN = "reports/environmentalTemp.rptdesign"; //$NON-NLS-1$

    private static final String BUNDLE_LOCATION = "com.obmenix.isxc.cannedreports.isxcentral";

    public EnvTemperatureReportType()
    {
    }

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
