/*
 * Keeps the type and details page that ReportsModel attaches right after creating the report, and
 * answers getReportType and getUIParameters from them. Both fields stay null until setRegistration
 * runs, so it must come before getUIParameters.
 */
package com.obmenix.isxc.cannedreports.reports;

import java.util.Map;

/**
 * A report that a BIRT design renders. Its type and details page are the ones its part declares
 * with it (extension point com.obmenix.isxc.cannedreports.reports).
 */
public abstract class AbstractBirtReport implements IReport {

	private AbstractBirtReportType		reportType;
	private AbstractReportDetailsPage	detailsPage;

	@Override
	public AbstractBirtReportType getReportType() {
		return reportType;
	}

	@Override
	public Map<String, Object> getUIParameters() {
		return detailsPage.getParameters();
	}

	/**
	 * Joins the report to its type and details page, as its part declares them.
	 */
	public void setRegistration(AbstractBirtReportType type, AbstractReportDetailsPage page) {
		reportType = type;
		detailsPage = page;
	}
}
