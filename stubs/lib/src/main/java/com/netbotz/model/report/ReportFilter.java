/* Replacement for the outside model library: written from its callers in this project. */
package com.netbotz.model.report;

import java.io.Serializable;

/**
 * What the server leaves out of the sensor history it sends.
 */
public class ReportFilter implements Serializable {

	private static final long	serialVersionUID	= 1L;
}
