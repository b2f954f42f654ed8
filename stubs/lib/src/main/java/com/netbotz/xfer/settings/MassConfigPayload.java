/* Replacement for the outside transfer library: written from its callers in this project. */
package com.netbotz.xfer.settings;

import java.io.Serializable;

/**
 * What a mass-configuration request carries to the central server.
 */
public class MassConfigPayload implements Serializable {

	private static final long				serialVersionUID	= 1L;

	private final MassConfigDataContainer	container;

	public MassConfigPayload(MassConfigDataContainer container) {
		this.container = container;
	}

	public MassConfigDataContainer getContainer() {
		return container;
	}
}
