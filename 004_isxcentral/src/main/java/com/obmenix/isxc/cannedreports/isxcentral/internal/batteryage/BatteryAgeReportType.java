package com.obmenix.isxc.cannedreports.isxcentral.internal.batteryage;

import com.obmenix.isxc.cannedreports.reports.AbstractBirtReportType;

/**
 * BatteryAgeReportType.java
 * 
 *
 * This class defines the type of report for batteries and the properties to get the report design and bundle location
 *
 */
public class BatteryAgeReportType extends AbstractBirtReportType
{
	/** id of the report type */
	public static final String ID = "com.obmenix.isxc.cannedreports.isxcentral.BatteryAgeReportType";
	
  	 /**
     * Return id for this type of report.
     *
     * @return id of report
     */
	public String getId() 
	{
		// Distinct from BatteryAgeReport.ID; the report and its type each have their own id.
		return ID;
	}

	 /** report design location within bundle */
	private static final String BATTERY_AGE_REPORT_DESIGN = "reports/batteryage.rptdesign";
	
    /**
     * Return location of BIRT report design.
     *
     * @return design file for battery age report
     */
	public String getReportDesign() 
	{
		// This path is relative to the bundle returned by getReportLocation, so the two must
		// change together.
		return BATTERY_AGE_REPORT_DESIGN;
	}
	
	
    /** Location (Eclipse Bundle id) of the rptdesign file. */
    private static final String BUNDLE_LOCATION = "com.obmenix.isxc.cannedreports.isxcentral";
    
    /**
     * Return bundle ID location for BIRT report design.
     *
     * @return bundle ID location of report
     */
	@Override
	public String getReportLocation() 
	{
		// The design file is looked up inside this bundle id.
		return BUNDLE_LOCATION;
	}

}
