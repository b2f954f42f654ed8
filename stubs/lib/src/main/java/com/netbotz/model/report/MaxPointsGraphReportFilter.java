/* Replacement for the outside model library: written from its callers in this project. */
package com.netbotz.model.report;

/**
 * Thins the history of each sensor out to at most so many values, for a graph.
 */
public class MaxPointsGraphReportFilter extends ReportFilter {

	private static final long	serialVersionUID	= 1L;

	private final long			maxPoints;

	public MaxPointsGraphReportFilter(long maxPoints) {
		this.maxPoints = maxPoints;
	}

	public long getMaxPoints() {
		return maxPoints;
	}
}
