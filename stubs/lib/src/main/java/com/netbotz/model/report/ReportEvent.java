/* Replacement for the outside model library: written from its callers in this project. */
package com.netbotz.model.report;

import com.netbotz.model.common.SchedulerEvent;

/**
 * A report was created, changed, deleted or changed its state on the server.
 */
public class ReportEvent extends SchedulerEvent {

	private static final long	serialVersionUID	= 1L;

	private final ReportEntry	entry;

	public ReportEvent(Type type, ReportEntry entry) {
		super(type);
		this.entry = entry;
	}

	public ReportEntry getEntry() {
		return entry;
	}
}
