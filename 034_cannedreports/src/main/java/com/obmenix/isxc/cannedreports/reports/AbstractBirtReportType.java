/*
 * Names where a report's design lives: a bundle id and a path inside that bundle. Its id also
 * names the rendered HTML file. getRunReportActionHandler returns a new RunBirtReportHandler bound
 * to this type on every call.
 */
package com.obmenix.isxc.cannedreports.reports;

import org.eclipse.core.commands.IHandler;

import com.obmenix.isxc.cannedreports.handlers.RunBirtReportHandler;

/**
 * How a BIRT report runs: the design (a path inside a bundle) that the engine renders.
 */
public abstract class AbstractBirtReportType {

	public abstract String getId();

	/**
	 * @return the design's path inside the bundle of {@link #getReportLocation()}
	 */
	public abstract String getReportDesign();

	/**
	 * @return the id of the bundle that holds the design and the classes its scripts name
	 */
	public abstract String getReportLocation();

	/**
	 * @return the handler that renders the design and shows the result
	 */
	public IHandler getRunReportActionHandler() {
		return new RunBirtReportHandler(this);
	}
}
