package com.obmenix.isxc.cannedreports.isxcentral.internal.batteryage;

import com.obmenix.isxc.cannedreports.isxcentral.internal.Messages;
import com.obmenix.isxc.cannedreports.reports.AbstractBirtReport;

/**
 * BatteryAgeReport.java
 * 
 * 
 * This class defines instances of the "Battery Age Report" report.
 * This is age of the battery in a UPS.
 */
public class BatteryAgeReport extends AbstractBirtReport
{
	/* default report name: overloaded with value from message properties. */
	private static final String DEFAULT_REPORT_NAME = Messages.reportName; 
	/** id of this report. */
	public static final String ID = "com.obmenix.isxc.cannedreports.isxcentral.BatteryAgeReport";

	/**
	 * Return report Id.
	 */
	public String getId() 
	{
		return ID;
	}

	/**
	 * Return the name of this report.
	 */
	public String getName() 
	{
		// The name is read from Messages once, when this class initialises, and is not re-read
		// afterwards.
		return DEFAULT_REPORT_NAME;
	}

	/**
	 * Return the order of this report within a category.
	 */
	public int getSubsection() 
	{
		// Order 0 within its category.
		return 0;
	}

}
