/*
 * Describes the UPS runtime report with a fixed ID, subsection 0 and a display name from Messages.
 * The name is read once, when the class loads. All other report behaviour comes from
 * AbstractBirtReport.
 */
package com.obmenix.isxc.cannedreports.isxcentral.internal.upsruntime;

import com.obmenix.isxc.cannedreports.isxcentral.internal.Messages;
import com.obmenix.isxc.cannedreports.reports.AbstractBirtReport;

public class UPSRuntimeReport extends AbstractBirtReport
{
    private final static String DEFAULT_REPORT_NAME = Messages.upsRuntimeReportName;

    public final static String ID = "com.obmenix.isxc.cannedreports.isxcentral.UPSRuntimeReport"; //$NON-NLS-1$

    public UPSRuntimeReport()
    {
    }

    @Override
    public String getId()
    {
        return ID;
    }

    @Override
    public String getName()
    {
        return DEFAULT_REPORT_NAME;
    }

    @Override
    public int getSubsection()
    {
        return 0;
    }
}
