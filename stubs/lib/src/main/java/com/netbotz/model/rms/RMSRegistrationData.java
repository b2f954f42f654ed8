/* Replacement for the outside model library: written from its callers in this project. */
package com.netbotz.model.rms;

import java.io.Serializable;

/**
 * The server's registration with the older remote monitoring service.
 */
public class RMSRegistrationData implements Serializable {

	private static final long	serialVersionUID	= 1L;
}
