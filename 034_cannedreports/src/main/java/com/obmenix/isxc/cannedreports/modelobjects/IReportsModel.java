package com.obmenix.isxc.cannedreports.modelobjects;

import java.util.List;
import java.util.Map;

import com.obmenix.isxc.cannedreports.reports.IReport;

/**
 * The reports the parts declare (extension point com.obmenix.isxc.cannedreports.reports).
 */
public interface IReportsModel {

	/**
	 * @return every report by id
	 */
	Map<String, IReport> getReports();

	/**
	 * @return the reports of the category, in the order of their subsections
	 */
	List<IReport> getReportListByCategory(String categoryId);
}
