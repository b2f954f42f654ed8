/*
 * Describes the environmental temperature report to the canned-report framework through a fixed
 * id, the localized name from Messages and subsection 0.
 */
package com.obmenix.isxc.cannedreports.isxcentral.internal.envtemperature;

import com.obmenix.isxc.cannedreports.isxcentral.internal.Messages;
import com.obmenix.isxc.cannedreports.reports.AbstractBirtReport;

public class EnvTemperatureReport extends AbstractBirtReport
{

    /**
     * Copied from Messages when this class is initialized, and every getName call returns that
     * copy.
     */
    private static final String DEFAULT_REPORT_NAME =
        Messages.envTempReportName;

    public static final String ID =
        "com.obmenix.isxc.cannedreports.isxcentral.EnvTemperatureReport"; //$NON-NLS-1$

    public EnvTemperatureReport()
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
