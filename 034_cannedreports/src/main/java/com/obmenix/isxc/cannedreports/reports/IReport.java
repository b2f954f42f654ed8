/*
 * Describes a runnable report to the UI: its identity, its place within its category, how it runs,
 * and its user parameters.
 */
package com.obmenix.isxc.cannedreports.reports;

import java.util.Map;

/**
 * A report the user can run.
 */
public interface IReport {

	String getId();

	String getName();

	/**
	 * @return the place of the report within its category
	 */
	int getSubsection();

	/**
	 * @return how the report runs
	 */
	AbstractBirtReportType getReportType();

	/**
	 * @return the parameters the user gave the report
	 */
	Map<String, Object> getUIParameters();
}
