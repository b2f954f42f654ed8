/* Replacement for the outside event library: written from its callers in this project. */
package com.netbotz.xfer.events;

public class KeepAliveEvent extends ServerEvent {

	private static final long	serialVersionUID	= 1L;
}
