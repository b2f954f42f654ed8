package com.obmenix.isxc.cannedreports.isxcentral.internal.batteryage;

import com.obmenix.isxc.cannedreports.reports.AbstractReportDetailsPage;

import java.util.Collections;
import java.util.Map;

/**
 * BatteryAgeDetailsPage.java
 *
 *
 * This class is used to set the details page of the report.
 * 
 */
public class BatteryAgeDetailsPage extends AbstractReportDetailsPage
{
	/**
	 * This report takes no parameters from the details page. The returned map is immutable.
	 */
	public Map<String, Object> getParameters() 
	{
		return Collections.EMPTY_MAP;
	}
   
}
