/* Replacement for the outside model library: written from its callers in this project. */
package com.netbotz.model.export;

import com.netbotz.model.common.PersistentEvent;

/**
 * An export was created, changed or deleted on the server.
 */
public class ExportEvent extends PersistentEvent<ExportConfig> {

	private static final long	serialVersionUID	= 1L;

	public ExportEvent(Type type, ExportConfig export) {
		super(type, export);
	}
}
