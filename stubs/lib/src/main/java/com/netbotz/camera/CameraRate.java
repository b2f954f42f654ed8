/* Replacement for the outside camera library: written from its callers in this project. */
package com.netbotz.camera;

import java.io.Serializable;

/**
 * A capture rate, as the time between two pictures in milliseconds.
 */
public class CameraRate implements Serializable {

	private static final long	serialVersionUID	= 1L;

	private final int			interval;

	public CameraRate(int interval) {
		this.interval = interval;
	}

	public int getInterval() {
		return interval;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CameraRate && interval == ((CameraRate) obj).interval;
	}

	@Override
	public int hashCode() {
		return interval;
	}
}
