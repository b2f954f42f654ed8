/*
 * Reads every contribution to the reports extension point once, in the constructor. Each
 * contribution supplies a report class, a type class, a details page class and a category id. The
 * reports are kept by id in contribution order, and their categories are kept in a parallel map
 * under the same ids. getReportListByCategory filters on that second map and then sorts the
 * matches by subsection.
 */
package com.obmenix.isxc.cannedreports.modelobjects;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

import com.obmenix.isxc.cannedreports.reports.AbstractBirtReport;
import com.obmenix.isxc.cannedreports.reports.AbstractBirtReportType;
import com.obmenix.isxc.cannedreports.reports.AbstractReportDetailsPage;
import com.obmenix.isxc.cannedreports.reports.IReport;

/**
 * Reads the reports the parts declare, each with its type, details page and category.
 */
public class ReportsModel implements IReportsModel {

	public static final String			EXTENSION_POINT	= "com.obmenix.isxc.cannedreports.reports";	//$NON-NLS-1$

	private static final Logger			LOG				= Logger.getLogger(ReportsModel.class);

	/**
	 * A later contribution with an id already present replaces the earlier report but keeps the
	 * earlier position, as LinkedHashMap does on reinsertion.
	 */
	private final Map<String, IReport>	reports			= new LinkedHashMap<String, IReport>();
	private final Map<String, String>	categories		= new LinkedHashMap<String, String>();

	public ReportsModel() {
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
			// A contribution whose classes fail to instantiate with a CoreException is logged and
			// skipped; the remaining contributions are still read.
			try {
				AbstractBirtReport report = (AbstractBirtReport) element.createExecutableExtension("class");	//$NON-NLS-1$
				report.setRegistration((AbstractBirtReportType) element.createExecutableExtension("type"),	//$NON-NLS-1$
						(AbstractReportDetailsPage) element.createExecutableExtension("detailsPage"));	//$NON-NLS-1$
				reports.put(report.getId(), report);
				// A contribution without a category attribute stores null here and so matches no
				// category.
				categories.put(report.getId(), element.getAttribute("category"));	//$NON-NLS-1$
			} catch (CoreException e) {
				LOG.error(e.getMessage(), e);
			}
		}
	}

	@Override
	public Map<String, IReport> getReports() {
		return reports;
	}

	@Override
	public List<IReport> getReportListByCategory(String categoryId) {
		List<IReport> list = new ArrayList<IReport>();
		for (IReport report : reports.values()) {
			// categoryId must not be null, because equals is called on it.
			if (categoryId.equals(categories.get(report.getId()))) {
				list.add(report);
			}
		}
		// List.sort is stable, so reports with equal subsections keep contribution order:
		// subsections 2, 1, 2 for A, B, C give B, A, C.
		list.sort(Comparator.comparingInt(IReport::getSubsection));
		return list;
	}
}
