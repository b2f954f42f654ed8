/* Replacement for the outside user-group library: written from its callers in this project. */
package com.netbotz.model.usergroup;

import java.io.Serializable;

/**
 * The server's settings for authentication as a whole; the client passes them on as they are.
 */
public class GlobalAuthConfig implements Serializable {

	private static final long	serialVersionUID	= 1L;
}
