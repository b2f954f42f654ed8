package com.obmenix.isxc.cannedreports.isxcentral.internal.inventory;

import com.obmenix.isxc.cannedreports.reports.AbstractReportDetailsPage;

import java.util.Collections;
import java.util.Map;

/**
 * InventoryDetailsPage - Provides a set of controls for the report generation screen
 */
public class InventoryDetailsPage extends AbstractReportDetailsPage {

	/**
	 * The inventory report takes no user parameters, so an empty immutable map is returned.
	 */
	@Override
	public Map<String, Object> getParameters() {
		return Collections.emptyMap();
	}

}
