/*
 * Describes the UPS runtime report type through three constants: a fixed ID, the design file path
 * and the bundle id returned as its report location.
 */
package com.obmenix.isxc.cannedreports.isxcentral.internal.upsruntime;

import com.obmenix.isxc.cannedreports.reports.AbstractBirtReportType;

public class UPSRuntimeReportType extends AbstractBirtReportType
{
    /**
     * This ID differs from UPSRuntimeReport.ID only in its last segment, so the two are easy to
     * swap by mistake.
     */
    public final static String ID = "com.obmenix.isxc.cannedreports.isxcentral.UPSRuntimeReportType"; //$NON-NLS-1$

    private final static String UPS_RUNTIME_REPORT_DESIGN = "reports/upsruntime.rptdesign"; //$NON-NLS-1$
    private final static String BUNDLE_LOCATION = "com.obmenix.isxc.cannedreports.isxcentral"; //$NON-NLS-1$

    public UPSRuntimeReportType()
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
        return UPS_RUNTIME_REPORT_DESIGN;
    }

    @Override
    public String getReportLocation()
    {
        return BUNDLE_LOCATION;
    }
}
