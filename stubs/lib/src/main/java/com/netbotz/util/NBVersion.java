/* Replacement for the outside utility library: written from its callers in this project. */
package com.netbotz.util;

import java.io.Serializable;

/**
 * A firmware version ("4.6.0") with its build number.
 */
public class NBVersion implements Serializable {

	private static final long	serialVersionUID	= 1L;

	private final String		version;
	private final int			buildNumber;

	public NBVersion(String version, int buildNumber) {
		this.version = version;
		this.buildNumber = buildNumber;
	}

	public int getBuildNumber() {
		return buildNumber;
	}

	@Override
	public String toString() {
		return version;
	}
}
