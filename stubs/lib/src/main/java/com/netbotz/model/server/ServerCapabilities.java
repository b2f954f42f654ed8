/* Replacement for the outside server model library: written from its callers in this project. */
package com.netbotz.model.server;

import java.io.Serializable;

/**
 * What the server offers, sent after the user at login.
 */
public class ServerCapabilities implements Serializable {

	private static final long	serialVersionUID	= 1L;
}
