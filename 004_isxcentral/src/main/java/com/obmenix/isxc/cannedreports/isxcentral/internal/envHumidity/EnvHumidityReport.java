/*
 * Identifies the environment humidity report to the report framework by a fixed ID and a display
 * name, which is read from the message bundle once when the class loads; getSubsection always
 * returns 0.
 */
package com.obmenix.isxc.cannedreports.isxcentral.internal.envHumidity;

import com.obmenix.isxc.cannedreports.isxcentral.internal.Messages;
import com.obmenix.isxc.cannedreports.reports.AbstractBirtReport;

public class EnvHumidityReport extends AbstractBirtReport {

    private static final String DEFAULT_REPORT_NAME = Messages.envHumidityReportName;

    public static final String ID = "com.obmenix.isxc.cannedreports.isxcentral.EnvHumidityReport";

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public String getName() {
        return DEFAULT_REPORT_NAME;
    }
    
    public int getSubsection() {
    	return 0;
	}
 
}
