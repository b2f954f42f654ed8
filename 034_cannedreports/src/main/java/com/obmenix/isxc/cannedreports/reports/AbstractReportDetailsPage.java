package com.obmenix.isxc.cannedreports.reports;

import java.util.Map;

/**
 * The parameters a report runs with, as the user gave them.
 */
public abstract class AbstractReportDetailsPage {

	/**
	 * @return the report's parameters by name
	 */
	public abstract Map<String, Object> getParameters();
}
