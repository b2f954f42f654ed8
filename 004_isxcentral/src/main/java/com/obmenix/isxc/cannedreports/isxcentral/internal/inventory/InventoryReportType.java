package com.obmenix.isxc.cannedreports.isxcentral.internal.inventory;

import com.obmenix.isxc.cannedreports.reports.AbstractBirtReportType;

/**
 * InventoryReportType- A specfic sub class of the AbstractBirtReportType which describes how the Inventory report will be generated
 *
 */
public class InventoryReportType extends AbstractBirtReportType {

	/**
	 * Report type id. It is distinct from the report id in InventoryReport.
	 */
	public static final String ID= "com.obmenix.isxc.cannedreports.isxcentral.InventoryReportType"; //$NON-NLS-1$

	/**
	 * The location of the .rptdesign file for the Inventory report.
	 */
	private final static String REPORT_DESIGN ="reports/inventory.rptdesign";	//$NON-NLS-1$

	/**
	 * The location of the current bundle.
	 */
	private final static String BUNDLE_LOCATION = "com.obmenix.isxc.cannedreports.isxcentral"; //$NON-NLS-1$


	@Override
	public String getId() {
		return ID;
	}

	@Override
	public String getReportDesign() {
		// Design path, kept separate from the bundle name returned by getReportLocation.
		return REPORT_DESIGN;
	}

	@Override
	public String getReportLocation() {
		return BUNDLE_LOCATION;
	}

}
