/* Replacement for the outside camera library: written from its callers in this project. */
package com.netbotz.camera;

import java.io.Serializable;

/**
 * What a camera's surveillance can do besides capturing: sign its pictures, record locally.
 */
public class SurveillanceCapabilities implements Serializable {

	private static final long	serialVersionUID	= 1L;

	private boolean				signingSupported;
	private boolean				localRecordSupported;

	public boolean isSigningSupported() {
		return signingSupported;
	}

	public boolean isLocalRecordSupported() {
		return localRecordSupported;
	}
}
