/* Replacement for the outside model library: written from its callers in this project. */
package com.netbotz.model.report;

/**
 * A column of a report table.
 */
public interface IReportColumn {

	String getLabel();
}
