/* Replacement for the outside model library: written from its callers in this project. */
package com.netbotz.model.report;

/**
 * How a report shows sensor history.
 */
public enum ReportType {
	GRAPH, TABLE
}
