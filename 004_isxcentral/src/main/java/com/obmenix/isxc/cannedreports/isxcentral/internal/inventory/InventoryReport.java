package com.obmenix.isxc.cannedreports.isxcentral.internal.inventory;

import com.obmenix.isxc.cannedreports.isxcentral.internal.Messages;
import com.obmenix.isxc.cannedreports.reports.AbstractBirtReport;

/**
 * InventoryReport- A specfic sub class of the AbstractBirtReport which describes the Inventory report itself
 *
 *
 */
public class InventoryReport extends AbstractBirtReport {


	/**
	 * The name is read from Messages once, when the class loads. Later changes to Messages are not
	 * seen.
	 */
	private static final String DEFAULT_REPORT_NAME = Messages.inventoryReportName;

	/**
	 * Indicate the report id
	 */
	public static final String ID = "com.obmenix.isxc.cannedreports.isxcentral.InventoryReport";    //$NON-NLS-1$

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public String getName() {
		return DEFAULT_REPORT_NAME;
	}

	@Override
	public int getSubsection() {
		return 0;
	}

}
