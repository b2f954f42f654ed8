/* Replacement for the outside model library: written from its callers in this project. */
package com.obmenix.varlib.model.ivan;

import java.io.Serializable;

/**
 * The server's registration with the remote monitoring service: whether the service is enabled.
 */
public class IvanRegistrationData implements Serializable {

	private static final long	serialVersionUID	= 1L;

	private boolean				serviceEnabled;

	public boolean isServiceEnabled() {
		return serviceEnabled;
	}

	public void setServiceEnabled(boolean serviceEnabled) {
		this.serviceEnabled = serviceEnabled;
	}
}
